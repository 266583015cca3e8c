/*
 * Holds process-wide mutable state that the app's activities and adapters read and write through
 * getApplication(). This includes the login name and password sent with each portal request, the
 * base URL those request paths are appended to, and the schedule lists and title text passed
 * between screens. onCreate initializes the networking library once per process, and hideKeyboard
 * is a static helper any activity can call with itself.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.androidnetworking.AndroidNetworking;
import com.soldeno.unifyhrs.Model.MyActivity;
import com.soldeno.unifyhrs.Model.MySchedule;
import com.soldeno.unifyhrs.Model.Schedule;
import com.soldeno.unifyhrs.Model.User;

import java.util.ArrayList;

public class MyApplication extends Application {
    public String GPSCoordinates = "";
    public String base_url = "https://portal-demo.example/";
    public String loginName = "";
    public String password = "";
    public String UserName = "";
    public String ICNumber = "";
    public String userType = "";
    public Bitmap image = null;
    public ArrayList<Schedule> schedule = null;
    public ArrayList<MySchedule> mySchedule = null;
    public ArrayList<MyActivity> myActivity = null;
    public long ScheduleItemID = 0;
    public String operation = "";
    public String ScheduledCheckInDateTime = "";
    public String ScheduledCheckOutDateTime = "";
    public String submitImage = "";
    public String BranchName = "";
    public ArrayList<MySchedule> scheduleList = null;
    public String scheduleListType = "";
    public String cameraPic = "";
    public User user = null;
    public SchedulingActivity schedulingActivity = null;
    public MainActivity mainActivity = null;

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs before any activity's onCreate, so the library is ready before
        // the first AndroidNetworking.post in the activities and adapters.
        AndroidNetworking.initialize(getApplicationContext());
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        // A View that was just created and never attached has no window, so in that case the token
        // passed here comes from no real window.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
