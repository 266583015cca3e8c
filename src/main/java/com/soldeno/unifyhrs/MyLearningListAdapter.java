/*
 * List adapter for files that can hide some data rows without removing them. The owning activity
 * fills hiddenPositions with data indices to skip. getCount returns the data size minus that
 * count, and getView steps each visible position past the hidden indices. A row tap sends the
 * credentials and the file's Category, Module, ModuleCode and FileName to the file-data endpoint.
 * It saves the decoded Base64 bytes under Downloads and starts a viewer on a FileProvider URI with
 * the server's MIME type.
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

public class MyLearningListAdapter extends ArrayAdapter<FileItem> {
    /**
     * Hidden data indices. getCount and getView agree only while these are unique and sorted
     * ascending.
     */
    public ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();
    private final Activity context;
    /**
     * The caller's list is kept by reference, so the indices the caller computes stay valid here.
     */
    public final ArrayList<FileItem> myData;

    public MyLearningListAdapter(Activity context, ArrayList<FileItem> myData)
    {
        super(context, R.layout.my_documents_list_item, myData);
        this.context = context;
        this.myData = myData;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        LayoutInflater inflater = context.getLayoutInflater();
        // Inflates a new row each time and ignores the recycled view, so each click listener
        // captures exactly one data index.
        View rowView = inflater.inflate(R.layout.my_documents_list_item, null,true);

        // Skip hidden rows (sorted ascending) to map the visible position to the data index
        for(Integer i : hiddenPositions) {
            // Every hidden index not above the current position moves it on by one. Example: with
            // hiddenPositions [1, 3] and visible position 2, 1 <= 2 gives 3, then 3 <= 3 gives 4,
            // so data row 4 is displayed.
            if(i <= position) {
                position++;
            }
        }

        // Final copy of the data index for the click listener to capture.
        final int pos = position;

        LinearLayout llBackground = (LinearLayout)rowView.findViewById(R.id.llBackground);
        // Stripe colour follows the data index rather than the visible row number.
        if (position % 2 == 0) {
            llBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else {
            llBackground.setBackgroundColor(Color.parseColor("#EEEEFF"));
        }

        TextView tvFileName = (TextView)rowView.findViewById(R.id.tvFileName);
        TextView tvCreatedBy = (TextView)rowView.findViewById(R.id.tvCreatedBy);
        TextView tvCreatedDateTime = (TextView)rowView.findViewById(R.id.tvCreatedDateTime);

        tvFileName.setText(myData.get(position).FileName);
        tvCreatedBy.setText(myData.get(position).CreatedBy);
        tvCreatedDateTime.setText(myData.get(position).CreatedDateTime);

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asynchronous request; network errors, non-zero statuses and exceptions all end
                // as toasts.
                AndroidNetworking.post(((MyApplication) context.getApplication()).base_url + "/App/GetFileData.aspx")
                        .addBodyParameter("LoginName", ((MyApplication) context.getApplication()).loginName)
                        .addBodyParameter("Password", ((MyApplication) context.getApplication()).password)
                        .addBodyParameter("Category", myData.get(pos).Category)
                        .addBodyParameter("Module", myData.get(pos).Module)
                        .addBodyParameter("ModuleCode", myData.get(pos).ModuleCode)
                        .addBodyParameter("FileName", myData.get(pos).FileName)
                        .build()
                        .getAsJSONObject(new JSONObjectRequestListener() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Status "0" means success; otherwise the status and the
                                    // server message are shown.
                                    if (response.getString("status").equals("0")) {
                                        // java.util.Base64 requires Android API level 26 or newer.
                                        byte[] myBytes = Base64.getDecoder().decode(response.getString("data"));
                                        // The file in Downloads is named by the server-provided
                                        // FileName, so a repeated open overwrites the previous
                                        // download.
                                        File file = resolveInDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), myData.get(pos).FileName);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        // The finally block closes the stream whether or not write
                                        // succeeds, and a write failure still reaches the catch
                                        // below.
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file) );
                                        try {
                                            bos.write(myBytes);
                                            bos.flush();
                                        } finally {
                                            bos.close();
                                        }

                                        // getUriForFile throws IllegalArgumentException unless
                                        // this authority names a FileProvider declared by the app
                                        // whose paths include Downloads.
                                        Uri path = FileProvider.getUriForFile(context, "com.soldeno.unifyhrs.provider", file);
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(path, response.getString("mime"));
                                        // The read grant allows the handling app to open the
                                        // content URI.
                                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                    } else {
                                        Toast.makeText(context, response.getString("status") + " - " + response.getString("message"), Toast.LENGTH_LONG).show();
                                    }
                                }
                                catch (Exception ex) {
                                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                            @Override
                            public void onError(ANError anError) {
                                Toast.makeText(context, anError.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
            }
        });

        return rowView;
    }

    @Override
    public int getCount() {
        // Example: 4 files with 1 hidden index give 3 visible rows.
        return myData.size() - hiddenPositions.size();
    }

    /**
     * Canonicalizes both dir and dir/name and requires the file's path to begin with the directory
     * path plus a separator. A name that climbs out of the directory, such as ../x, raises
     * IOException, and the separator keeps a sibling directory sharing the prefix from passing.
     */
    private static File resolveInDirectory(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String dirPath = dir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }
}
