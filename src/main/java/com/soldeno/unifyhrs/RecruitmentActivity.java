/*
 * Collects a new hire's details on one form and posts them to the server as a JSON user record.
 * Every field edit, spinner choice and camera capture writes straight into the User held on the
 * application object, and each of those writes calls enableControls, which works out whether
 * Submit may be pressed. Leaving the IC number field sends the number for a blacklist check. The
 * answer can fill the whole form from an existing record, and it decides whether the blacklisted
 * flag, which gates Submit, is cleared. The superior list arrives asynchronously and is kept in
 * three parallel lists indexed by spinner position, and a successful submit hands the IC number to
 * SchedulingActivity and closes this screen.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldeno.unifyhrs.Model.Superior;
import com.soldeno.unifyhrs.Model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* Recruitment Activity : Data Entry Page for Recruitment
* */
public class RecruitmentActivity extends AppCompatActivity {

    private EditText edtICNumber, edtUserName, edtPosition, edtAddress, edtPayRate, edtPhoneNumber, edtEmail, edtBankName, edtBankAccountNumber;
    private Spinner spRateType, spSuperior;
    private ImageView ivPhoto, ivICFront, ivICBack;
    private Button btnSubmit;

    /**
     * The remark dialog currently shown, if any; it is kept so a new dialog can dismiss the
     * previous one and so the OK handler can clear it.
     */
    private Dialog dialog = null;
    /**
     * Trimmed IC number last sent for the blacklist check; an empty string means the current text
     * still has to be checked when the field loses focus.
     */
    private String ICNumber = "";
    /**
     * Superiors in spinner order, including a blank placeholder entry; position i here matches
     * position i in superiorNames and superiorCodes, so a spinner position can index any of the
     * three.
     */
    private ArrayList<Superior> superiors = new ArrayList<>();
    private ArrayList<String> superiorNames = new ArrayList<>();
    private ArrayList<String> superiorCodes = new ArrayList<>();
    /**
     * Gates Submit separately from field validation: set true when the IC number changes or a
     * check starts, and cleared only when the server answers status 0, so a failed or erroring
     * check leaves it true.
     */
    private boolean blacklisted = false;

