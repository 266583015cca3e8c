/*
 * Shows the server's list of employees so that one can be picked for scheduling. onCreate posts
 * the stored credentials, parses the returned JSON array into UserListItem objects, and hands them
 * to UserListAdapter through refreshList. A tap on a row passes that employee's IC number back to
 * the scheduling screen and closes this one.
 */
package com.soldeno.unifyhrs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldeno.unifyhrs.Model.UserListItem;

import java.util.ArrayList;

import org.json.JSONArray;

public class UserListActivity extends AppCompatActivity {

    private ListView myList;
    private ArrayList<UserListItem> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);

        myList = (ListView) findViewById(R.id.listView);

        // This endpoint's body is read as a bare JSON array, with no status wrapper around it,
        // unlike the scheduling requests.
        AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/GetEmployeeList.aspx")
                .addBodyParameter("LoginName",((MyApplication) getApplication()).loginName)
                .addBodyParameter("Password",((MyApplication) getApplication()).password)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // userList must be set before refreshList runs, because the adapter is
                            // built over this same list object.
                            userList = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<UserListItem>>(){}.getType());
                            refreshList();
                        }
                        catch (Exception ex) {
                            Toast.makeText(UserListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(UserListActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Builds a new adapter over the current userList and attaches it, replacing any earlier
     * adapter on the list view.
     */
    public void refreshList() {
        try {
            UserListAdapter myAdapter = new UserListAdapter(this, userList);
            myList.setAdapter(myAdapter);
        }
        catch (Exception ex) {
            Toast.makeText(this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

}
