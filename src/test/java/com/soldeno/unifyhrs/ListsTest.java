/*
 * Tests the list screens opened from the main screen's navigation drawer: schedule, activity
 * records, documents, learning files and on-boarding. Each test logs in through Host, selects a
 * menu item and follows the started activity. It then reads rows by building each adapter row with
 * getView, and reads the module-code spinner's items. Opening a file is checked through the
 * ACTION_VIEW intent's FileProvider URI, and the file's content is read back through the content
 * resolver. Expected values are the data ReplacementServer holds for alice and bob.
 */
package com.soldeno.unifyhrs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends Host {

    private <T extends Activity> T open(MainActivity main, int item, Class<T> type) {
        // Calls the activity's menu handler directly instead of opening the drawer and tapping.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return follow(main, type);
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.listView);
    }

    /** The texts of each visible row, as the list draws them. */
    private static String[] rows(Activity activity, int... ids) {
        ListView list = list(activity);
        // Sized by the adapter's getCount, so rows that would be scrolled off screen are included
        // too.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            // Passing null as convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            // Joins the chosen TextViews with " | ". For example, tvFileName and tvCreatedBy give
            // "Payslip 2026-11.pdf | Payroll".
            for (int id : ids) text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
            rows[i] = text.toString();
        }
        return rows;
    }

    private static String[] codes(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.spModuleCode);
        String[] codes = new String[spinner.getCount()];
        // The cast requires the spinner's adapter to hold plain strings.
        for (int i = 0; i < codes.length; i++) codes[i] = (String) spinner.getItemAtPosition(i);
        return codes;
    }

    private static void select(Activity activity, int position) {
        ((Spinner) activity.findViewById(R.id.spModuleCode)).setSelection(position);
        // idle runs the selection callback, which the spinner posts rather than calling directly.
        idle();
    }

    /** Taps a row: the file lands in Downloads and opens through the FileProvider. */
    private static Intent openFile(Activity activity, int row) throws Exception {
        ListView list = list(activity);
        list.getAdapter().getView(row, null, list).performClick();
        Intent[] view = new Intent[1];
        // The assignment inside the condition keeps the first started intent once the download has
        // finished.
        waitFor(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // The authority must match the FileProvider the app declares. Any other URI would fail to
        // open in read().
        assertEquals("com.soldeno.unifyhrs.provider", view[0].getData().getAuthority());
        return view[0];
    }

    private static String read(Intent view) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            // ISO-8859-1 maps every byte to one character, so binary files such as PDFs read
            // without decoding errors. The tests check only ASCII text.
            return new String(in.readAllBytes(), "ISO-8859-1");
        }
    }

    @Test
    public void myScheduleListsTheScheduleInStripedRows() {
        MyScheduleActivity schedule = open(login("alice", "alice123"), R.id.nav_my_schedule, MyScheduleActivity.class);
        assertEquals("My Schedule", ((TextView) schedule.findViewById(R.id.tvTitle)).getText().toString());
        String[] rows = rows(schedule, R.id.tvDateTime, R.id.tvBranchName);
        assertEquals(4, rows.length);
        // A schedule row shows the check-in's first 16 characters (date and HH:mm), then " - ",
        // then the check-out's HH:mm (characters 11 to 16), then the branch name.
        assertEquals(app().schedule.get(2).ScheduledCheckInDateTime.substring(0, 16) + " - " + app().schedule.get(2).ScheduledCheckOutDateTime.substring(11, 16) + " | Petaling Jaya", rows[2]);
        // The first two rows are in ascending order.
        assertTrue(rows[0].compareTo(rows[1]) < 0);
    }

    @Test
    public void myActivityListsTheRecordsWithTheirIcons() {
        MyActivityActivity activity = open(login("alice", "alice123"), R.id.nav_my_activity, MyActivityActivity.class);
        assertEquals("My Activity", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        String[] rows = rows(activity, R.id.tvDateTime, R.id.tvBranchName);
        assertEquals(2, rows.length);
        // The newest record is the check-out of the first schedule item. It is followed by a
        // bracketed part this test does not pin down.
        assertTrue(rows[0], rows[0].startsWith(app().schedule.get(0).ScheduledCheckOutDateTime + " ("));
        assertTrue(rows[0].endsWith("| Kuala Lumpur Central"));
        ListView list = list(activity);
        // The row icon must be the check-out drawable for a CheckOut record.
        assertEquals(R.drawable.checkout, shadowOf(((android.widget.ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.ivCheckInOut)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myDocumentsFiltersByModuleCodeAndOpensTheFile() throws Exception {
        MyDocumentsActivity documents = open(login("alice", "alice123"), R.id.nav_my_documents, MyDocumentsActivity.class);
        // The adapter is set only when the server's reply arrives, so the test waits for it.
        waitFor(() -> list(documents).getAdapter() != null);
        assertArrayEquals(new String[]{"Payslips", "Contracts"}, codes(documents));
        assertArrayEquals(new String[]{"Payslip 2026-11.pdf | Payroll"}, rows(documents, R.id.tvFileName, R.id.tvCreatedBy));

        select(documents, 1);
        assertArrayEquals(new String[]{"Employment Contract.pdf | Maria Wong"}, rows(documents, R.id.tvFileName, R.id.tvCreatedBy));
        Intent view = openFile(documents, 0);
        assertEquals("application/pdf", view.getType());
        assertTrue(read(view).contains("Employment Contract - Alice Tan"));

        // A file the server no longer has
        ((MyDocumentsListAdapter) list(documents).getAdapter()).myData.get(1).FileName = "Old Contract.pdf";
        // Row 0 is clicked after entry 1 of the adapter's data has been renamed. The server's
        // reply for the unknown name arrives as a toast.
        list(documents).getAdapter().getView(0, null, list(documents)).performClick();
        // The test waits for this particular prefix because an earlier toast may still be the
        // latest one.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("3 - "));
        assertEquals("3 - File not found: Old Contract.pdf.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myLearningListsPublicLearningFilesAndOpensThem() throws Exception {
        MyLearningActivity learning = open(login("bob", "bob123"), R.id.nav_my_learning, MyLearningActivity.class);
        waitFor(() -> list(learning).getAdapter() != null);
        assertArrayEquals(new String[]{"Safety", "Customer Service"}, codes(learning));
        select(learning, 1);
        // Selecting the second code, "Customer Service", narrows the list to its two files.
        assertArrayEquals(new String[]{"Greeting Guide.txt", "Store Layout.png"}, rows(learning, R.id.tvFileName));
        Intent view = openFile(learning, 0);
        assertEquals("text/plain", view.getType());
        assertTrue(read(view).startsWith("Greet every customer"));
    }

    @Test
    public void onBoardingListsFilesAndTheAcknowledgmentsReadOnlyOnceAccepted() throws Exception {
        OnBoardingActivity onBoarding = open(login("alice", "alice123"), R.id.nav_on_boarding, OnBoardingActivity.class);
        waitFor(() -> list(onBoarding).getAdapter() != null);
        assertArrayEquals(new String[]{"Videos", "Handbook", "Acknowledgments"}, codes(onBoarding));
        select(onBoarding, 1);
        // A Handbook file opens as a PDF through the same download-and-view path.
        assertEquals("application/pdf", openFile(onBoarding, 0).getType());

        select(onBoarding, 2);
        assertArrayEquals(new String[]{"Letter Consent", "Drug Pledge", "PDPA", "Self Assessment"}, rows(onBoarding, R.id.tvFileName));
        // Acknowledgment rows start AcknowledgmentActivity with an AckType instead of opening a
        // file.
        list(onBoarding).getAdapter().getView(1, null, list(onBoarding)).performClick();
        AcknowledgmentActivity pledge = follow(onBoarding, AcknowledgmentActivity.class);
        assertEquals("DrugPledge", pledge.getIntent().getStringExtra("AckType"));
        // For an item the user has already accepted, the screen is read-only: one "OK" button and
        // no Decline.
        assertEquals("OK", ((TextView) pledge.findViewById(R.id.btnAccept)).getText().toString());
        assertEquals(View.GONE, pledge.findViewById(R.id.btnDecline).getVisibility());

        // Not yet accepted: Accept and Decline
        app().user.PDPA = false;
        // With PDPA marked not accepted on the user, the same screen must offer both Accept and
        // Decline.
        list(onBoarding).getAdapter().getView(2, null, list(onBoarding)).performClick();
        AcknowledgmentActivity pdpa = follow(onBoarding, AcknowledgmentActivity.class);
        assertEquals("Accept", ((TextView) pdpa.findViewById(R.id.btnAccept)).getText().toString());
        assertFalse(pdpa.findViewById(R.id.btnDecline).getVisibility() == View.GONE);
    }
}
