/*
 * Runs face login for one login name: take a photo, post it with the name, then either finish the
 * login or go back to LoginActivity. onCreate reads the name from the starting intent, wires the
 * controls and clears MyApplication.cameraPic. The camera tap starts a capture (request code 1)
 * into DCIM/Image.jpg, and onActivityResult reads that file back, stores it Base64-encoded in
 * cameraPic and enables Submit. Submit disables itself and posts; a status "0" reply is passed to
 * LoginActivity.onLoginSuccess, and every other outcome toasts and leaves through backToLogin.
 */
package com.soldeno.unifyhrs;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;

import org.json.JSONObject;

/**
 * Face login for the LoginName typed on LoginActivity: the camera photo, taken as for a check-in,
 * is kept in MyApplication.cameraPic and posted to FaceLogin.aspx. A status "0" reply goes on as a
 * password login does; anything else returns to LoginActivity.
 */
public class FaceLoginActivity extends AppCompatActivity {

    private TextView tvLoginName;
    private ImageView ivCamera;
    private ImageView ivPhoto;
    private Button btnSubmit;
    private Button btnCancel;
    /**
     * Read from the "LoginName" extra in onCreate; it is null when the starting intent carries no
     * such extra.
     */
    private String loginName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_login);

        tvLoginName = (TextView) findViewById(R.id.tvLoginName);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        loginName = getIntent().getStringExtra("LoginName");
        tvLoginName.setText(loginName);
        ((MyApplication) getApplication()).cameraPic = "";

        ivCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The same fixed path is rebuilt in onActivityResult. Deleting any earlier
                    // file first means a photo left by a previous capture is not the one read back
                    // later.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");
                    if (file.exists())
                        file.delete();

                    Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Because EXTRA_OUTPUT is given, the camera writes the full image to this file
                    // and not into the result intent, so onActivityResult reads the file and
                    // ignores its data argument.
                    photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    // Request code 1 is the only code onActivityResult handles.
                    startActivityForResult(photoCaptureIntent, 1);
                } catch (Exception ex) {
                    // A failure to build the path or to start the camera, for example when no app
                    // handles the capture action, is toasted and the screen stays as it was.
                    Toast.makeText(FaceLoginActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Shows the photo full size
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cameraPic is "" until a capture succeeds, so before the first photo this tap
                // does nothing.
                if (!((MyApplication) getApplication()).cameraPic.equals("")) {
                    startActivity(new Intent(FaceLoginActivity.this, PictureActivity.class));
                }
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Greying and disabling Submit before the request stops a second tap from posting
                // again. In this class only a new photo in onActivityResult enables it again.
                btnSubmit.setEnabled(false);
                btnSubmit.setBackgroundColor(Color.parseColor("#808080"));

                // Posts the name and the Base64 photo text as form fields to base_url +
                // "/App/FaceLogin.aspx". The listener gets either the parsed JSON reply or an
                // error.
                AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/FaceLogin.aspx")
                        .addBodyParameter("LoginName", loginName)
                        .addBodyParameter("Image", ((MyApplication) getApplication()).cameraPic)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // status is compared as a string, and "0" means success. For
                                    // example, a reply with status "9" and message "Unknown user
                                    // nobody." is toasted as "9 - Unknown user nobody.".
                                    if (response.getString("status").equals("0")) {
                                        // The password comes from the reply rather than from user
                                        // input, so it is passed on as a password login would pass
                                        // the typed one. A reply without "password" throws and
                                        // lands in the catch below.
                                        LoginActivity.onLoginSuccess(FaceLoginActivity.this, response, loginName, response.getString("password"), false);
                                    } else {
                                        Toast.makeText(FaceLoginActivity.this, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                        backToLogin();
                                    }
                                } catch (Exception ex) {
                                    // Missing "status", "message" or "password" keys, and anything
                                    // thrown by onLoginSuccess, all end here: toast, then back to
                                    // login.
                                    Toast.makeText(FaceLoginActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                    backToLogin();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Network and response-parsing failures toast the library's
                                // message and leave the screen.
                                Toast.makeText(FaceLoginActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                                backToLogin();
                            }
                        });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLogin();
            }
        });
    }

    /**
     * Starts a new LoginActivity and finishes this one, so Back does not return to the face
     * screen.
     */
    private void backToLogin() {
        startActivity(new Intent(FaceLoginActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code is ignored, leaving cameraPic, the preview
        // and Submit as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Image.jpg");

                // The same byte array is used twice: Base64-encoded for the post and decoded for
                // the preview. NO_WRAP keeps the encoding on one line, so the form value has no
                // line breaks.
                byte[] myBytes = MainActivity.shrinkPhoto(file);
                ((MyApplication) getApplication()).cameraPic = Base64.encodeToString(myBytes, Base64.NO_WRAP);
                ivPhoto.setImageBitmap(BitmapFactory.decodeByteArray(myBytes, 0, myBytes.length));

                // Submit is enabled only here, once a photo has been stored.
                btnSubmit.setEnabled(true);
                btnSubmit.setBackgroundColor(Color.parseColor("#6080C0"));
            } catch (Exception ex) {
                // If reading or encoding throws, this line is skipped and Submit keeps its earlier
                // state.
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
