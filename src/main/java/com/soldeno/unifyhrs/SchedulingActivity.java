/*
 * Lets the user choose a branch and a shift for one employee and post that employee's record to
 * the server. onCreate first fetches the shift and branch lists and fills both spinners, each with
 * a blank first entry. Only after that response does it load an employee: it restores the one
 * already shown, opens UserListActivity to pick one, or looks up the IC number passed in the
 * "ICNumber" extra. Spinner choices are written straight into the user object held by
 * MyApplication, and displayDetails, enableControls and the submit request all read that shared
 * object. The activity registers itself on MyApplication so the picker's rows can call refreshData
 * on it.
 */
package com.soldeno.unifyhrs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldeno.unifyhrs.Model.Branch;
import com.soldeno.unifyhrs.Model.Shift;
import com.soldeno.unifyhrs.Model.User;

import java.util.ArrayList;

import org.json.JSONObject;

public class SchedulingActivity extends AppCompatActivity {

    private TextView tvUserName, tvICNumber, tvLoginName, tvJobTitle;
    private Spinner spBranch, spShift;
    private Button btnSkip, btnSubmit;

    /**
     * branchArray and shiftArray hold display names at the same indexes as the model objects in
     * branchList and shiftList, so one spinner position indexes both lists of a pair.
     */
    private ArrayList<Branch> branchList;
    private ArrayList<String> branchArray;
    private ArrayList<Shift> shiftList;
    private ArrayList<String> shiftArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduling);

        ((MyApplication) this.getApplication()).schedulingActivity = SchedulingActivity.this;

        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvICNumber = (TextView) findViewById(R.id.tvICNumber);
        tvLoginName = (TextView) findViewById(R.id.tvLoginName);
        tvJobTitle = (TextView) findViewById(R.id.tvJobTitle);
        spBranch = (Spinner) findViewById(R.id.spBranch);
        spShift = (Spinner) findViewById(R.id.spShift);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Skip closes the screen without posting anything, but any branch or shift already chosen
        // stays in the shared user object.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the whole shared user object as JSON under "User", with the stored
                // credentials. The chosen branch and shift reach the server only through that
                // object's BranchID and Shift fields.
                AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/Recruitment.aspx")
                        .addBodyParameter("LoginName",((MyApplication) getApplication()).loginName)
                        .addBodyParameter("Password",((MyApplication) getApplication()).password)
                        .addBodyParameter("User",new Gson().toJson(((MyApplication) getApplication()).user))
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A status of "0" counts as success and closes the screen. Any
                                    // other status shows the server's message and leaves the
                                    // screen open, so the user can try again.
                                    if (response.getString("status").equals("0")) {
                                        finish();
                                    }
                                    else {
                                        Toast.makeText(SchedulingActivity.this, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch (Exception ex) {
                                    // Reached when the response has no "status" or, on a failing
                                    // status, no "message", because getString throws in either
                                    // case.
                                    Toast.makeText(SchedulingActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(SchedulingActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();

                            }
                        });
            }
        });

        // The lists must arrive before any employee is shown, because displayDetails searches
        // branchList and shiftList to pick the matching spinner entries. That is why the
        // employee-loading step sits inside this callback.
        AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/GetShiftBranch.aspx")
                .addBodyParameter("LoginName",((MyApplication) getApplication()).loginName)
                .addBodyParameter("Password",((MyApplication) getApplication()).password)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("0")) {
                                // Either list may be missing from the response. Its spinner then
                                // gets no adapter, and its list field stays null, which makes
                                // displayDetails fall back to position 0.
                                if (response.has("shift")) {
                                    shiftList = new Gson().fromJson(response.getJSONArray("shift").toString(), new TypeToken<ArrayList<Shift>>(){}.getType());
                                    // Empty first entry means "no shift chosen"
                                    Shift myShift = new Shift();
                                    myShift.Shift = "";
                                    // Inserting at index 0 pushes every server entry down by one,
                                    // so spinner position p is shiftList.get(p). For example, with
                                    // server shifts [A, B], choosing B gives position 2, and
                                    // shiftList.get(2) is B.
                                    shiftList.add(0,myShift);
                                    shiftArray = new ArrayList<>();
                                    for (int i=0; i<shiftList.size(); i++) {
                                        shiftArray.add(shiftList.get(i).Shift);
                                    }
                                    ArrayAdapter<String> adpShift = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, shiftArray);
                                    adpShift.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spShift.setAdapter(adpShift);
                                    // Each selection copies the chosen entry's Shift string into
                                    // the shared user. Picking the blank entry at position 0
                                    // stores "", and enableControls then keeps Submit disabled.
                                    spShift.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            ((MyApplication) getApplication()).user.Shift = shiftList.get(spShift.getSelectedItemPosition()).Shift;
                                            enableControls();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                            ((MyApplication) getApplication()).user.Shift = "";
                                            enableControls();
                                        }
                                    });
                                }
                                if (response.has("branch")) {
                                    branchList = new Gson().fromJson(response.getJSONArray("branch").toString(), new TypeToken<ArrayList<Branch>>(){}.getType());
                                    // Empty first entry means "no branch chosen"
                                    Branch myBranch = new Branch();
                                    myBranch.BranchID = 0;
                                    myBranch.BranchName = "";
                                    // BranchID 0 on the placeholder is the value enableControls
                                    // treats as no branch chosen.
                                    branchList.add(0,myBranch);
                                    branchArray = new ArrayList<>();
                                    for (int i=0; i<branchList.size(); i++) {
                                        branchArray.add(branchList.get(i).BranchName);
                                    }
                                    ArrayAdapter<String> adpBranch = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, branchArray);
                                    adpBranch.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spBranch.setAdapter(adpBranch);
                                    // Works like the shift listener: position p maps to
                                    // branchList.get(p), and the placeholder at 0 writes BranchID
                                    // 0, which keeps Submit disabled.
                                    spBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            ((MyApplication) getApplication()).user.BranchID = branchList.get(spBranch.getSelectedItemPosition()).BranchID;
                                            enableControls();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {
                                            ((MyApplication) getApplication()).user.BranchID = 0;
                                            enableControls();
                                        }
                                    });
                                }

                                // A recreated screen shows the employee and choices it had.
                                // Without an "ICNumber" extra, the screen starts with an empty
                                // User and opens the employee picker. Tapping an employee there
                                // calls refreshData on this activity.
                                if (savedInstanceState != null) {
                                    // Restoring relies on the user object still held by
                                    // MyApplication, and the spinner positions are worked out
                                    // again from its BranchID and Shift.
                                    displayDetails();
                                    enableControls();
                                }
                                else if (!getIntent().hasExtra("ICNumber")) {
                                    ((MyApplication) getApplication()).user = new User();
                                    // Because the user was reset just above, enableControls sees
                                    // an empty Shift until the picker supplies a real employee.
                                    Intent userListIntent = new Intent(SchedulingActivity.this, UserListActivity.class);
                                    startActivity(userListIntent);
                                }
                                else {
                                    // A caller that already knows the employee skips the picker
                                    // and loads that record directly.
                                    refreshData(getIntent().getStringExtra("ICNumber"));
                                }
                            }
                            else {
                                // With a non-zero status, neither the employee step nor the lists
                                // from this response are used; only the server's message is shown.
                                Toast.makeText(SchedulingActivity.this, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (Exception ex) {
                            Toast.makeText(SchedulingActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(SchedulingActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Looks up one employee by IC number on the server. Whenever the response carries a
     * "userrecord", that record replaces the shared user and is shown, whatever the status. The
     * status matters only when no record comes back: "0" leaves the current user and recomputes
     * Submit from it, while anything else disables Submit.
     */
    public void refreshData(String icNumber) {
        AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/CheckBlacklistIC.aspx")
                .addBodyParameter("LoginName",((MyApplication) getApplication()).loginName)
                .addBodyParameter("Password",((MyApplication) getApplication()).password)
                .addBodyParameter("ICNumber",icNumber)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("0")) {
                                if (response.has("userrecord")) {
                                    ((MyApplication) getApplication()).user = new Gson().fromJson(response.getJSONObject("userrecord").toString(), new TypeToken<User>(){}.getType());
                                    // displayDetails moves the spinners to the loaded record's
                                    // branch and shift, so the checks below use the record's own
                                    // choices.
                                    displayDetails();
                                }
                                enableControls();
                            }
                            else {
                                if (response.has("userrecord")) {
                                    ((MyApplication) getApplication()).user = new Gson().fromJson(response.getJSONObject("userrecord").toString(), new TypeToken<User>(){}.getType());
                                    displayDetails();
                                    enableControls();
                                }
                                else {
                                    disableControls();
                                }
                            }
                        }
                        catch (Exception ex) {
                            // This also catches a record whose Shift is null, since enableControls
                            // calls trim on it, so such a record leaves Submit disabled.
                            disableControls();
                            Toast.makeText(SchedulingActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        disableControls();
                        Toast.makeText(SchedulingActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Copies the shared user's fields to the labels, showing Email in the login-name label. It
     * then selects the spinner entries whose BranchID and Shift match the user.
     */
    private void displayDetails() {
        tvUserName.setText(((MyApplication) getApplication()).user.UserName);
        tvICNumber.setText(((MyApplication) getApplication()).user.ICNumber);
        tvJobTitle.setText(((MyApplication) getApplication()).user.JobTitle);
        tvLoginName.setText(((MyApplication) getApplication()).user.Email);
        try {
            // Linear search, where setting i to the list size ends the loop at the first match.
            // With no match, the spinner keeps its current selection. A null branchList throws,
            // and the catch selects the blank entry.
            for (int i=0; i<branchList.size(); i++) {
                if (branchList.get(i).BranchID == ((MyApplication) getApplication()).user.BranchID) {
                    spBranch.setSelection(i);
                    i = branchList.size();
                }
            }
        } catch (Exception ex) {
            spBranch.setSelection(0);
        }
        try {
            for (int i = 0; i < shiftList.size(); i++) {
                // equals is called on the list entry, so the blank placeholder matches a user
                // whose Shift is "". An entry with a null Shift throws, and the catch selects
                // position 0.
                if (shiftList.get(i).Shift.equals(((MyApplication) getApplication()).user.Shift)) {
                    spShift.setSelection(i);
                    i = shiftList.size();
                }
            }
        } catch (Exception ex) {
            spShift.setSelection(0);
        }
    }

    // Submit is only allowed once both a shift and a branch are chosen
    private void enableControls() {
        // user.Shift must be non-null here or trim throws. A Shift of "  " trims to "" and counts
        // as not chosen. For example, Shift "Night" with BranchID 0 still gives false.
        boolean result = true;
        result = result && !((MyApplication) getApplication()).user.Shift.trim().equals("");
        result = result && ((MyApplication) getApplication()).user.BranchID != 0;
        btnSubmit.setEnabled(result);
    }

    /**
     * Used when no employee record could be loaded, so Submit stays off whatever the spinners
     * show.
     */
    private void disableControls() {
        btnSubmit.setEnabled(false);
    }

}
