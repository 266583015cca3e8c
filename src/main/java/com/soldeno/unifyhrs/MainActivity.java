/*
 * Drives the attendance home screen: it shows the signed-in user, keeps a GPS fix from fused
 * location updates, and every five seconds posts that fix with the stored credentials to a status
 * endpoint. The reply fills in the current and next schedule and enables either the check-in or
 * the check-out button. Either button opens one dialog in which a camera photo is taken, shrunk by
 * shrinkPhoto, Base64-encoded and posted with the schedule item, operation and coordinates. State
 * read across screens lives on MyApplication: credentials, base_url, user, schedule list,
 * ScheduleItemID, operation, BranchName and submitImage. On start the screen also fetches the user
 * record and routes to the first pending acknowledgment, and a navigation drawer opens other
 * screens or logs out.
 */
package com.soldeno.unifyhrs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldeno.unifyhrs.Model.MyActivity;
import com.soldeno.unifyhrs.Model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * Serves as the navigation drawer's item listener, which onCreate wires up.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Desired and fastest fix periods in milliseconds for the fused location request: the provider
     * aims for one fix every 10 s but may deliver them as often as every 2 s.
     */
    private long UPDATE_INTERVAL = 10000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    private TextView tvUserName;
    private TextView tvSchedule;
    private TextView tvBranchName;
    private TextView tvNextSchedule;
    private TextView tvNextBranchName;
    private TextView tvGPSCoordinates;
    private TextView tvStatus;
    private TextView tvOperation;
    private TextView tvCheckInTime;
    private TextView tvCheckInDate;
    private TextView tvCheckInBranchName;
    private ImageView ivCamera;
    private Button btnCancel;
    private Button btnSubmit;
    private Button btnCheckIn;
    private Button btnCheckOut;
    private LinearLayout llControls;

    private CircleImageView ivImage;

    /**
     * Last fix, written by onLocationChanged and read by the status poll and the submit request. A
     * zero in either coordinate is read as no fix yet, which keeps the controls hidden.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * Status polling timer and its task. startTimer and stopTimerTask set or clear both together,
     * so a null timer means polling is stopped.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * Poll period in milliseconds after the first run, which comes one second after scheduling.
     */
    private int DELAY = 5000;
    /**
     * The check-in/out dialog and the timer that ticks its clock. Each showCheckInDialog call
     * replaces both.
     */
    private Dialog dialog = null;
    private Timer clockTimer = null;

    /**
     * Used only to ask whether the GPS provider is switched on before each poll.
     */
    LocationManager locationManager;

    private LocationRequest mLocationRequest;
    /**
     * Kept so that onDestroy can remove the same callback that startLocationUpdates registered.
     */
    private LocationCallback locationCallback;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ((MyApplication)this.getApplication()).mainActivity = this;

        ivImage = (CircleImageView)findViewById(R.id.ivImage);
        tvUserName = (TextView)findViewById(R.id.tvUserName);
        tvSchedule = (TextView)findViewById(R.id.tvSchedule);
        tvBranchName = (TextView)findViewById(R.id.tvBranchName);
        tvNextSchedule = (TextView)findViewById(R.id.tvNextSchedule);
        tvNextBranchName = (TextView)findViewById(R.id.tvNextBranchName);
        tvGPSCoordinates = (TextView)findViewById(R.id.tvGPSCoordinates);
        tvStatus = (TextView)findViewById(R.id.tvStatus);
        btnCheckIn = (Button)findViewById(R.id.btnCheckIn);
        btnCheckOut = (Button)findViewById(R.id.btnCheckOut);
        llControls = (LinearLayout)findViewById(R.id.llControls);

        // A profile bitmap cached on MyApplication takes priority over the bundled placeholder.
        if(((MyApplication)this.getApplication()).image == null)
            ivImage.setImageResource(R.drawable.user);
        else
            ivImage.setImageBitmap(((MyApplication)this.getApplication()).image);

        tvUserName.setText("Hello, " + ((MyApplication)this.getApplication()).UserName);
        // Controls stay hidden until a status poll with a known position returns status 0.
        llControls.setVisibility(View.INVISIBLE);

        tvSchedule.setText("No Schedule");
	    tvBranchName.setText("");

        tvNextSchedule.setText("No Schedule");
	    tvNextBranchName.setText("");

	    // Both buttons open the same dialog. The operation it sends comes from
	    // MyApplication.operation, set by the last status reply, not from which button was
	    // pressed.
	    btnCheckIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCheckInDialog();
            }
        });	

	    btnCheckOut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCheckInDialog();
            }
        });	

        // Any exception while wiring the toolbar, drawer toggle and navigation listener is shown
        // as a toast rather than ending the activity.
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this,
                    drawer,
                    toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);

            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);
        }
        catch(Exception ex) {
            Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Until the first fix arrives, each poll only shows Acquiring location.
        startLocationUpdates();

        // onResume calls startTimer again right after onCreate; the null check inside startTimer
        // keeps that second call from creating another timer.
        startTimer();

        // Fetches the user record for the stored identity. A reply without userrecord changes
        // nothing, while a network error or a parse failure shows a toast and closes this screen.
        AndroidNetworking.post(((MyApplication)this.getApplication()).base_url + "/App/CheckBlacklistIC.aspx")
            .addBodyParameter("LoginName", ((MyApplication)this.getApplication()).loginName)
            .addBodyParameter("Password", ((MyApplication)this.getApplication()).password)
            .addBodyParameter("ICNumber", ((MyApplication)this.getApplication()).ICNumber)
            .build()
            .getAsJSONObject(new JSONObjectRequestListener() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if(response.has("userrecord")) {
                            ((MyApplication) getApplication()).user = new Gson().fromJson(response.getJSONObject("userrecord").toString(), new TypeToken<User>() {
                            }.getType());

                            // Runs only after user has been filled in, because
                            // checkAcknowledgments reads its flags.
                            checkAcknowledgments();
                        }
                    }
                    catch(Exception ex) {
                        Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }

                @Override
                public void onError(ANError error) {
                    Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
    }

    /**
     * Starts AcknowledgmentActivity for the first unset flag in a fixed order: CompanyVideo,
     * CEOVideo, LetterConsent, DrugPledge, PDPA, SelfAssessment. The flag's name is passed as
     * AckType. At most one screen starts per call, and none when all six flags are set.
     * MyApplication.user must be non-null.
     */
    public void checkAcknowledgments() {
        Intent intent = new Intent(MainActivity.this, AcknowledgmentActivity.class);

        if(!((MyApplication)this.getApplication()).user.CompanyVideo) {
            intent.putExtra("AckType", "CompanyVideo");
            startActivity(intent);
        }
        else if(!((MyApplication)this.getApplication()).user.CEOVideo) {
            intent.putExtra("AckType", "CEOVideo");
            startActivity(intent);
        }
        else if(!((MyApplication)this.getApplication()).user.LetterConsent) {
            intent.putExtra("AckType", "LetterConsent");
            startActivity(intent);
        }
        else if(!((MyApplication)this.getApplication()).user.DrugPledge) {
            intent.putExtra("AckType", "DrugPledge");
            startActivity(intent);
        }
        else if(!((MyApplication)this.getApplication()).user.PDPA) {
            intent.putExtra("AckType", "PDPA");
            startActivity(intent);
        }
        else if(!((MyApplication)this.getApplication()).user.SelfAssessment) {
            intent.putExtra("AckType", "SelfAssessment");
            startActivity(intent);
        }
    }

    /**
     * Shows a non-cancelable prompt when GPS is off. It is called from the timer thread, so the
     * dialog is built through runOnUiThread, and the caller has already stopped polling. Yes opens
     * the location settings screen, and polling resumes through onResume on return. No restarts
     * polling at once, which re-checks GPS and may prompt again one second later.
     */
    private void buildAlertMessageNoGps() {

        MainActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                MainActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.cancel();
                                startTimer();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the screen is in the background and restarts in onResume. Location
        // updates keep running until onDestroy.
        stopTimerTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the callback from startLocationUpdates so no further fixes reach this
        // destroyed activity's views.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
    }

    /**
     * Requests high-accuracy fused updates and routes each result to onLocationChanged. Called
     * from onCreate, Looper.myLooper() is the main looper, so callbacks run on the UI thread and
     * may touch views directly.
     */
    protected void startLocationUpdates() {

        // Create the location request to start receiving updates
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The GPS-off prompt the user sees comes from the polling task, which checks the provider
        // before each poll.
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // Without location permission the request throws SecurityException, which is swallowed.
        // latitude and longitude then stay 0, and each poll shows Acquiring location.
        try {
            locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        onLocationChanged(locationResult.getLastLocation());
                    }
                };
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback,
                Looper.myLooper());
        }
        catch(SecurityException ex) { }
    }

    /**
     * Receives every fused result and any cached last location, then updates the on-screen text
     * and the fields read by the poll and submit. For example, latitude 3.5 and longitude 101.25
     * display as GPS: 3.5,101.25.
     */
    public void onLocationChanged(Location location) {
        // New location has now been determined
	    tvGPSCoordinates.setText("GPS: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude()));
	    
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    // Fetch the last known location once
    public void getLastLocation() {
        // Reads the provider's cached fix once. A null result (nothing cached), a failed task and
        // a missing permission are all ignored.
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this);

        try {

            Task<Location> locationTask = locationClient.getLastLocation();

            locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        onLocationChanged(location);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                }
            });
        }
        catch(SecurityException ex) { }
    }

    /**
     * Creates the timer only when none is running, so repeated calls from onCreate, onResume and
     * the prompt's No button do not stack pollers. The first run comes after 1000 ms, then one
     * every DELAY ms.
     */
    public void startTimer() {
        try {
            if (timer == null) {
                timer = new Timer();
                initializeTimerTask();
                timer.schedule(timerTask, 1000, DELAY);
            }
        }
        catch(Exception ex) {

        }
    }

    /**
     * Does nothing when polling is already stopped. It is also called from inside the task itself,
     * where cancelling lets the current run finish.
     */
    public void stopTimerTask() {
        try {
            if (timer != null) {
                timer.cancel();
                timerTask.cancel();
                timer = null;
                timerTask = null;
            }
        }
        catch(Exception ex) {

        }
    }

    /**
     * Builds the polling task: each run checks GPS, then the fix, then posts GetStatus and renders
     * the reply. Any previous task is cancelled first so a replaced task cannot fire again.
     */
    public void initializeTimerTask() {
        try {
            if (timerTask != null)
                timerTask.cancel();

            timerTask = new TimerTask() {
                public void run() {
                    try
                    {
                        // GPS off stops polling before prompting, so the prompt appears once
                        // instead of on every tick.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            stopTimerTask();
                            buildAlertMessageNoGps();
                            return;
                        }
                    }
                    catch(final Exception ex) {
                        // This runs on the timer thread, so the error text reaches the status line
                        // only through runOnUiThread.
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                tvStatus.setText(ex.getMessage());
                            }
                        });
                        return;
                    }

                    // With no fix, the controls are hidden and the request skipped; a request goes
                    // out only once both coordinates are non-zero.
                    if(latitude == 0 || longitude == 0) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                tvStatus.setText("Acquiring location...");
                                llControls.setVisibility(View.INVISIBLE);
                            }
                        });
                        return;
                    }

                    // Sends the credentials and the current fix as "lat,lng"; the status in the
                    // reply decides the layout below.
                    AndroidNetworking.post(((MyApplication)MainActivity.this.getApplication()).base_url + "/App/GetStatus.aspx")
                        .addBodyParameter("LoginName", ((MyApplication)MainActivity.this.getApplication()).loginName)
                        .addBodyParameter("Password", ((MyApplication)MainActivity.this.getApplication()).password)
                        .addBodyParameter("GPSCoordinates", Double.toString(latitude) + "," + Double.toString(longitude))
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {

                                    // Status 0 means an active schedule item whose reply names the
                                    // operation to perform. Its times are parsed with the
                                    // yyyy-MM-dd HH:mm:ss pattern and shown as date, then start
                                    // and end time: for example, 09:00:00 and 17:30:00 appear as
                                    // "09:00 - 17:30" after the date.
                                    if(response.getString("status").equals("0")) {
                                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        Date ScheduledCheckInDateTime = dateTimeFormat.parse(response.getString("ScheduledCheckInDateTime"));
                                        Date ScheduledCheckOutDateTime = dateTimeFormat.parse(response.getString("ScheduledCheckOutDateTime"));
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                        String dt = dateFormat.format(ScheduledCheckInDateTime);
                                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                        tvSchedule.setText(dt + ", " + timeFormat.format(ScheduledCheckInDateTime) + " - " + timeFormat.format(ScheduledCheckOutDateTime));
                                        tvBranchName.setText(response.getString("branchname"));
                                        ((MyApplication)MainActivity.this.getApplication()).BranchName = response.getString("branchname");

                                        // Reset before the search, so a list with no later entry
                                        // leaves "No Schedule" on screen.
                                        tvNextSchedule.setText("No Schedule");
                                        tvNextBranchName.setText("");

                                        // Finds the next schedule: the first entry in
                                        // MyApplication.schedule whose check-in string sorts after
                                        // the current one. Plain string comparison works because
                                        // the fixed-width yyyy-MM-dd HH:mm:ss form orders text and
                                        // time alike: on the same day, "... 08:00:00" sorts before
                                        // "... 14:00:00". The first match wins, so the list's
                                        // order decides which entry is shown.
                                        for (int i = 0; i < ((MyApplication)MainActivity.this.getApplication()).schedule.size(); i++) {
                                            if (response.getString("ScheduledCheckInDateTime").compareTo(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckInDateTime) < 0) {
                                                ScheduledCheckInDateTime = dateTimeFormat.parse(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckInDateTime);
                                                ScheduledCheckOutDateTime = dateTimeFormat.parse(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckOutDateTime);
                                                dt = dateFormat.format(ScheduledCheckInDateTime);
                                                tvNextSchedule.setText(dt + ", " + timeFormat.format(ScheduledCheckInDateTime) + " - " + timeFormat.format(ScheduledCheckOutDateTime));
                                                tvNextBranchName.setText(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).BranchName);
                                                // Setting i to the list size ends the loop after the
                                                // first match.
                                                i = ((MyApplication)MainActivity.this.getApplication()).schedule.size();
                                            }
                                        }

                                        // Stores the item ID, operation and times that the
                                        // check-in dialog and its submit request read.
                                        tvStatus.setText("");
                                        ((MyApplication)MainActivity.this.getApplication()).ScheduleItemID = response.getLong("ScheduleItemID");
                                        ((MyApplication)MainActivity.this.getApplication()).operation = response.getString("operation");
                                        ((MyApplication)MainActivity.this.getApplication()).ScheduledCheckInDateTime = response.getString("ScheduledCheckInDateTime");
                                        ((MyApplication)MainActivity.this.getApplication()).ScheduledCheckOutDateTime = response.getString("ScheduledCheckOutDateTime");

                                        // Only an operation exactly equal to CheckIn enables
                                        // check-in. Any other value, including an empty one,
                                        // enables check-out instead.
                                        if (((MyApplication)MainActivity.this.getApplication()).operation.equals("CheckIn")) {
                                            btnCheckIn.setEnabled(true);
                                            btnCheckIn.setBackgroundColor(Color.parseColor("#00ff00"));
                                            btnCheckOut.setEnabled(false);
                                            btnCheckOut.setBackgroundColor(Color.parseColor("#808080"));
                                        } else {
                                            btnCheckIn.setEnabled(false);
                                            btnCheckIn.setBackgroundColor(Color.parseColor("#808080"));
                                            btnCheckOut.setEnabled(true);
                                            btnCheckOut.setBackgroundColor(Color.parseColor("#ff0000"));
                                        }

                                        llControls.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        // Non-zero status: the code and server message are shown
                                        // and the controls hidden, so no check-in or check-out can
                                        // start.
                                        tvStatus.setText(response.getString("status") + " - " + response.getString("message"));
                                        llControls.setVisibility(View.INVISIBLE);

                                        // A reply that still names a schedule item shows that item
                                        // and stores its ID and times, but operation is set to an
                                        // empty string.
                                        if(response.has("ScheduleItemID")) {
                                                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                Date ScheduledCheckInDateTime = dateTimeFormat.parse(response.getString("ScheduledCheckInDateTime"));
                                                Date ScheduledCheckOutDateTime = dateTimeFormat.parse(response.getString("ScheduledCheckOutDateTime"));
                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                String dt = dateFormat.format(ScheduledCheckInDateTime);
                                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                                tvSchedule.setText(dt + ", " + timeFormat.format(ScheduledCheckInDateTime) + " - " + timeFormat.format(ScheduledCheckOutDateTime));
                                                tvBranchName.setText(response.getString("branchname"));
                                                ((MyApplication)MainActivity.this.getApplication()).BranchName = response.getString("branchname");

                                            tvNextSchedule.setText("No Schedule");
                                            tvNextBranchName.setText("");

                                            for (int i = 0; i < ((MyApplication)MainActivity.this.getApplication()).schedule.size(); i++) {
                                                if (response.getString("ScheduledCheckInDateTime").compareTo(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckInDateTime) < 0) {
                                                    ScheduledCheckInDateTime = dateTimeFormat.parse(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckInDateTime);
                                                    ScheduledCheckOutDateTime = dateTimeFormat.parse(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckOutDateTime);
                                                    dt = dateFormat.format(ScheduledCheckInDateTime);
                                                    tvNextSchedule.setText(dt + ", " + timeFormat.format(ScheduledCheckInDateTime) + " - " + timeFormat.format(ScheduledCheckOutDateTime));
                                                    tvNextBranchName.setText(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).BranchName);
                                                    i = ((MyApplication)MainActivity.this.getApplication()).schedule.size();
                                                }
                                            }

                                            tvStatus.setText("");
                                            ((MyApplication)MainActivity.this.getApplication()).ScheduleItemID = response.getLong("ScheduleItemID");
                                            ((MyApplication)MainActivity.this.getApplication()).operation = "";
                                            ((MyApplication)MainActivity.this.getApplication()).ScheduledCheckInDateTime = response.getString("ScheduledCheckInDateTime");
                                            ((MyApplication)MainActivity.this.getApplication()).ScheduledCheckOutDateTime = response.getString("ScheduledCheckOutDateTime");
                                        }
                                        else {
                                            // When the reply has no schedule item, only the next
                                            // schedule is searched, measured against the device
                                            // clock rather than a server time.
                                            tvNextSchedule.setText("No Schedule");
                                            tvNextBranchName.setText("");
                                            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                            for (int i = 0; i < ((MyApplication)MainActivity.this.getApplication()).schedule.size(); i++) {
                                                // The current time is formatted in the same pattern
                                                // so it compares with the stored strings as text.
                                                String now = dateTimeFormat.format(new Date());
                                                if (now.compareTo(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckInDateTime) < 0) {
                                                    Date ScheduledCheckInDateTime = dateTimeFormat.parse(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckInDateTime);
                                                    Date ScheduledCheckOutDateTime = dateTimeFormat.parse(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).ScheduledCheckOutDateTime);
                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                    String dt = dateFormat.format(ScheduledCheckInDateTime);
                                                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                                    tvNextSchedule.setText(dt + ", " + timeFormat.format(ScheduledCheckInDateTime) + " - " + timeFormat.format(ScheduledCheckOutDateTime));
                                                    tvNextBranchName.setText(((MyApplication)MainActivity.this.getApplication()).schedule.get(i).BranchName);
                                                    i = ((MyApplication)MainActivity.this.getApplication()).schedule.size();
                                                }
                                            }
                                        }
                                    }
                                }
                                catch(Exception ex) {
                                    // A parse failure or a missing key in the reply shows the
                                    // exception message and hides the controls.
                                    tvStatus.setText(ex.getMessage());
                                    llControls.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // Network or HTTP failures hide the controls; the next tick sends
                                // a fresh request.
                                tvStatus.setText(error.getMessage());
                                llControls.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
            };
        }
        catch(Exception ex) {
            // Reached only if building the task itself throws.
            tvStatus.setText(ex.getMessage());
            llControls.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a fresh dialog on each call. It shows the operation, a ticking clock, the date and
     * branch, and a camera tile; a photo must be taken before Submit is enabled.
     */
    private void showCheckInDialog() {
        try {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.check_in_out);

            tvOperation = (TextView) dialog.findViewById(R.id.tvOperation);
            tvCheckInTime = (TextView) dialog.findViewById(R.id.tvCheckInTime);
            tvCheckInDate = (TextView) dialog.findViewById(R.id.tvCheckInDate);
            tvCheckInBranchName = (TextView) dialog.findViewById(R.id.tvCheckInBranchName);
            ivCamera = (ImageView) dialog.findViewById(R.id.ivCamera);
            btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
            btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

            tvOperation.setText(((MyApplication)this.getApplication()).operation);

            // Cancels the clock from any earlier dialog so that only one ticks.
            if (clockTimer != null) clockTimer.cancel();
            clockTimer = new Timer();
            // Ticks every second on the UI thread. Each tick updates the time and enables Submit
            // only once onActivityResult has stored a non-empty submitImage.
            clockTimer.schedule(new TimerTask() {
                @Override public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                            String dt = simpleDateFormat.format(new Date());
                            tvCheckInTime.setText(dt);

                            if(((MyApplication)MainActivity.this.getApplication()).submitImage.equals("")) {
                                btnSubmit.setEnabled(false);
                                btnSubmit.setBackgroundColor(Color.parseColor("#808080"));
                            }
                            else {
                                btnSubmit.setEnabled(true);
                                btnSubmit.setBackgroundColor(Color.parseColor("#6080C0"));
                            }
                        }
                    });
                }
            }, 0, 1000);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String dt = simpleDateFormat.format(new Date());
            tvCheckInDate.setText(dt);
            tvCheckInBranchName.setText(((MyApplication)this.getApplication()).BranchName);
            ((MyApplication)this.getApplication()).submitImage = "";
            ivCamera.setImageResource(R.drawable.camera);
            btnSubmit.setEnabled(false);
            btnSubmit.setBackgroundColor(Color.parseColor("#808080"));
            btnCancel.setEnabled(true);
            btnCancel.setBackgroundColor(Color.parseColor("#6080C0"));

            ivCamera.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    try {
                        // The photo goes to a fixed DCIM path that onActivityResult reads back.
                        // Deleting any old file first means the file read after capture is the one
                        // the camera app just wrote.
                        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                        final Uri imageToUploadUri = Uri.fromFile(file);

                        if(file.exists())
                            file.delete();

                        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
                        // Request code 1 is the one onActivityResult checks.
                        startActivityForResult(photoCaptureIntent, 1);
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Disables Submit and both main buttons while the request is in flight, to stop a
            // second submission. Check-in and check-out stay disabled until a later status reply
            // re-enables one of them.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    btnSubmit.setEnabled(false);
                    btnSubmit.setBackgroundColor(Color.parseColor("#808080"));
                    btnCancel.setEnabled(true);
                    btnCancel.setBackgroundColor(Color.parseColor("#6080C0"));
                    btnCheckIn.setEnabled(false);
                    btnCheckIn.setBackgroundColor(Color.parseColor("#808080"));
                    btnCheckOut.setEnabled(false);
                    btnCheckOut.setBackgroundColor(Color.parseColor("#808080"));

                    tvStatus.setText("Submitting. Please wait...");

                    // Posts the stored ScheduleItemID and operation together with the current fix
                    // and the Base64 photo.
                    AndroidNetworking.post(((MyApplication)MainActivity.this.getApplication()).base_url + "/App/UpdateStatus.aspx")
                        .addBodyParameter("LoginName", ((MyApplication)MainActivity.this.getApplication()).loginName)
                        .addBodyParameter("Password", ((MyApplication)MainActivity.this.getApplication()).password)
                        .addBodyParameter("ScheduleItemID", String.valueOf(((MyApplication)MainActivity.this.getApplication()).ScheduleItemID))
                        .addBodyParameter("Operation", ((MyApplication)MainActivity.this.getApplication()).operation)
                        .addBodyParameter("GPSCoordinates", Double.toString(latitude) + "," + Double.toString(longitude))
                        .addBodyParameter("Image", ((MyApplication)MainActivity.this.getApplication()).submitImage)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Status 0 replaces MyApplication.myActivity with the returned
                                    // activity list, stops the clock and closes the dialog. Any
                                    // other status only shows a toast.
                                    if(response.getString("status").equals("0")) {
                                        ((MyApplication)getApplication()).myActivity = new Gson().fromJson(response.getJSONArray("activity").toString(), new TypeToken<ArrayList<MyActivity>>(){}.getType());
                                        tvStatus.setText("");
                                        clockTimer.cancel();
                                        dialog.dismiss();
                                    }
                                    else
                                        Toast.makeText(MainActivity.this, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                                catch(Exception ex) {
                                    Toast.makeText(MainActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                // The dialog stays open after any failure, and the next clock tick
                                // re-enables Submit within a second because submitImage is still
                                // set.
                                Toast.makeText(MainActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the clock before closing, so no tick touches the dismissed dialog's
                    // views.
                    clockTimer.cancel();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        catch(Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /** Turns the camera photo upright, shrinks it, keeps it as JPEG in the same file and returns its bytes. */
    static byte[] shrinkPhoto(File file) throws Exception {
        final Uri imageToUploadUri = Uri.fromFile(file);

        // The EXIF orientation tag is read before the file is overwritten below, since the
        // rewritten JPEG carries no such tag.
        ExifInterface ei = new ExifInterface(imageToUploadUri.getPath());

        int orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int rotate = 0;

        // Only the three rotation tags map to degrees; normal, missing and mirrored orientations
        // leave rotate at 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);

        Bitmap myBitmap;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // BitmapFactory rounds a sample size that is not a power of two down to one that is, so 10
        // acts as 8: a 4000x3000 photo decodes to 500x375.
        bmOptions.inSampleSize = 10;

        myBitmap = BitmapFactory.decodeFile(imageToUploadUri.getPath(), bmOptions);

        // Applies the rotation to the whole bitmap; at 90 or 270 degrees the 500x375 example
        // becomes 375x500.
        myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);

        // Overwrites the capture in place at JPEG quality 80. The pixels are now upright, so no
        // orientation tag is needed.
        FileOutputStream fOut = new FileOutputStream(file);
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
        fOut.flush();
        fOut.close();

        myBitmap.recycle();

        // The returned bytes are read back from the rewritten file, not taken from the recycled
        // bitmap.
        return FileUtils.readFileToByteArray(file);
    }

    /**
     * Handles only request 1 with RESULT_OK. A cancelled capture leaves submitImage as the dialog
     * set it, so Submit stays disabled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {

                    final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                    // Shrinks the fresh capture and stores its Base64 form without line breaks on
                    // MyApplication, where the clock tick and the submit request read it.
                    byte[] myBytes = shrinkPhoto(file);

                    ((MyApplication)this.getApplication()).submitImage = Base64.encodeToString(myBytes, Base64.NO_WRAP);

                    // The preview is decoded from the same bytes that will be uploaded.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);

                    ivCamera.setImageBitmap(bitmap);

                } catch (Exception ex) {
                    // A file or decode failure only shows a toast, and submitImage keeps its
                    // previous value.
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Back first closes an open drawer and only otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Besides inflating the toolbar menu, hides the drawer's itmManager entry unless userType is
     * exactly Manager.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        if(!((MyApplication)this.getApplication()).userType.equals("Manager")) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.getMenu().findItem(R.id.itmManager).setVisible(false);
        }

        return true;
    }

    /**
     * Each id is tested separately and at most one matches. The drawer is then closed, and
     * returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_recruitment) {
            startActivity(new Intent(MainActivity.this, RecruitmentActivity.class));
        }

        if (id == R.id.nav_scheduling) {
            startActivity(new Intent(MainActivity.this, SchedulingActivity.class));
        }

        // scheduleListType is stored on MyApplication before the screen starts; no intent extra is
        // passed.
        if (id == R.id.nav_my_schedule) {
            ((MyApplication)this.getApplication()).scheduleListType = "My Schedule";
            startActivity(new Intent(MainActivity.this, MyScheduleActivity.class));
        }

        if (id == R.id.nav_my_activity) {
            ((MyApplication)this.getApplication()).scheduleListType = "My Activity";
            startActivity(new Intent(MainActivity.this, MyActivityActivity.class));
        }

        if (id == R.id.nav_my_documents) {
            startActivity(new Intent(MainActivity.this, MyDocumentsActivity.class));
        }

        if (id == R.id.nav_my_learning) {
            startActivity(new Intent(MainActivity.this, MyLearningActivity.class));
        }

        if (id == R.id.nav_on_boarding) {
            startActivity(new Intent(MainActivity.this, OnBoardingActivity.class));
        }

        // Logout blanks the saved LoginName and Password with a synchronous commit, opens
        // LoginActivity, then finishes this screen.
        if (id == R.id.nav_logout) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LoginName", "");
            editor.putString("Password", "");
            editor.commit();

            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            MainActivity.this.finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
