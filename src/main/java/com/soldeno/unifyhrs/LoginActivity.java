/*
 * Signs the user in with an ID and password, or hands off to face login, then fills the shared
 * MyApplication state and opens MainActivity. onCreate wires the fields, then loads saved
 * credentials from the default SharedPreferences; when both are non-empty it fills the form and
 * clicks Login itself. The Login click posts to Login.aspx and passes a status "0" reply to the
 * static onLoginSuccess. That method decodes the profile and image, parses the schedule and
 * activity lists, builds a check-in and check-out list from the sorted schedule, and saves or
 * clears the credentials. The progress dialog helpers keep at most one dialog open.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldeno.unifyhrs.Model.MyActivity;
import com.soldeno.unifyhrs.Model.MySchedule;
import com.soldeno.unifyhrs.Model.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText edtUserID;
    private EditText edtPassword;
    private Switch swRememberMe;
    private TextView tvMessage;
    private Button btnLogin;
    private Button btnFaceRecognition;
    private SharedPreferences sharedPref;
    /**
     * The one progress dialog currently open, or null.
     */
    private ProgressDialog progressDialog = null;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle("");

        edtUserID = (EditText) findViewById(R.id.edtUserID);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        swRememberMe = (Switch) findViewById(R.id.swRememberMe);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnFaceRecognition = (Button) findViewById(R.id.btnFaceRecognition);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        edtUserID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a trimmed non-empty ID enables face login, since that screen receives the
                // ID as its LoginName extra; an ID of only spaces counts as empty.
                if(edtUserID.getText().toString().trim().equals("")) {
                    btnFaceRecognition.setEnabled(false);
                    btnFaceRecognition.setBackgroundColor(Color.parseColor("#808080"));
                } else {
                    btnFaceRecognition.setEnabled(true);
                    btnFaceRecognition.setBackgroundColor(Color.parseColor("#6080C0"));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully empty field is refused; spaces pass and are sent as typed.
                if(edtUserID.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter User ID.", Toast.LENGTH_LONG).show();
                    return;
                }
                if(edtPassword.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please enter Password.", Toast.LENGTH_LONG).show();
                    return;
                }

                AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/Login.aspx")
                        .addBodyParameter("LoginName", edtUserID.getText().toString())
                        .addBodyParameter("Password", edtPassword.getText().toString())
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Status "0" means success; any other status is shown together
                                    // with the server message, and the form stays open.
                                    if(response.getString("status").equals("0")) {
                                        // The field texts are read again when the reply arrives,
                                        // so those are the values stored and remembered.
                                        onLoginSuccess(LoginActivity.this, response, edtUserID.getText().toString(), edtPassword.getText().toString(), swRememberMe.isChecked());
                                    } else {
                                        Toast.makeText(LoginActivity.this, response.getString("status") + " " + response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch(Exception ex) {
                                    Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(LoginActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        btnFaceRecognition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The typed ID goes to face login, and this screen finishes, so it is not left
                // behind FaceLoginActivity.
                Intent i = new Intent(LoginActivity.this, FaceLoginActivity.class);
                i.putExtra("LoginName", edtUserID.getText().toString());
                startActivity(i);
                LoginActivity.this.finish();
            }
        });

        // Clear Message
        tvMessage.setText("");

        // Get LoginName and Password from Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        ((MyApplication) getApplication()).loginName = sharedPref.getString("LoginName", "");
        ((MyApplication) getApplication()).password = sharedPref.getString("Password", "");
        // An automatic login needs both saved values; a login without Remember me writes empty
        // strings, so the next start stays on the form.
        if(!((MyApplication) getApplication()).loginName.equals("") && !((MyApplication) getApplication()).password.equals("")) {
            edtUserID.setText(((MyApplication) getApplication()).loginName);
            edtPassword.setText(((MyApplication) getApplication()).password);
            swRememberMe.setChecked(true);
            // Login
            btnLogin.callOnClick();
        }
    }

    /**
     * Goes on after a status "0" reply of a password or a face login: fills MyApplication from the
     * reply, keeps or clears the credentials for the next start, and opens MainActivity in place
     * of the given activity.
     */
    static void onLoginSuccess(Activity activity, JSONObject response, String loginName, String password, boolean rememberMe) throws Exception {
        ((MyApplication) activity.getApplication()).UserName = response.getString("username");
        ((MyApplication) activity.getApplication()).ICNumber = response.getString("icnumber");
        ((MyApplication) activity.getApplication()).userType = response.getString("usertype");
        // A blank image gives a null picture. Otherwise the Base64 text is decoded with NO_WRAP,
        // and BitmapFactory returns null for bytes it cannot decode.
        if(response.getString("image").trim().equals("")) {
            ((MyApplication) activity.getApplication()).image = null;
        } else {
            byte[] myBytes = Base64.decode(response.getString("image"), Base64.NO_WRAP);
            ((MyApplication) activity.getApplication()).image = BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);
        }

        // Schedule
        ((MyApplication) activity.getApplication()).schedule = new Gson().fromJson(response.getJSONArray("schedule").toString(), new TypeToken<ArrayList<Schedule>>(){}.getType());

        // Activity
        ((MyApplication) activity.getApplication()).myActivity = new Gson().fromJson(response.getJSONArray("activity").toString(), new TypeToken<ArrayList<MyActivity>>(){}.getType());

        // Sort Schedule by Date Time
        sortSchedule(((MyApplication) activity.getApplication()).schedule);

        // Create MySchedule
        ((MyApplication) activity.getApplication()).mySchedule = new ArrayList<MySchedule>();
        // Each Schedule yields two entries, CheckIn then CheckOut; three schedules give six
        // entries in the order in1, out1, in2, out2, in3, out3, following the check-in sort.
        for(int i=0;i<((MyApplication) activity.getApplication()).schedule.size();i++) {
            MySchedule mySched = new MySchedule();
            mySched.BranchName = ((MyApplication) activity.getApplication()).schedule.get(i).BranchName;
            mySched.Operation = "CheckIn";
            mySched.DateTime = ((MyApplication) activity.getApplication()).schedule.get(i).ScheduledCheckInDateTime;
            ((MyApplication) activity.getApplication()).mySchedule.add(mySched);
            mySched = new MySchedule();
            mySched.BranchName = ((MyApplication) activity.getApplication()).schedule.get(i).BranchName;
            mySched.Operation = "CheckOut";
            mySched.DateTime = ((MyApplication) activity.getApplication()).schedule.get(i).ScheduledCheckOutDateTime;
            ((MyApplication) activity.getApplication()).mySchedule.add(mySched);
        }

        ((MyApplication) activity.getApplication()).loginName = loginName;
        ((MyApplication) activity.getApplication()).password = password;
        // The credentials always stay in MyApplication for later requests; Remember me only
        // decides whether they are also persisted.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Unchecked overwrites any saved pair with empty strings rather than removing the keys,
        // which the startup check treats as "no saved login".
        if(rememberMe) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LoginName", ((MyApplication) activity.getApplication()).loginName);
            editor.putString("Password", ((MyApplication) activity.getApplication()).password);
            // commit writes synchronously, so the preferences are settled before MainActivity
            // opens.
            editor.commit();
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("LoginName", "");
            editor.putString("Password", "");
            editor.commit();
        }
        // Open Main Activity
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing the caller removes the login screen from the back stack.
        activity.finish();
    }

    /**
     * Sorts in place, ascending by the compareTo of ScheduledCheckInDateTime; Collections.sort is
     * stable, so equal check-in times keep their server order, and a null time throws.
     */
    private static void sortSchedule(ArrayList<Schedule> mySchedule) {
        Collections.sort(mySchedule, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule o1, Schedule o2) {
                return o1.ScheduledCheckInDateTime.compareTo(o2.ScheduledCheckInDateTime);
            }
        });
    }

    /**
     * Posts to the UI thread so background callers can use it, and dismisses any open dialog
     * before showing the new one.
     */
    public void showProgressDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                progressDialog = ProgressDialog.show(LoginActivity.this, title, message);
            }
        });
    }

    /**
     * Does nothing when no dialog is open, and clears the field so a later show starts fresh.
     */
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

}
