/*
 * Shows public learning files, filtered by one module code at a time. onCreate posts the stored
 * credentials to the file-list endpoint and decodes the JSON array into FileItem objects with
 * Gson. It keeps only "Public" category, "My Learning" module items and puts their distinct
 * ModuleCode values into a spinner. The list is displayed through a MyDocumentsListAdapter, and
 * refreshList fills that adapter's hiddenPositions with the indices of rows whose code differs
 * from the current spinner choice. refreshList runs both from the spinner callback and at the end
 * of onResponse, and it relies on files, moduleCode and myList having been set.
 */
package com.soldeno.unifyhrs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldeno.unifyhrs.Model.FileItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class MyLearningActivity extends AppCompatActivity {

    /**
     * The server's complete list before filtering; only files is built from it.
     */
    private ArrayList<FileItem> allFiles;
    /**
     * Backing list handed to the adapter; hiddenPositions holds indices into it.
     */
    private ArrayList<FileItem> files;
    /**
     * Unique ModuleCode values in order of first appearance, matching the spinner's item
     * positions.
     */
    private ArrayList<String> moduleCode;
    private Spinner spModuleCode;
    private ListView myList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_learning);

        spModuleCode = (Spinner) findViewById(R.id.spModuleCode);

        // Asynchronous: the screen stays empty until onResponse arrives, and errors in parsing or
        // filtering are caught and shown as toasts.
        AndroidNetworking.post(((MyApplication) this.getApplication()).base_url + "/App/GetFileList.aspx")
                .addBodyParameter("LoginName", ((MyApplication) this.getApplication()).loginName)
                .addBodyParameter("Password", ((MyApplication) this.getApplication()).password)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            //
                            // Create and fill the FileItem ArrayList from JSONArray response
                            //

                            allFiles = new Gson().fromJson(response.toString(), new TypeToken<ArrayList<FileItem>>(){}.getType());

                            //
                            // Leave out only "Public" Category and "My Learning" Module files
                            //
                            files = new ArrayList<FileItem>();
                            for (int i=0; i<allFiles.size(); i++) {
                                // A FileItem with a null Category or Module throws here, and the
                                // catch below reports it instead of showing any list.
                                if (allFiles.get(i).Category.equals("Public") && allFiles.get(i).Module.equals("My Learning")) {
                                    files.add(allFiles.get(i));
                                }
                            }

                            //
                            // Populate the ArrayList of ModuleCode for the Spinner
                            //
                            moduleCode = new ArrayList<String>();
                            for (int i=0; i<files.size(); i++) {
                                // Duplicates are skipped: codes X, Y, X give spinner items [X, Y].
                                if (!moduleCode.contains(files.get(i).ModuleCode)) {
                                    moduleCode.add(files.get(i).ModuleCode);
                                }
                            }

                            //
                            // Create an ArrayAdapter using the ModuleCode ArrayList and a simple spinner layout
                            //
                            ArrayAdapter<String> adpModuleCode = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item, moduleCode);
                            // set simple layout resource file
                            // for each item of spinner
                            adpModuleCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                            // Set the ArrayAdapter (adpModuleCode) data on the Spinner (spModuleCode) which binds data to spinner
                            spModuleCode.setAdapter(adpModuleCode);
                            // Opens on the first code. If nothing matched the filter, the spinner
                            // is empty and so is the list.
                            spModuleCode.setSelection(0);
                            spModuleCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    refreshList();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {
                                }
                            });

                            // Uses MyDocumentsListAdapter over the same files instance, so
                            // refreshList's indices address the adapter's rows.
                            MyDocumentsListAdapter myAdapter = new MyDocumentsListAdapter(MyLearningActivity.this, files);
                            myList = (ListView) findViewById(R.id.listView);
                            myList.setAdapter(myAdapter);
                            // Hides the non-matching rows immediately instead of waiting for the
                            // spinner callback.
                            refreshList();
                        }
                        catch (Exception ex) {
                            Toast.makeText(MyLearningActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(MyLearningActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Recomputes hiddenPositions from nothing: after clearing it, each index whose file ModuleCode
     * is not the selected code is added. Example: codes [X, X, Y] with X selected give
     * hiddenPositions [2] and two visible rows.
     */
    public void refreshList() {

        try {
            ((MyDocumentsListAdapter)myList.getAdapter()).hiddenPositions.clear();
            for (int i=0; i<files.size(); i++) {
                if (!files.get(i).ModuleCode.equals(moduleCode.get(spModuleCode.getSelectedItemPosition()))) {
                    boolean exist = false;
                    // Duplicate scan that breaks by setting k past the end. Indices are added in
                    // increasing order after a clear, so no match is found here.
                    for (int k=0; k<((MyDocumentsListAdapter)myList.getAdapter()).hiddenPositions.size(); k++) {
                        if (((MyDocumentsListAdapter)myList.getAdapter()).hiddenPositions.get(k).intValue() == i) {
                            exist = true;
                            k = ((MyDocumentsListAdapter)myList.getAdapter()).hiddenPositions.size();
                        }
                    }

                    if (!exist) {
                        ((MyDocumentsListAdapter)myList.getAdapter()).hiddenPositions.add(i);
                    }
                }
            }

            // The adapter's mapping from visible to data position needs ascending hiddenPositions,
            // and invalidateViews redraws the rows with it.
            Collections.sort(((MyDocumentsListAdapter)myList.getAdapter()).hiddenPositions, new IntegerComparator());
            myList.invalidateViews();
        }
        catch(Exception e) {
            Toast.makeText(this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
