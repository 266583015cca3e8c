/*
 * Turns a list of UserListItem records into rows for the employee picker, alternating row colours
 * and leaving a label blank when its field is null. hiddenPositions lists data indexes to leave
 * out: getCount subtracts them, and getView pushes each row position past them. Tapping a row that
 * has an IC number calls refreshData on the SchedulingActivity registered in MyApplication and
 * then finishes the hosting activity.
 */
package com.soldeno.unifyhrs;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldeno.unifyhrs.Model.UserListItem;

import java.util.ArrayList;

public class UserListAdapter extends ArrayAdapter<UserListItem> {

    private final Activity context;
    public final ArrayList<UserListItem> myData;
    /**
     * Indexes into myData that are not shown. getView needs them in ascending order, so that each
     * skip can push the position past later hidden indexes.
     */
    public ArrayList<Integer> hiddenPositions = new ArrayList<>();

    public UserListAdapter(Activity context, ArrayList<UserListItem> myData) {
        super(context, R.layout.user_list_item, myData);
        this.context = context;
        this.myData = myData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is never reused.
        View rowView = context.getLayoutInflater().inflate(R.layout.user_list_item, null, true);

        // Map the visible row to its index in myData by skipping hidden entries
        for (Integer hiddenIndex : hiddenPositions) {
            // Example: with hidden [1, 2] and visible row 1, 1 <= 1 makes it 2, then 2 <= 2 makes
            // it 3, so row 1 shows myData[3].
            if (hiddenIndex <= position) {
                position++;
            }
        }

        final int pos = position;

        LinearLayout llBackground = (LinearLayout) rowView.findViewById(R.id.llBackground);
        // The colour uses the data index, not the visible row, so two rows on either side of a
        // hidden entry can share a colour.
        if (position % 2 == 0) {
            llBackground.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else {
            llBackground.setBackgroundColor(Color.parseColor("#EEEEFF"));
        }

        try {
            TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
            TextView tvICNumber = (TextView) rowView.findViewById(R.id.tvICNumber);
            TextView tvLoginName = (TextView) rowView.findViewById(R.id.tvLoginName);
            TextView tvJobTitle = (TextView) rowView.findViewById(R.id.tvJobTitle);
            TextView tvBranchName = (TextView) rowView.findViewById(R.id.tvBranchName);
            TextView tvShift = (TextView) rowView.findViewById(R.id.tvShift);

            // Blanking first means that a null field, or an exception partway through, leaves that
            // label empty instead of the layout's default text.
            tvUserName.setText("");
            tvICNumber.setText("");
            tvLoginName.setText("");
            tvJobTitle.setText("");
            tvBranchName.setText("");
            tvShift.setText("");

            if (myData.get(position).UserName != null) {
                tvUserName.setText(myData.get(position).UserName);
            }
            if (myData.get(position).ICNumber != null) {
                tvICNumber.setText(myData.get(position).ICNumber);
            }
            if (myData.get(position).LoginName != null) {
                tvLoginName.setText(myData.get(position).LoginName);
            }
            if (myData.get(position).JobTitle != null) {
                tvJobTitle.setText(myData.get(position).JobTitle);
            }
            if (myData.get(position).BranchName != null) {
                tvBranchName.setText(myData.get(position).BranchName);
            }
            if (myData.get(position).Shift != null) {
                tvShift.setText(myData.get(position).Shift);
            }
        }
        catch (Exception ex) {

        }
        // pos is the data index worked out above, so a tap reads the same record the row shows.
        // Rows without an IC number ignore taps.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myData.get(pos).ICNumber != null) {
                    ((MyApplication) context.getApplication()).schedulingActivity.refreshData(myData.get(pos).ICNumber);
                    // Finishing returns to the scheduling screen, where the response to
                    // refreshData fills in the chosen employee.
                    context.finish();
                }
            }
        });
        return rowView;
    }

    @Override
    public int getCount() {
        // Counts visible rows only. For example, 10 records with 2 hidden gives 8 rows.
        return (myData.size() - hiddenPositions.size());
    }

}
