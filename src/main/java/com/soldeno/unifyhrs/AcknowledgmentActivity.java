/*
 * Shows one acknowledgment item, picked by the "AckType" extra, in a WebView and records the
 * user's acceptance with the server. onCreate first reads the matching flag on the shared
 * MyApplication user to choose read-only or writable mode, then wires Accept and Decline, then
 * loads the content. Video types load a file through a query string, and other types post the
 * credentials to the text page. Accept posts to UpdateAcknowledgment; on status "0" it sets the
 * local flag and asks mainActivity to check acknowledgments again. Refusals, errors and Decline
 * finish both this screen and mainActivity. The blockExit flag tells onDestroy whether the screen
 * closed through one of these paths or some other way.
 */
package com.soldeno.unifyhrs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AcknowledgmentActivity extends AppCompatActivity {

    private WebView webView;
    private Button btnAccept;
    private Button btnDecline;
    /**
     * Stays true until a button or reply callback closes the screen; if it is still true in
     * onDestroy, for example after the back key, mainActivity re-checks acknowledgments.
     */
    private boolean blockExit = true;
    /**
     * True when the user already accepted this type, or when the type is unknown or missing; it
     * hides Decline and turns Accept into a plain close.
     */
    private boolean readOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acknowledgment);
        webView = (WebView) findViewById(R.id.webView);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnDecline = (Button) findViewById(R.id.btnDecline);

        // A missing AckType extra makes the string switch throw a NullPointerException, and the
        // catch turns that into read-only mode.
        try {
            // Read Only or Writable
            switch (getIntent().getStringExtra("AckType")) {
                case "CompanyVideo":
                    // Each case copies the user's stored flag: true means the item was already
                    // accepted, so it is only shown again.
                    readOnly = ((MyApplication) getApplication()).user.CompanyVideo;
                    break;
                case "CEOVideo":
                    readOnly = ((MyApplication) getApplication()).user.CEOVideo;
                    break;
                case "LetterConsent":
                    readOnly = ((MyApplication) getApplication()).user.LetterConsent;
                    break;
                case "DrugPledge":
                    readOnly = ((MyApplication) getApplication()).user.DrugPledge;
                    break;
                case "PDPA":
                    readOnly = ((MyApplication) getApplication()).user.PDPA;
                    break;
                case "SelfAssessment":
                    readOnly = ((MyApplication) getApplication()).user.SelfAssessment;
                    break;
                // An unknown type is shown read-only, so Accept never posts a type the reply
                // handler cannot mark locally.
                default:
                    readOnly = true;
                    break;
            }
        } catch(Exception ex) {
            readOnly = true;
        }
        // Read-only leaves a single OK button.
        if(readOnly) {
            btnDecline.setVisibility(View.GONE);
            btnAccept.setText("OK");
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only writable mode contacts the server; the posted AckType is the same extra
                // that chose the flag above.
                if(!readOnly) {
                    AndroidNetworking.post(((MyApplication) getApplication()).base_url + "/App/UpdateAcknowledgment.aspx")
                            .addBodyParameter("LoginName", ((MyApplication) getApplication()).loginName)
                            .addBodyParameter("Password", ((MyApplication) getApplication()).password)
                            .addBodyParameter("AckType", getIntent().getStringExtra("AckType"))
                            .build()
                            .getAsJSONObject(new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // Status "0" means accepted; any other status is shown
                                        // with the server message and ends both screens.
                                        if (response.getString("status").equals("0")) {

                                            // Update Local Acknowledgment
                                            switch (getIntent().getStringExtra("AckType")) {
                                                // Setting the local flag makes later reads of it,
                                                // including the read-only check on the next open,
                                                // see the item as accepted without signing in again.
                                                case "CompanyVideo":
                                                    ((MyApplication) getApplication()).user.CompanyVideo = true;
                                                    break;
                                                case "CEOVideo":
                                                    ((MyApplication) getApplication()).user.CEOVideo = true;
                                                    break;
                                                case "LetterConsent":
                                                    ((MyApplication) getApplication()).user.LetterConsent = true;
                                                    break;
                                                case "DrugPledge":
                                                    ((MyApplication) getApplication()).user.DrugPledge = true;
                                                    break;
                                                case "PDPA":
                                                    ((MyApplication) getApplication()).user.PDPA = true;
                                                    break;
                                                case "SelfAssessment":
                                                    ((MyApplication) getApplication()).user.SelfAssessment = true;
                                                    break;
                                                default:
                                                    break;
                                            }

                                            // Close This Activity
                                            blockExit = false;
                                            // blockExit is cleared first so onDestroy does not
                                            // re-check; the explicit checkAcknowledgments call
                                            // that follows does it once instead.
                                            AcknowledgmentActivity.this.finish();
                                            ((MyApplication) getApplication()).mainActivity.checkAcknowledgments();
                                        } else {
                                            Toast.makeText(AcknowledgmentActivity.this, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                            blockExit = false;
                                            AcknowledgmentActivity.this.finish();
                                            ((MyApplication) getApplication()).mainActivity.finish();
                                        }
                                    } catch (Exception ex) {
                                        // A reply lacking "status" or "message" throws
                                        // JSONException here and is handled like a refusal.
                                        Toast.makeText(AcknowledgmentActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                                        blockExit = false;
                                        AcknowledgmentActivity.this.finish();
                                        ((MyApplication) getApplication()).mainActivity.finish();
                                    }
                                }

                                @Override
                                public void onError(ANError anError) {
                                    // A network failure or an unparseable reply also closes this
                                    // screen and mainActivity.
                                    Toast.makeText(AcknowledgmentActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                                    blockExit = false;
                                    AcknowledgmentActivity.this.finish();
                                    ((MyApplication) getApplication()).mainActivity.finish();
                                }
                            });
                } else {
                    // Close This Activity
                    blockExit = false;
                    // OK in read-only mode closes only this screen, and mainActivity is not asked
                    // to re-check.
                    AcknowledgmentActivity.this.finish();
                }
            }
        });

        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close This Activity
                blockExit = false;
                // Declining ends the main screen as well as this one.
                AcknowledgmentActivity.this.finish();
                ((MyApplication) getApplication()).mainActivity.finish();
            }
        });

        try {
            String url = "";
            byte[] postData = null;
            // Types containing "Video" load a file by GET with all values in the query; other
            // types post a form body instead.
            if(getIntent().getStringExtra("AckType").contains("Video")) {
                // Video File
                String fileName = "";
                // A "Video" type other than these two leaves fileName empty. URLEncoder turns the
                // space into "+", so "company video.mp4" is sent as "company+video.mp4".
                if(getIntent().getStringExtra("AckType").equals("CompanyVideo")) {
                    fileName = "company video.mp4";
                } else if (getIntent().getStringExtra("AckType").equals("CEOVideo")) {
                    fileName = "ceo video.mp4";
                }
                // Every value is URL-encoded, so an "&" or "=" in the login name or password
                // cannot split the query.
                url = ((MyApplication) getApplication()).base_url + "/App/GetFileData.aspx?LoginName=" + URLEncoder.encode(((MyApplication) getApplication()).loginName, "utf-8") +
                        "&Password=" + URLEncoder.encode(((MyApplication) getApplication()).password, "utf-8") +
                        "&Category=" + URLEncoder.encode("Public", "utf-8") +
                        "&Module=" + URLEncoder.encode("On-Boarding", "utf-8") +
                        "&ModuleCode=" + URLEncoder.encode("Videos", "utf-8") +
                        "&FileName=" + URLEncoder.encode(fileName, "utf-8") +
                        "&WebView=" + URLEncoder.encode("true", "utf-8");
            } else {
                // Acknowledgment Text: the credentials go in the posted form, not in the address
                url = ((MyApplication) getApplication()).base_url + "/App/Acknowledgment.aspx";
                // The body uses the same key=value pairs joined by "&", the form-urlencoded shape
                // that WebView.postUrl sends.
                postData = ("LoginName=" + URLEncoder.encode(((MyApplication) getApplication()).loginName, "utf-8") +
                        "&Password=" + URLEncoder.encode(((MyApplication) getApplication()).password, "utf-8") +
                        "&AckType=" + URLEncoder.encode(getIntent().getStringExtra("AckType"), "utf-8")).getBytes("utf-8");
            }

            // Returning false lets the WebView load followed links itself instead of handing them
            // to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return false;
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);
            // A null postData marks the video branch.
            if(postData == null) {
                webView.loadUrl(url);
            } else {
                webView.postUrl(url, postData);
            }
        } catch (Exception ex) {
            // An encoding failure, or a missing AckType that throws at contains, closes both
            // screens.
            Toast.makeText(AcknowledgmentActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
            blockExit = false;
            AcknowledgmentActivity.this.finish();
            ((MyApplication) getApplication()).mainActivity.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reached with blockExit still true only when no button or callback closed the screen.
        if(blockExit) {
            ((MyApplication) getApplication()).mainActivity.checkAcknowledgments();
        }
    }

}
