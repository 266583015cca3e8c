/*
 * Tests the login screens against Host's server: password login, empty fields and a wrong
 * password, remember-me with automatic login at the next start and logout clearing it, and face
 * login for a known and an unknown user. The checks look at toasts, started activities,
 * MyApplication fields and the default shared preferences.
 */
package com.soldeno.unifyhrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends Host {

    private static SharedPreferences preferences() {
        // The default preferences, where remember-me keeps LoginName and Password.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void passwordLoginOpensTheMainScreenWithNameAndPhoto() {
        MainActivity main = login("alice", "alice123");

        assertEquals("Hello, Alice Tan", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        assertNotNull(app().image);
        // The image view must show the same Bitmap object that is stored in MyApplication.image.
        assertEquals(app().image, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.ivImage)).getDrawable()).getBitmap());
        assertEquals("alice123", app().password);
        // alice has four schedule items on the test server.
        assertEquals(4, app().schedule.size());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordToastAndStay() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.btnLogin);
        assertEquals("Please enter User ID.", waitForToast());
        type(login, R.id.edtUserID, "alice");
        click(login, R.id.btnLogin);
        assertEquals("Please enter Password.", waitForToast());

        type(login, R.id.edtPassword, "wrong");
        click(login, R.id.btnLogin);
        // The earlier "Please enter Password." toast is still the latest, so the test waits for
        // the server's reply, which starts with "9 ".
        waitFor(() -> waitForToast().startsWith("9 "));
        assertEquals("9 Invalid login name or password.", waitForToast());
        // A rejected login starts nothing, and the login screen stays open.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // A server that cannot be reached: its error is toasted
        server.stop();
        // With the server stopped, the networking error's message is toasted and starts with
        // "Connection failed".
        click(login, R.id.btnLogin);
        waitFor(() -> waitForToast().startsWith("Connection failed"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberMeLogsInAtTheNextStartAndLogoutForgets() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUserID, "bob");
        type(login, R.id.edtPassword, "bob123");
        click(login, R.id.swRememberMe);
        click(login, R.id.btnLogin);
        MainActivity main = follow(login, MainActivity.class);
        // With the switch on, the login name is saved.
        assertEquals("bob", preferences().getString("LoginName", ""));

        // The next start logs in by itself
        MainActivity again = follow(launch(LoginActivity.class), MainActivity.class);
        assertEquals("Hello, Bob Lim", ((TextView) again.findViewById(R.id.tvUserName)).getText().toString());

        NavigationView nav = again.findViewById(R.id.nav_view);
        again.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        // The default "x" tells a missing key apart from one cleared to "".
        assertEquals("", preferences().getString("Password", "x"));
        LoginActivity after = follow(again, LoginActivity.class);
        assertEquals("", ((EditText) after.findViewById(R.id.edtUserID)).getText().toString());
        assertTrue(again.isFinishing());

        // Without the switch nothing is kept
        login("bob", "bob123");
        // Getting "" rather than the default "x" shows the key was written empty, not left out.
        assertEquals("", preferences().getString("LoginName", "x"));
    }

    @Test
    public void faceLoginTakesAPhotoThatCanBeViewedAndLogsIn() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        EditText userId = login.findViewById(R.id.edtUserID);
        // Face login starts disabled while the ID is empty. Keys are then sent one by one, as a
        // user would type them.
        assertFalse(login.findViewById(R.id.btnFaceRecognition).isEnabled());
        userId.requestFocus();
        for (int code : new int[]{KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_B}) {
            userId.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            userId.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        assertEquals("bob", userId.getText().toString());
        assertTrue(login.findViewById(R.id.btnFaceRecognition).isEnabled());
        click(login, R.id.btnFaceRecognition);
        // LoginActivity finishes itself when it hands over to face login.
        assertTrue(login.isFinishing());

        FaceLoginActivity face = follow(login, FaceLoginActivity.class);
        assertEquals("bob", ((TextView) face.findViewById(R.id.tvLoginName)).getText().toString());
        assertFalse(face.findViewById(R.id.btnSubmit).isEnabled());
        click(face, R.id.ivCamera);
        // Answers the capture request that the ivCamera tap started.
        takePhoto(face, 1);
        assertFalse(app().cameraPic.isEmpty());
        assertTrue(face.findViewById(R.id.btnSubmit).isEnabled());

        click(face, R.id.ivPhoto);
        PictureActivity picture = follow(face, PictureActivity.class);
        assertNotNull(((BitmapDrawable) ((ImageView) picture.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap());

        click(face, R.id.btnSubmit);
        MainActivity main = follow(face, MainActivity.class);
        assertEquals("Hello, Bob Lim", ((TextView) main.findViewById(R.id.tvUserName)).getText().toString());
        // The password stored after a face login is the one the server's reply carried.
        assertEquals("bob123", app().password);
    }

    @Test
    public void faceLoginOfAnUnknownUserToastsAndReturnsToLogin() throws Exception {
        // Started directly with the extra LoginActivity would pass, here a name the server does
        // not know.
        FaceLoginActivity face = launch(FaceLoginActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), FaceLoginActivity.class).putExtra("LoginName", "nobody"));
        click(face, R.id.ivCamera);
        takePhoto(face, 1);
        click(face, R.id.btnSubmit);
        follow(face, LoginActivity.class);
        assertEquals("9 - Unknown user nobody.", waitForToast());
        // The unknown-user reply leaves through backToLogin, which starts LoginActivity and
        // finishes this screen.
        assertTrue(face.isFinishing());
    }
}
