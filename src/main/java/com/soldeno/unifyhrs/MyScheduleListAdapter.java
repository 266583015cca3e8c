/*
 * Adapts a list of Schedule records to list rows, where each row shows the scheduled check-in
 * date, the check-in and check-out times, and the branch name. Indices in hiddenPositions are left
 * out: getCount subtracts them, and getView maps each visible position back to a data index that
 * skips them.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.unifyhrs.Model.Schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyScheduleListAdapter extends ArrayAdapter<Schedule> {

    private final Activity context;
    public final ArrayList<Schedule> myData;
    /**
     * Data indices to hide; the mapping in getView needs them ascending and without duplicates,
     * since getCount subtracts one row per entry.
     */
    public ArrayList<Integer> hiddenPositions = new ArrayList<>();

    public MyScheduleListAdapter(Activity context, ArrayList<Schedule> data) {
        super(context, R.layout.schedule_list_item, data);
        this.context = context;
        this.myData = data;
    }

    @Override
    public int getCount() {
        return myData.size() - hiddenPositions.size();
    }

    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call; the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.schedule_list_item, null, true);

        // Map the visible position to the data index by skipping hidden rows
        for (Integer hiddenIndex : hiddenPositions) {
            // With hidden [1, 2], visible position 1 passes 1 (becomes 2) and then 2 (becomes 3),
            // so data index 3 is shown; in the order [2, 1] it would stop at the hidden index 2.
            if (hiddenIndex <= position) {
                position++;
            }
        }

        LinearLayout llBackground = (LinearLayout) rowView.findViewById(R.id.llBackground);
        // The stripe follows the data index, so a record keeps its colour whatever is hidden.
        if (position % 2 == 0) {
            llBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            llBackground.setBackgroundColor(Color.parseColor("#EEEEFF"));
        }

        try {
            TextView tvDateTime = (TextView) rowView.findViewById(R.id.tvDateTime);
            // A parse failure or null time string lands in the empty catch, leaving the layout's
            // own text; the check-out date is dropped, so 08:00:00 to 17:30:00 shows as the
            // check-in date then 08:00 - 17:30.
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date myCheckIn = myFormat.parse(myData.get(position).ScheduledCheckInDateTime);
            Date myCheckOut = myFormat.parse(myData.get(position).ScheduledCheckOutDateTime);
            myFormat = new SimpleDateFormat("yyyy-MM-dd");
            String myDate = myFormat.format(myCheckIn);
            myFormat = new SimpleDateFormat("HH:mm");
            tvDateTime.setText(myDate + " " + myFormat.format(myCheckIn) + " - " + myFormat.format(myCheckOut));
        } catch (Exception ex) {}

        TextView tvBranchName = (TextView) rowView.findViewById(R.id.tvBranchName);
        tvBranchName.setText(myData.get(position).BranchName);

        return rowView;
    }
}