    /**
     * Replaces the application's User with a fresh one before anything else, so nothing from an
     * earlier recruit carries over; every listener wired below writes into that object and re-runs
     * validation, and the superior list is requested in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recruitment);
        // Instantiate UI Components
        edtICNumber = (EditText) findViewById(R.id.edtICNumber);
        edtUserName = (EditText) findViewById(R.id.edtUserName);
        edtPosition = (EditText) findViewById(R.id.edtPosition);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtPayRate = (EditText) findViewById(R.id.edtPayRate);
        edtPhoneNumber = (EditText) findViewById(R.id.edtPhoneNumber);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtBankName = (EditText) findViewById(R.id.edtBankName);
        edtBankAccountNumber = (EditText) findViewById(R.id.edtBankAccountNumber);
        spRateType = (Spinner) findViewById(R.id.spRateType);
        spSuperior = (Spinner) findViewById(R.id.spSuperior);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        ivICFront = (ImageView) findViewById(R.id.ivICFront);
        ivICBack = (ImageView) findViewById(R.id.ivICBack);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        ((MyApplication)getApplication()).user = new User();

        // Load superiors
        AndroidNetworking.post(((MyApplication)getApplication()).base_url + "/App/GetManagers.aspx")
                .addBodyParameter("LoginName", ((MyApplication)getApplication()).loginName)
                .addBodyParameter("Password", ((MyApplication)getApplication()).password)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    // Parses the array into Superior objects and puts a blank entry with an empty
                    // LoginName at index 0, so the spinner starts on a choice that leaves
                    // user.Superior empty and keeps Submit disabled until a real superior is
                    // picked.
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // Get superior list
                            superiors = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<Superior>>(){}.getType());
                            Superior mySuperior = new Superior();
                            mySuperior.LoginName = ""; mySuperior.UserName = "";
                            superiors.add(0, mySuperior);
                            // Load superiors
                            loadSuperiors();
                        } catch (Exception e) {
                            // Parsing failed, so superiors still holds the list it had before this
                            // call; the blank entry is appended so the spinner has at least one
                            // item.
                            Superior mySuperior = new Superior();
                            mySuperior.LoginName = ""; mySuperior.UserName = "";
                            superiors.add(mySuperior);
                            loadSuperiors();

                            Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        // On a network or server error the list gets only the blank entry
                        // appended, so picking from the spinner cannot supply a superior.
                        Superior mySuperior = new Superior();
                        mySuperior.LoginName = ""; mySuperior.UserName = "";
                        superiors.add(mySuperior);
                        loadSuperiors();

                        Toast.makeText(RecruitmentActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        // Interactive events
        edtICNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The check runs only when focus leaves the field and the trimmed text differs from
            // ICNumber, so leaving an unchanged, already-checked field sends nothing.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Check for blacklist
                if (!hasFocus && !edtICNumber.getText().toString().trim().equals(ICNumber)) {
                    ICNumber = edtICNumber.getText().toString().trim();
                    // Raised before the request so Submit stays off while the answer is pending,
                    // and stays off after any failure because only a status 0 reply lowers it.
                    blacklisted = true;
                    // The body carries the untrimmed text, while ICNumber keeps the trimmed value
                    // used for the comparison above.
                    AndroidNetworking.post(((MyApplication)getApplication()).base_url + "/App/CheckBlacklistIC.aspx")
                            .addBodyParameter("LoginName", ((MyApplication)getApplication()).loginName)
                            .addBodyParameter("Password", ((MyApplication)getApplication()).password)
                            .addBodyParameter("ICNumber", edtICNumber.getText().toString())
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Status "0" is the only answer that clears the flag; any
                                        // other status keeps Submit disabled and shows the
                                        // server's message.
                                        if (response.getString("status").equals("0")) {
                                            // Check for user record
                                            if (response.has("userrecord")) {
                                                ((MyApplication)getApplication()).user = new Gson().fromJson(response
                                                        .getJSONObject("userrecord")
                                                        .toString(), new TypeToken<User>(){}.getType());
                                                // A returned userrecord replaces the shared User
                                                // wholesale. displayDetails then rewrites every
                                                // field, and each setText fires its watcher, which
                                                // can reset ICNumber and raise blacklisted again;
                                                // clearing blacklisted only after it and then
                                                // re-running validation makes the cleared state
                                                // stick.
                                                displayDetails();
                                            }
                                            blacklisted = false;
                                            enableControls();
                                        } else {
                                            // Check for user record
                                            if (response.has("userrecord")) {
                                                ((MyApplication)getApplication()).user = new Gson().fromJson(response
                                                        .getJSONObject("userrecord")
                                                        .toString(), new TypeToken<User>(){}.getType());
                                                // A flagged IC's record is still loaded and shown,
                                                // but Submit is then forced off and the remark
                                                // dialog opened.
                                                displayDetails();
                                            }
                                            disableControls();
                                            showRemarksDialog(response.getString("message"));
                                        }
                                    } catch (Exception e) {
                                        // A malformed reply, such as one without a status key, is
                                        // handled like a failed check; blacklisted is still true
                                        // from the start of the check, so later edits cannot
                                        // re-enable Submit until a new check succeeds.
                                        disableControls();

                                        Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                                @Override
                                public void onError(ANError anError) {
                                    // As with a malformed reply, blacklisted stays raised, so
                                    // Submit remains off until the number is checked again.
                                    disableControls();

                                    Toast.makeText(RecruitmentActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
        // Copies the raw text into the User and, once the trimmed text no longer matches the last
        // checked number, forgets that number and raises blacklisted. Example: after "A1" is
        // checked, typing "A12" sets ICNumber to "", so even changing back to "A1" differs from ""
        // and the field is rechecked on focus loss. An empty field equals an empty ICNumber and so
        // is not sent for checking.
        edtICNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.ICNumber = edtICNumber.getText().toString();
                // A changed IC number is unchecked until the field is left
                if (!edtICNumber.getText().toString().trim().equals(ICNumber)) {
                    ICNumber = "";
                    blacklisted = true;
                }
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        // Each remaining watcher mirrors its field into the matching User property on every
        // keystroke and re-runs validation, so the User tracks the form as it is typed.
        edtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.UserName = edtUserName.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtPosition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.JobTitle = edtPosition.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.Address = edtAddress.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtPayRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that Double.parseDouble rejects, including an empty field or a lone ".",
                // stores 0; PayRate is not among the values enableControls checks, so 0 does not
                // block Submit.
                try {
                    ((MyApplication)getApplication()).user.PayRate = Double.parseDouble(edtPayRate.getText().toString());
                } catch (Exception e) {
                    ((MyApplication)getApplication()).user.PayRate = 0;
                }
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.PhoneNumber = edtPhoneNumber.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.Email = edtEmail.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtBankName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.BankName = edtBankName.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        edtBankAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((MyApplication)getApplication()).user.BankAccountNumber = edtBankAccountNumber.getText().toString();
                enableControls();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        spRateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((MyApplication)getApplication()).user.RateType = getResources().getStringArray(R.array.payRateType)[spRateType.getSelectedItemPosition()];
                enableControls();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((MyApplication)getApplication()).user.RateType = "";
                enableControls();
            }
        });
        spSuperior.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((MyApplication)getApplication()).user.Superior = superiors.get(spSuperior.getSelectedItemPosition()).LoginName;
                enableControls();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                ((MyApplication)getApplication()).user.Superior = "";
                enableControls();
            }
        });
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // All three image views share one DCIM file named Image.jpg; deleting it
                    // before launching the camera keeps a leftover capture from being read as this
                    // one.
                    File imageToUpload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                    Uri imageToUploadUri = Uri.fromFile(imageToUpload);
                    if (imageToUpload.exists()) imageToUpload.delete();

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
                    // Request code 1 routes the result to Photo in onActivityResult.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    // Any exception, for instance from the file or from launching the camera, is
                    // only reported as a toast and no capture starts.
                    Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        ivICFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File imageToUpload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                    Uri imageToUploadUri = Uri.fromFile(imageToUpload);
                    if (imageToUpload.exists()) imageToUpload.delete();

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
                    // Request code 2 routes the result to ICFront.
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        ivICBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    File imageToUpload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                    Uri imageToUploadUri = Uri.fromFile(imageToUpload);
                    if (imageToUpload.exists()) imageToUpload.delete();

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageToUploadUri);
                    // Request code 3 routes the result to ICBack.
                    startActivityForResult(intent, 3);
                } catch (Exception e) {
                    Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Sends the whole shared User, serialized by Gson, as the User body field together with
        // the login credentials.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save recruitment details
                AndroidNetworking.post(((MyApplication)getApplication()).base_url + "/App/Recruitment.aspx")
                        .addBodyParameter("LoginName", ((MyApplication)getApplication()).loginName)
                        .addBodyParameter("Password", ((MyApplication)getApplication()).password)
                        .addBodyParameter("User", new Gson().toJson(((MyApplication)getApplication()).user))
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Status "0" moves on to SchedulingActivity with the IC number
                                    // from the field, and finish() removes this screen from the
                                    // back stack.
                                    if (response.getString("status").equals("0")) {
                                        Intent intent = new Intent(RecruitmentActivity.this, SchedulingActivity.class);
                                        intent.putExtra("ICNumber", edtICNumber.getText().toString());
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        // Any other status leaves the form as it is and shows the
                                        // status code with the server's message.
                                        Toast.makeText(RecruitmentActivity.this, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(RecruitmentActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        ((MyApplication)getApplication()).user.RateType = getResources().getStringArray(R.array.payRateType)[spRateType.getSelectedItemPosition()];
        // The RateType line just above seeds the value from the spinner's default position; Submit
        // then starts off, and only an enableControls call from a listener can turn it on.
        btnSubmit.setEnabled(false);
    }

    /**
     * Rebuilds the name and code lists from superiors so their positions line up, binds the names
     * to the spinner and selects the first entry. user.Superior is cleared afterwards, so if the
     * list arrives after a record was displayed, that record's superior is dropped from the User
     * and must be picked again.
     */
    private void loadSuperiors() {
        superiorNames = new ArrayList<>();
        superiorCodes = new ArrayList<>();
        for (int i= 0; i < superiors.size(); i++) {
            superiorNames.add(superiors.get(i).UserName);
            superiorCodes.add(superiors.get(i).LoginName);
        }

        // Display superiors
        ArrayAdapter<String> adpSuperior = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, superiorNames);
        adpSuperior.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSuperior.setAdapter(adpSuperior);
        spSuperior.setSelection(0);
        ((MyApplication)getApplication()).user.Superior = "";
    }

    /**
     * Pushes the shared User back into the form. Every setText and setSelection fires the matching
     * listener, which writes the value back into the User and calls enableControls, so a caller
     * that needs a particular blacklisted state must set it after this call.
     */
    private void displayDetails() {
        edtICNumber.setText(((MyApplication)getApplication()).user.ICNumber);
        edtUserName.setText(((MyApplication)getApplication()).user.UserName);
        edtPosition.setText(((MyApplication)getApplication()).user.JobTitle);
        edtAddress.setText(((MyApplication)getApplication()).user.Address);
        // Shown with two decimals in US format regardless of device locale, e.g. 12.5 becomes
        // "12.50", which the pay-rate watcher parses back to 12.5.
        edtPayRate.setText(String.format(Locale.US, "%.2f",((MyApplication)getApplication()).user.PayRate));
        edtPhoneNumber.setText(((MyApplication)getApplication()).user.PhoneNumber);
        edtEmail.setText(((MyApplication)getApplication()).user.Email);
        edtBankName.setText(((MyApplication)getApplication()).user.BankName);
        edtBankAccountNumber.setText(((MyApplication)getApplication()).user.BankAccountNumber);
        // Get rate type
        try {
            // The stored RateType label is matched against payRateType to find its position; if
            // the lookup throws, the first entry is selected.
            spRateType.setSelection(Arrays.asList(getResources().getStringArray(R.array.payRateType)).indexOf(((MyApplication)getApplication()).user.RateType));
        } catch (Exception e) {
            spRateType.setSelection(0);
        }
        // Get superior
        try {
            // The superior is found by LoginName in superiorCodes, which holds entries only once
            // the superior list has loaded.
            spSuperior.setSelection(superiorCodes.indexOf(((MyApplication)getApplication()).user.Superior));
        } catch (Exception e) {
            spSuperior.setSelection(0);
        }
        // Display photo
        try {
            // The image fields hold Base64 image bytes as stored by onActivityResult; when
            // decoding throws, such as for a null or malformed string, the default picture is
            // shown instead.
            byte[] myBytes = Base64.decode(((MyApplication)getApplication()).user.Photo, Base64.DEFAULT);
            ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length));
        } catch (Exception e) {
            ivPhoto.setImageDrawable( ContextCompat.getDrawable(this,R.drawable.user ));
        }
        // Display IC front
        try {
            byte[] myBytes = Base64.decode(((MyApplication)getApplication()).user.ICFront, Base64.DEFAULT);
            ivICFront.setImageBitmap(BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length));
        } catch (Exception e) {
            ivICFront.setImageDrawable( ContextCompat.getDrawable(this,R.drawable.id ));
        }
        // Display IC back
        try {
            byte[] myBytes = Base64.decode(((MyApplication)getApplication()).user.ICBack, Base64.DEFAULT);
            ivICBack.setImageBitmap(BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length));
        } catch (Exception e) {
            ivICBack.setImageDrawable( ContextCompat.getDrawable(this,R.drawable.id ));
        }
    }

    /**
     * Only disables Submit and leaves blacklisted untouched, so a later enableControls call can
     * turn Submit back on if blacklisted is false.
     */
    private void disableControls() {
        btnSubmit.setEnabled(false);
    }

    /**
     * Submit is enabled only when all twelve listed User values are non-empty after trimming and
     * blacklisted is false. ICNumber and PayRate are not among them. Example: with every text
     * field filled but no IC-back capture, ICBack is empty and Submit stays off.
     */
    private void enableControls() {
        // Enable or disable button
        boolean isValid = true;
        isValid = isValid && !((MyApplication)getApplication()).user.Address.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.BankAccountNumber.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.BankName.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.Email.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.ICBack.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.ICFront.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.JobTitle.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.PhoneNumber.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.Photo.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.RateType.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.Superior.trim().equals("");
        isValid = isValid && !((MyApplication)getApplication()).user.UserName.trim().equals("");
        // Overwrite enable if blacklisted
        if (isValid && !blacklisted) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

    /*
    * Display blacklisted remarks
    * */
    private void showRemarksDialog(String remarks) {
        try {
            // Dismisses any remark dialog still open before building a new one, so repeated failed
            // checks do not stack dialogs.
            if (dialog != null) dialog.dismiss();
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.ok_cancel);
            // Display and position text
            TextView tvDescription = (TextView)dialog.findViewById(R.id.tvDescription);
            tvDescription.setText(remarks);
            tvDescription.setPadding(10, 25, 10, 25);
            tvDescription.setGravity(Gravity.LEFT);

            ImageView ivOk = (ImageView)dialog.findViewById(R.id.ivOk);
            ImageView ivCancel = (ImageView)dialog.findViewById(R.id.ivCancel);
            // The layout's cancel image is hidden, leaving OK as the one button on the dialog.
            ivCancel.setVisibility(View.GONE);
            ivOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clearing the field after dismissal means the next call has nothing to
                    // dismiss.
                    dialog = null;
                }
            });
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    dialog = null;
                }
            });
            dialog.show();
        } catch (Exception e) {
            // A failure while building or showing the dialog is only reported as a toast; the
            // caller has already disabled Submit.
            Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /*
    * Resize and compress image
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled capture leaves the previous image and User value
        // in place.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Reads the same DCIM file that the camera was told to write.
                File imageToUpload = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                // Correct image orientation, resize and compress
                byte[] myBytes = MainActivity.shrinkPhoto(imageToUpload);
                // The preview is decoded from the shrunken bytes, so what is shown matches what is
                // stored and uploaded.
                Bitmap bitmap = BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length);
                // Display image
                switch (requestCode) {
                    // NO_WRAP keeps the Base64 text on one line, without newline characters, for
                    // the JSON body.
                    case 1:
                        ((MyApplication)getApplication()).user.Photo = Base64.encodeToString(myBytes, Base64.NO_WRAP);
                        ivPhoto.setImageBitmap(bitmap);
                        break;
                    case 2:
                        ((MyApplication)getApplication()).user.ICFront= Base64.encodeToString(myBytes, Base64.NO_WRAP);
                        ivICFront.setImageBitmap(bitmap);
                        break;
                    case 3:
                        ((MyApplication)getApplication()).user.ICBack = Base64.encodeToString(myBytes, Base64.NO_WRAP);
                        ivICBack.setImageBitmap(bitmap);
                        break;
                }
                // Runs whatever the request code, so a new image can be the last missing value
                // that turns Submit on.
                enableControls();
            } catch (Exception e) {
                // Any failure reading or shrinking the file leaves the User unchanged and only
                // shows a toast.
                Toast.makeText(RecruitmentActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
