/*
 * Shows on-boarding documents filtered by module code: a spinner picks the code and the list shows
 * only files with that code. onCreate posts the stored login name and password to the file-list
 * endpoint, keeps the public On-Boarding files from the JSON reply, appends four fixed
 * acknowledgment entries and derives the spinner's codes from the result. refreshList then
 * rebuilds the list adapter's hidden indices from the spinner choice, so it depends on files,
 * moduleCode and myList, which are only assigned in that reply handler.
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

public class OnBoardingActivity extends AppCompatActivity {

    /**
     * Every item from the server reply; files holds the filtered public items plus the
     * acknowledgment entries and is the list adapter's data.
     */
    private ArrayList<FileItem> allFiles;
    private ArrayList<FileItem> files;
    /**
     * Distinct module codes of files in first-seen order; spinner position i selects
     * moduleCode.get(i).
     */
    private ArrayList<String> moduleCode;
    private Spinner spModuleCode;
    private ListView myList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        spModuleCode = (Spinner) findViewById(R.id.spModuleCode);

        // The reply arrives asynchronously, so the spinner and list have no adapters until it is
        // handled; a failed request only shows a toast.
        AndroidNetworking.post(((MyApplication)getApplication()).base_url + "/App/GetFileList.aspx")
            .addBodyParameter("LoginName", ((MyApplication)getApplication()).loginName)
            .addBodyParameter("Password", ((MyApplication)getApplication()).password)
            .build().getAsJSONArray(new JSONArrayRequestListener() {

            @Override
            public void onResponse(JSONArray response) {
                try {
                    Gson mGson = new Gson();
                    allFiles = mGson.fromJson(response.toString(), new TypeToken<ArrayList<FileItem>>(){}.getType());
                    files = new ArrayList<FileItem>();

                    // Only items with Category Public and Module On-Boarding are kept; a null
                    // Category or Module throws, which the catch turns into a toast, and the list
                    // then gets no adapter.
                    for (int i = 0; i < allFiles.size(); i++) {
                        if (allFiles.get(i).Category.equals("Public") && allFiles.get(i).Module.equals("On-Boarding")) {
                            files.add(allFiles.get(i));
                        }
                    }

                    // The four acknowledgment entries are added on every load; the list adapter
                    // opens entries with ModuleCode Acknowledgments by name instead of downloading
                    // them, so that code must stay as written.
                    FileItem myItem;
                    myItem = new FileItem();
                    myItem.Module = "On-Boarding";
                    myItem.ModuleCode = "Acknowledgments";
                    myItem.Category = "Private";
                    myItem.CreatedBy = "";
                    myItem.CreatedDateTime = "";
                    myItem.FileName = "Letter Consent";
                    files.add(myItem);

                    myItem = new FileItem();
                    myItem.Module = "On-Boarding";
                    myItem.ModuleCode = "Acknowledgments";
                    myItem.Category = "Private";
                    myItem.CreatedBy = "";
                    myItem.CreatedDateTime = "";
                    myItem.FileName = "Drug Pledge";
                    files.add(myItem);

                    myItem = new FileItem();
                    myItem.Module = "On-Boarding";
                    myItem.ModuleCode = "Acknowledgments";
                    myItem.Category = "Private";
                    myItem.CreatedBy = "";
                    myItem.CreatedDateTime = "";
                    myItem.FileName = "PDPA";
                    files.add(myItem);

                    myItem = new FileItem();
                    myItem.Module = "On-Boarding";
                    myItem.ModuleCode = "Acknowledgments";
                    myItem.Category = "Private";
                    myItem.CreatedBy = "";
                    myItem.CreatedDateTime = "";
                    myItem.FileName = "Self Assessment";
                    files.add(myItem);

                    // The acknowledgment entries guarantee at least one code, so selection 0 is
                    // valid; public codes Policies, Forms, Policies yield Policies, Forms,
                    // Acknowledgments.
                    moduleCode = new ArrayList<String>();
                    for (int i = 0; i < files.size(); i++) {
                        if (!moduleCode.contains(files.get(i).ModuleCode)) {
                            moduleCode.add(files.get(i).ModuleCode);
                        }
                    }

                    ArrayAdapter<String> adpModuleCode = new ArrayAdapter<String>(
                            getApplicationContext(),
                            android.R.layout.simple_spinner_item,
                            moduleCode
                    );

                    adpModuleCode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spModuleCode.setAdapter(adpModuleCode);
                    spModuleCode.setSelection(0);
                    // Each spinner choice re-filters the list through refreshList.
                    spModuleCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            refreshList();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });

                    OnBoardingListAdapter myAdapter = new OnBoardingListAdapter(OnBoardingActivity.this, files);
                    myList = (ListView)findViewById(R.id.listView);
                    myList.setAdapter(myAdapter);
                    // Applies the filter for the initial selection now that the list adapter
                    // exists.
                    refreshList();
                } catch (Exception ex) {
                    Toast.makeText(OnBoardingActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(ANError anError) {
                Toast.makeText(OnBoardingActivity.this, anError.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void refreshList() {
        // Clearing first makes the hidden set depend only on the current selection.
        try {
            ((OnBoardingListAdapter) myList.getAdapter()).hiddenPositions.clear();

            // Hide every file whose module code differs from the selected one
            for (int i = 0; i < files.size(); i++) {
                // With codes Policies, Forms, Policies, Acknowledgments and Forms selected,
                // indices 0, 2 and 3 are hidden, so getCount is 1 and visible row 0 maps to data
                // index 1.
                if (!files.get(i).ModuleCode.equals(moduleCode.get(spModuleCode.getSelectedItemPosition()))) {
                    boolean exist = false;

                    // The scan keeps each index at most once; setting k to the size ends it on the
                    // first match.
                    for (int k = 0; k < ((OnBoardingListAdapter) myList.getAdapter()).hiddenPositions.size(); k++) {
                        if (((OnBoardingListAdapter)myList.getAdapter()).hiddenPositions.get(k) == i) {
                            exist = true;
                            k = ((OnBoardingListAdapter) myList.getAdapter()).hiddenPositions.size();
                        }
                    }

                    if (!exist) {
                        ((OnBoardingListAdapter)myList.getAdapter()).hiddenPositions.add(i);
                    }
                }
            }

            // Sorted with IntegerComparator because the adapter's position mapping relies on
            // ascending indices; invalidateViews then makes the list call getView again with the
            // new hidden set.
            Collections.sort(((OnBoardingListAdapter)myList.getAdapter()).hiddenPositions, new IntegerComparator());
            myList.invalidateViews();
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
