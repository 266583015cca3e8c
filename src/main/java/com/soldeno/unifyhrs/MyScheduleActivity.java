/*
 * Shows the application's shared schedule list under the title stored in scheduleListType.
 * refreshList builds a new MyScheduleListAdapter over that list on every call.
 */
package com.soldeno.unifyhrs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class MyScheduleActivity extends AppCompatActivity {

    TextView tvTitle;
    ListView myList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(((MyApplication) this.getApplication()).scheduleListType);

        refreshList();
    }

    public void refreshList() {

        try {
            // Reads schedule from MyApplication at call time, so a later refreshList picks up a
            // replaced list. Failures are shown as a toast.
            MyScheduleListAdapter myAdapter = new MyScheduleListAdapter(MyScheduleActivity.this, ((MyApplication) this.getApplication()).schedule);
            myList = (ListView) findViewById(R.id.listView);
            myList.setAdapter(myAdapter);
        }
        catch(Exception e) {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

}
