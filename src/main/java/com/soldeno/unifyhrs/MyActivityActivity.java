/*
 * Lists the signed-in user's activity entries from MyApplication.myActivity under a title taken
 * from scheduleListType.
 */
package com.soldeno.unifyhrs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class MyActivityActivity extends AppCompatActivity {

    ListView myList;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activity);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(((MyApplication) getApplication()).scheduleListType);

        // Refresh List View
        refreshList();
    }

    /**
     * Each call builds a new adapter over the shared list, so calling it again shows the current
     * entries; any exception is shown as a toast.
     */
    public void refreshList() {
        try {
            final MyActivityListAdapter myAdapter = new MyActivityListAdapter(this, ((MyApplication) getApplication()).myActivity);
            myList = (ListView) findViewById(R.id.listView);
            myList.setAdapter(myAdapter);
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
