/*
 * Adapts on-boarding FileItem entries to list rows showing file name, creator and creation time,
 * leaving out the data indices in hiddenPositions. Tapping a row either opens
 * AcknowledgmentActivity for an Acknowledgments entry, or posts the stored credentials and the
 * item's category, module, module code and file name to the file-data endpoint. A successful reply
 * is written as a file into the public Downloads directory and handed to another app for viewing
 * through a FileProvider URI.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.soldeno.unifyhrs.Model.FileItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;

import org.json.JSONObject;

public class OnBoardingListAdapter extends ArrayAdapter<FileItem> {

    private final Activity context;
    public final ArrayList<FileItem> myData;
    /**
     * Filled and sorted by OnBoardingActivity.refreshList; getCount subtracts one row per entry,
     * and the mapping in getView needs ascending order without duplicates.
     */
    public ArrayList<Integer> hiddenPositions = new ArrayList<>();

    public OnBoardingListAdapter(Activity context, ArrayList<FileItem> data) {
        super(context, R.layout.my_documents_list_item, data);
        this.context = context;
        this.myData = data;
    }

    @Override
    public int getCount() {
        return myData.size() - hiddenPositions.size();
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.my_documents_list_item, null, true);

        // Map the visible position to the data index by skipping hidden rows
        for (Integer hiddenIndex : hiddenPositions) {
            // With hidden [0, 2, 3] and visible position 0, index 0 moves it to 1, and 2 and 3 are
            // greater, so data index 1 is shown.
            if (hiddenIndex <= position) {
                position++;
            }
        }

        // pos holds the data index, not the visible position, so the click handler acts on the
        // item this row displays.
        final int pos = position;
        LinearLayout llBackground = (LinearLayout) rowView.findViewById(R.id.llBackground);
        // The stripe colour follows the data index, not the visible row.
        if (position % 2 == 0) {
            llBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            llBackground.setBackgroundColor(Color.parseColor("#EEEEFF"));
        }

        TextView tvFileName = (TextView) rowView.findViewById(R.id.tvFileName);
        TextView tvCreatedBy = (TextView) rowView.findViewById(R.id.tvCreatedBy);
        TextView tvCreatedDateTime = (TextView) rowView.findViewById(R.id.tvCreatedDateTime);

        tvFileName.setText(myData.get(position).FileName);
        tvCreatedBy.setText(myData.get(position).CreatedBy);
        tvCreatedDateTime.setText(myData.get(position).CreatedDateTime);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acknowledgments
                if (myData.get(pos).ModuleCode.equals("Acknowledgments")) {
                    Intent intent;
                    intent = new Intent(context, AcknowledgmentActivity.class);
                    // AckType is the file name with spaces removed, e.g. Letter Consent becomes
                    // LetterConsent and Self Assessment becomes SelfAssessment.
                    intent.putExtra("AckType", myData.get(pos).FileName.replace(" ", ""));
                    context.startActivity(intent);
                }
                // Files
                else {
                    // Every other entry is requested by its four identifying fields plus the
                    // stored credentials, and the reply is handled asynchronously.
                    AndroidNetworking.post(((MyApplication)context.getApplication()).base_url + "/App/GetFileData.aspx")
                        .addBodyParameter("LoginName", ((MyApplication)context.getApplication()).loginName)
                        .addBodyParameter("Password", ((MyApplication)context.getApplication()).password)
                        .addBodyParameter("Category", myData.get(pos).Category)
                        .addBodyParameter("Module", myData.get(pos).Module)
                        .addBodyParameter("ModuleCode", myData.get(pos).ModuleCode)
                        .addBodyParameter("FileName", myData.get(pos).FileName)
                        .build().getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(final JSONObject response) {
                            try {
                                // Status 0 means the reply carries Base64 content in data and its
                                // type in mime; any other status is shown as a toast together with
                                // the server message.
                                if (response.getString("status").equals("0")) {
                                    byte[] myBytes = Base64.getDecoder().decode(response.getString("data"));
                                    File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                    File targetFile = new File(downloadDir, myData.get(pos).FileName);
                                    // Canonical paths resolve .. segments, so a file name such as
                                    // ../x that lands outside Downloads is rejected, and the catch
                                    // shows the message as a toast.
                                    if (!targetFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                                        throw new IOException("Invalid file name: " + myData.get(pos).FileName);
                                    }
                                    // An earlier download with the same name is replaced.
                                    if (targetFile.exists()) {
                                        targetFile.delete();
                                    }

                                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                                    bos.write(myBytes);
                                    bos.flush();
                                    bos.close();

                                    // FileProvider builds a URI only for a file under a path
                                    // configured for this authority; otherwise it throws, and the
                                    // catch shows the message.
                                    Uri uriDownload = FileProvider.getUriForFile(context, "com.soldeno.unifyhrs.provider", targetFile);
                                    Intent intentDownload = new Intent(Intent.ACTION_VIEW);
                                    intentDownload.setDataAndType(uriDownload, response.getString("mime"));
                                    // The read grant lets the viewing app open the content URI; if
                                    // no app handles the mime type, startActivity throws and the
                                    // catch shows a toast.
                                    intentDownload.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    context.startActivity(intentDownload);
                                } else {
                                    Toast.makeText(context, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(context, anError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        return rowView;
    }
}
