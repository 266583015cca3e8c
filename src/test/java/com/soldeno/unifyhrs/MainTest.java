/*
 * Tests the main screen and what it opens. They cover the GPS fix display, the current and next
 * schedule items, the server's status when there is no current item, waiting for a first fix and
 * dropping location listeners on destroy, the GPS-off alert, check-in through the photo dialog,
 * the chain of pending acknowledgments and the manager-only menu. The PostingWebView shadow
 * records form posts to a WebView, and fetch replays them over HTTP against the test server to
 * check the page.
 */
package com.soldeno.unifyhrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = MainTest.PostingWebView.class)
public class MainTest extends Host {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The date of the user's schedule item at this index, sorted as the app sorts it. */
    private static String day(int item) {
        // The first ten characters of the check-in value are its date.
        return app().schedule.get(item).ScheduledCheckInDateTime.substring(0, 10);
    }

    @Test
    public void statusShowsTheGpsFixAndTheCurrentAndNextScheduleAndOffersCheckIn() {
        MainActivity main = login("alice", "alice123");
        assertEquals("GPS: 3.139,101.6869", text(main, R.id.tvGPSCoordinates));
        // The controls appear only after the status reply has arrived.
        waitFor(() -> main.findViewById(R.id.llControls).getVisibility() == View.VISIBLE);

        assertTrue(text(main, R.id.tvSchedule).startsWith(day(1) + ", "));
        assertEquals("Kuala Lumpur Central", text(main, R.id.tvBranchName));
        assertTrue(text(main, R.id.tvNextSchedule).startsWith(day(2)));
        assertEquals("Petaling Jaya", text(main, R.id.tvNextBranchName));
        assertTrue(main.findViewById(R.id.btnCheckIn).isEnabled());
        assertFalse(main.findViewById(R.id.btnCheckOut).isEnabled());
        // The current item's id, 102 on the test server, is kept for the check-in.
        assertEquals(102, app().ScheduleItemID);
    }

    @Test
    public void withoutACurrentItemTheServersMessageShowsAndTheControlsHide() {
        MainActivity main = login("maria", "maria123");
        waitFor(() -> text(main, R.id.tvStatus).startsWith("1 - "));
        assertEquals("1 - No schedule at this time.", text(main, R.id.tvStatus));
        // Without a current item the controls are hidden, but the next item is still shown.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llControls).getVisibility());
        assertTrue(text(main, R.id.tvNextSchedule).startsWith(day(0)));
    }

    @Test
    public void beforeAFixItWaitsForOneAndOnceClosedItStopsTheGps() {
        // Removing the last known fix makes the app wait for a live update.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = login("alice", "alice123");
        waitFor(() -> text(main, R.id.tvStatus).equals("Acquiring location..."));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.1);
        fix.setLongitude(101.7);
        shadowOf(locationManager()).simulateLocation(fix);
        waitFor(() -> main.findViewById(R.id.llControls).getVisibility() == View.VISIBLE);

