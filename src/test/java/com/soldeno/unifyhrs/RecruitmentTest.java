/*
 * Robolectric tests that walk the recruitment and scheduling screens as the user maria, each
 * reached through open. The helpers below type, select and click on views, and employee reads a
 * row back from the user list to check what a submit stored. The first test checks that submit
 * stays disabled until all three photos are taken and a changed IC number has been checked again.
 * The second checks under German locale settings that a known IC number fills the form and that a
 * blacklisted one shows its remarks. The third reschedules an existing employee, and its last part
 * checks that skip closes the screen.
 */
package com.soldeno.unifyhrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.NavigationView;
import android.util.Base64;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class RecruitmentTest extends Host {

    /**
     * Logs in, fires the drawer's menu item as if it were tapped, and returns the activity of the
     * given type that the selection leads to, so every test here runs as the same user.
     */
    private <T extends Activity> T open(int item, Class<T> type) {
        MainActivity main = login("maria", "maria123");
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return follow(main, type);
    }

    /** Types the IC number and leaves the field, which checks it with the server. */
    private static void enterIC(RecruitmentActivity recruitment, String icNumber) {
        // Focusing the IC field first makes the later move to edtUserName a focus loss on it, and
        // the check runs on that loss.
        recruitment.findViewById(R.id.edtICNumber).requestFocus();
        type(recruitment, R.id.edtICNumber, icNumber);
        recruitment.findViewById(R.id.edtUserName).requestFocus();
    }

    /**
     * An entry missing from the spinner leaves the selection as it was; with duplicate entries the
     * last match wins.
     */
    private static void select(Activity activity, int spinner, String entry) {
        Spinner view = activity.findViewById(spinner);
        for (int i = 0; i < view.getCount(); i++) {
            if (entry.equals(view.getItemAtPosition(i))) view.setSelection(i);
        }
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The employee list row of this IC number, as "name | branch | shift". */
    private String employee(Activity from, String icNumber) {
        UserListActivity users = follow(from, UserListActivity.class);
        ListView list = users.findViewById(R.id.listView);
        // The adapter is set only once the list has loaded, so reading the rows before then would
        // find nothing.
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through getView rather than read from the screen, so each one is
            // checked even if it is not laid out.
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvICNumber)).getText().toString().equals(icNumber)) {
                // The click on the matching row also picks that employee for the screen the list
                // was opened from, and schedulingPicksAnEmployeeAndNeedsAShiftAndABranch depends
                // on that.
                row.performClick();
                return ((TextView) row.findViewById(R.id.tvUserName)).getText() + " | " + ((TextView) row.findViewById(R.id.tvBranchName)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.tvShift)).getText();
            }
        }
        // Gives an empty string rather than null, so a failing assertEquals still shows which row
        // was expected.
        return "";
    }

    @Test
    public void aNewRecruitIsSubmittedThenScheduled() throws Exception {
        RecruitmentActivity recruitment = open(R.id.nav_recruitment, RecruitmentActivity.class);
        Spinner superiors = recruitment.findViewById(R.id.spSuperior);
        // The superior spinner holds a blank first entry and one manager, so a count of 2 means
        // the managers have arrived.
        waitFor(() -> superiors.getCount() == 2);
        assertEquals("", superiors.getItemAtPosition(0));

        enterIC(recruitment, "991212-01-2345");
        // The IC check fills app().user, so waiting for its ICNumber makes sure the check's reply
        // is in before the other fields are typed.
        waitFor(() -> app().user.ICNumber.equals("991212-01-2345"));
        type(recruitment, R.id.edtUserName, "Chen Wei");
        type(recruitment, R.id.edtPosition, "Cashier");
        type(recruitment, R.id.edtAddress, "5 Jalan Anggerik, Kuala Lumpur");
        type(recruitment, R.id.edtPayRate, "13");
        type(recruitment, R.id.edtPhoneNumber, "011-1112222");
        type(recruitment, R.id.edtEmail, "chen@example.com");
        type(recruitment, R.id.edtBankName, "City Bank");
        type(recruitment, R.id.edtBankAccountNumber, "9998887777");
        select(recruitment, R.id.spRateType, "Hourly");
        select(recruitment, R.id.spSuperior, "Maria Wong");
        // All fields are filled but no photo is taken yet, so submit must still be off.
        assertFalse(recruitment.findViewById(R.id.btnSubmit).isEnabled());
        int[] photos = {R.id.ivPhoto, R.id.ivICFront, R.id.ivICBack};
        for (int i = 0; i < 3; i++) {
            click(recruitment, photos[i]);
            takePhoto(recruitment, i + 1);
        }
        assertTrue(recruitment.findViewById(R.id.btnSubmit).isEnabled());
        byte[] photo = Base64.decode(app().user.Photo, Base64.DEFAULT);
        Bitmap upright = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        // Decodes the stored Photo from Base64 and expects it wider than tall; on failure the
        // message gives its size, for example 480x640.
        assertTrue(upright.getWidth() + "x" + upright.getHeight(), upright.getWidth() > upright.getHeight());

        // A changed IC number cannot be submitted before it is checked
        recruitment.findViewById(R.id.edtICNumber).requestFocus();
        type(recruitment, R.id.edtICNumber, "880808-08-8888");
        assertFalse(recruitment.findViewById(R.id.btnSubmit).isEnabled());
        // Typing the first number back and leaving the field runs the check again, and only then
        // does submit come back on.
        enterIC(recruitment, "991212-01-2345");
        waitFor(() -> recruitment.findViewById(R.id.btnSubmit).isEnabled());

        click(recruitment, R.id.btnSubmit);
        SchedulingActivity scheduling = follow(recruitment, SchedulingActivity.class);
        // The recruit's IC number is handed to scheduling in the intent, which loads the name from
        // it.
        assertEquals("991212-01-2345", scheduling.getIntent().getStringExtra("ICNumber"));
        waitFor(() -> text(scheduling, R.id.tvUserName).equals("Chen Wei"));
        // No shift or branch is chosen yet, so scheduling cannot be submitted.
        assertFalse(scheduling.findViewById(R.id.btnSubmit).isEnabled());
        select(scheduling, R.id.spShift, "Night");
        select(scheduling, R.id.spBranch, "Petaling Jaya");
        assertTrue(scheduling.findViewById(R.id.btnSubmit).isEnabled());
        click(scheduling, R.id.btnSubmit);
        waitFor(scheduling::isFinishing);

        // The server kept the recruit with the shift and branch chosen
        SchedulingActivity again = launch(SchedulingActivity.class);
        assertEquals("Chen Wei | Petaling Jaya | Night", employee(again, "991212-01-2345"));
    }

    /**
     * In a German locale a number formatted by locale reads 90,00, so the test checks that the
     * field shows 90.00 and the parsed PayRate stays 90.
     */
    @Test
    @Config(qualifiers = "de-rDE")
    public void theICCheckFillsAKnownUserAndShowsTheRemarksOfABlacklistedOne() {
        RecruitmentActivity recruitment = open(R.id.nav_recruitment, RecruitmentActivity.class);
        waitFor(() -> ((Spinner) recruitment.findViewById(R.id.spSuperior)).getCount() == 2);
        enterIC(recruitment, "950505-10-1234");
        waitFor(() -> text(recruitment, R.id.edtUserName).equals("Bob Lim"));
        // A German phone too shows and keeps the pay rate
        assertEquals("90.00", text(recruitment, R.id.edtPayRate));
        assertEquals(90, app().user.PayRate, 0);
        assertEquals("Daily", ((Spinner) recruitment.findViewById(R.id.spRateType)).getSelectedItem());

        enterIC(recruitment, "880808-08-8888");
        // The remarks dialog appears only after the check replies, hence the wait instead of
        // reading it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog remarks = ShadowDialog.getLatestDialog();
        assertEquals("Dismissed in 2024 for cash shortages. Not to be rehired.", ((TextView) remarks.findViewById(R.id.tvDescription)).getText().toString());
        // While a blacklisted IC number is entered, submit stays off even after another field is
        // edited.
        assertFalse(recruitment.findViewById(R.id.btnSubmit).isEnabled());
        type(recruitment, R.id.edtUserName, "Someone");
        assertFalse(recruitment.findViewById(R.id.btnSubmit).isEnabled());
        remarks.findViewById(R.id.ivOk).performClick();
        assertFalse(remarks.isShowing());
    }

    @Test
    public void schedulingPicksAnEmployeeAndNeedsAShiftAndABranch() {
        SchedulingActivity scheduling = open(R.id.nav_scheduling, SchedulingActivity.class);
        // Bob Lim starts at Petaling Jaya on the Evening shift; clicking his row selects him, so
        // the spinners open on those values and submit is on.
        assertEquals("Bob Lim | Petaling Jaya | Evening", employee(scheduling, "950505-10-1234"));
        waitFor(() -> text(scheduling, R.id.tvUserName).equals("Bob Lim"));
        assertEquals("Evening", ((Spinner) scheduling.findViewById(R.id.spShift)).getSelectedItem());
        assertEquals("Petaling Jaya", ((Spinner) scheduling.findViewById(R.id.spBranch)).getSelectedItem());
        assertTrue(scheduling.findViewById(R.id.btnSubmit).isEnabled());

        // A blank branch disables submit again, which shows both a shift and a branch are
        // required.
        select(scheduling, R.id.spBranch, "");
        assertFalse(scheduling.findViewById(R.id.btnSubmit).isEnabled());
        select(scheduling, R.id.spBranch, "Kuala Lumpur Central");
        select(scheduling, R.id.spShift, "Morning");
        click(scheduling, R.id.btnSubmit);
        waitFor(scheduling::isFinishing);
        assertEquals("Bob Lim | Kuala Lumpur Central | Morning", employee(launch(SchedulingActivity.class), "950505-10-1234"));

        SchedulingActivity skipped = launch(SchedulingActivity.class);
        // Skip finishes the screen at once, so no wait is needed before the check.
        click(skipped, R.id.btnSkip);
        assertTrue(skipped.isFinishing());
    }
}
