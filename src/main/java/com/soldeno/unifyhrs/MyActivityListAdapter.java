/*
 * Renders MyActivity entries as schedule_list_item rows with alternating backgrounds, a check-in
 * or check-out icon, a formatted date and time, and the branch name. hiddenPositions holds indexes
 * in myData to skip. getCount subtracts their number, and getView shifts each requested row
 * position past them.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.unifyhrs.Model.MyActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyActivityListAdapter extends ArrayAdapter<MyActivity> {

    private final Activity context;
    public final ArrayList<MyActivity> myData;
    public ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();

    public MyActivityListAdapter(Activity context, ArrayList<MyActivity> myData) {
        super(context, R.layout.schedule_list_item, myData);
        this.context = context;
        this.myData = myData;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, and the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.schedule_list_item, null, true);

        // In list order, each hidden index at or below the already shifted position adds one; with
        // hidden [1, 2], row 1 becomes 1→2, then 2→3.
        for(Integer hiddenIndex : hiddenPositions) {
            if(hiddenIndex <= position){
                position++;
            }
        }

        // List Row Background Color
        LinearLayout llBackground = (LinearLayout) rowView.findViewById(R.id.llBackground);
        // Parity uses the shifted data index, not the visible row.
        if(position % 2 == 0) {
            // Even Number, White
            llBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            // Odd Number, Blue
            llBackground.setBackgroundColor(Color.parseColor("#EEEEFF"));
        }

        // Check In / Out Image
        ImageView ivCheckInOut = (ImageView) rowView.findViewById(R.id.ivCheckInOut);
        // Any Operation other than exactly "CheckIn" gets the check-out icon.
        if(myData.get(position).Operation.equals("CheckIn")) {
            ivCheckInOut.setImageResource(R.drawable.checkin);
        } else {
            ivCheckInOut.setImageResource(R.drawable.checkout);
        }

        // Date Time
        TextView tvDateTime = (TextView) rowView.findViewById(R.id.tvDateTime);
        Date dt;
        // On a successful parse the weekday name is appended in parentheses; on failure the
        // current time is shown in the plain pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            dt = format.parse(myData.get(position).DateTime);
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss (EEEE)");
        } catch (Exception ex) {
            dt = new Date();
        }
        tvDateTime.setText(format.format(dt));


        // Branch Name
        TextView tvBranchName = (TextView) rowView.findViewById(R.id.tvBranchName);
        tvBranchName.setText(myData.get(position).BranchName);

        return rowView;
    }

    @Override
    public int getCount() {
        // Visible rows are the data size minus the number of hidden indexes.
        return myData.size() - hiddenPositions.size();
    }

}