        destroy(main);
        // Destroying the activity must remove every location listener it registered.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    private static long timerThreads() {
        // Counts threads whose names start with "Timer-", the default names of java.util.Timer
        // threads, to see whether the dialog's timer has ended.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void gpsOffGivesTheAlertAndNoRestartsPolling() {
        setGps(false);
        MainActivity main = login("alice", "alice123");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With GPS off, the app asks about enabling it and keeps the controls hidden.
        assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(alert).getMessage().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.llControls).getVisibility());

        setGps(true);
        // The negative button closes the alert. Because GPS is back on, polling resumes and the
        // controls return.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> main.findViewById(R.id.llControls).getVisibility() == View.VISIBLE);
    }

    @Test
    public void checkInWithAPhotoThenTheNextPollOffersCheckOut() throws Exception {
        MainActivity main = login("alice", "alice123");
        waitFor(() -> main.findViewById(R.id.llControls).getVisibility() == View.VISIBLE);
        // Baseline taken before the dialog starts its own timer.
        long timers = timerThreads();
        main.findViewById(R.id.btnCheckIn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("CheckIn", ((TextView) dialog.findViewById(R.id.tvOperation)).getText().toString());
        assertEquals("Kuala Lumpur Central", ((TextView) dialog.findViewById(R.id.tvCheckInBranchName)).getText().toString());
        assertFalse(dialog.findViewById(R.id.btnSubmit).isEnabled());

        dialog.findViewById(R.id.ivCamera).performClick();
        // The capture request is started from the main activity, so the result is delivered there.
        takePhoto(main, 1);
        waitFor(() -> dialog.findViewById(R.id.btnSubmit).isEnabled());
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> timerThreads() == timers); // the dialog's clock stops with it
        // Three records: the two the server already had plus the new check-in, which comes first.
        assertEquals(3, app().myActivity.size());
        assertEquals("CheckIn", app().myActivity.get(0).Operation);
        assertEquals(102, app().myActivity.get(0).ScheduleItemID);

        // A later status poll switches the operation to CheckOut.
        waitFor(() -> main.findViewById(R.id.btnCheckOut).isEnabled());
        assertFalse(main.findViewById(R.id.btnCheckIn).isEnabled());
        assertEquals("CheckOut", app().operation);
    }

    /** Keeps the form that the app posts to a WebView, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        /**
         * Replaces the WebView's postUrl so the URL and body are recorded instead of dropped.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /** Loads the page as the WebView would: a GET, or a POST of the form when there is one. */
    private static String fetch(String url, byte[] form, StringBuilder type) throws Exception {
        // With a form, setting doOutput and writing the body makes the request a POST. Reading the
        // content type sends it.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form);
        }
        type.append(connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    public void eachOpenAcknowledgmentOpensInTurnAcceptRecordsItAndDeclineCloses() throws Exception {
        MainActivity main = login("bob", "bob123");
        AcknowledgmentActivity video = follow(main, AcknowledgmentActivity.class);
        assertEquals("CompanyVideo", video.getIntent().getStringExtra("AckType"));
        StringBuilder type = new StringBuilder();
        String url = shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl();
        // The video loads by plain URL with WebView=true, and the first fetch is a GET.
        assertTrue(url, url.contains("/App/GetFileData.aspx?") && url.contains("WebView=true"));
        // The body must be larger than 1000 characters and come back as video/mp4.
        assertTrue(fetch(url, null, type).length() > 1000);
        assertEquals("video/mp4", type.toString());

        click(video, R.id.btnAccept);
        // After Accept, the main activity starts the next pending acknowledgment, so the test
        // follows from main.
        AcknowledgmentActivity pledge = follow(main, AcknowledgmentActivity.class);
        assertTrue(video.isFinishing());
        assertEquals("DrugPledge", pledge.getIntent().getStringExtra("AckType"));
        // The credentials go in the posted form, not in the address
        PostingWebView page = Shadow.extract(pledge.findViewById(R.id.webView));
        // The URL must not carry the password, and the posted form must still produce the pledge
        // page.
        assertFalse(page.postedUrl, page.postedUrl.contains("Password"));
        assertTrue(fetch(page.postedUrl, page.postedData, new StringBuilder()).contains("Drug Pledge: I pledge"));

        click(pledge, R.id.btnAccept);
        AcknowledgmentActivity pdpa = follow(main, AcknowledgmentActivity.class);
        assertEquals("PDPA", pdpa.getIntent().getStringExtra("AckType"));
        click(pdpa, R.id.btnDecline);
        assertTrue(pdpa.isFinishing());
        // Decline finishes both the acknowledgment and the main screen.
        assertTrue(main.isFinishing());

        // The server kept both: the next login asks for PDPA first
        MainActivity again = login("bob", "bob123");
        // Logging in again starts at PDPA, the first acknowledgment still open for bob.
        assertEquals("PDPA", follow(again, AcknowledgmentActivity.class).getIntent().getStringExtra("AckType"));
    }

    @Test
    public void theManagerItemsShowForManagersOnly() {
        MainActivity staff = login("alice", "alice123");
        // alice, a staff user, does not see the manager group, while maria does.
        assertFalse(((NavigationView) staff.findViewById(R.id.nav_view)).getMenu().findItem(R.id.itmManager).isVisible());
        MainActivity manager = login("maria", "maria123");
        assertTrue(((NavigationView) manager.findViewById(R.id.nav_view)).getMenu().findItem(R.id.itmManager).isVisible());
    }
}
