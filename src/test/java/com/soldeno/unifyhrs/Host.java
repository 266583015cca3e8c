/*
 * Base for the Robolectric tests. It plays the host side: a local ReplacementServer, the phone's
 * GPS and camera, and the way activities are started. Before each test it starts the server,
 * points MyApplication.base_url at it, grants location and camera permissions, redirects the
 * public external folders, turns GPS on and supplies a fixed fix. Tests move between screens with
 * launch, follow, click and type, and every launched controller is recorded so that stopHost can
 * tear down those still alive before stopping the server. Server replies arrive on other threads,
 * so waitFor alternates sleeping with running the main looper until a condition holds.
 */
package com.soldeno.unifyhrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import com.soldeno.unifyhrs.server.ReplacementServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The host's part in the tests: the server, the phone's GPS and camera, and starting activities. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Host {

    protected ReplacementServer server;
    /**
     * Controllers in the order launch created them. destroy searches this list, and stopHost tears
     * its entries down in reverse.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startHost() throws Exception {
        server = ReplacementServer.start();
        app().base_url = server.baseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // Points the public directories, DCIM included, at the emulated external storage folder.
        // The app and takePhoto then resolve DCIM/Image.jpg to the same file.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test has new folders: FileProvider keeps the roots of the last one in a static field
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        setGps(true);
        // This fix becomes the last known location that MainTest expects to see shown as "GPS:
        // 3.139,101.6869".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(3.139);
        fix.setLongitude(101.6869);
        shadowOf(locationManager()).simulateLocation(fix);
    }

    @After
    public void stopHost() {
        // Reversing makes the most recently started activity go first, as a back stack unwinds.
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            // Skips activities that are already destroyed, whether through destroy() or by
            // themselves, so no controller is destroyed twice.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        server.stop();
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    protected static void setGps(boolean on) {
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible. idle then runs the
        // work those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Closes the activity as the phone does once it is finished. */
    protected void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Matches by identity. The controller stays in the list, and stopHost later finds it
            // destroyed and skips it.
            if (controller.get() == activity) controller.pause().stop().destroy();
        }
    }

    /** Starts the activity of this type that was asked for last, as the phone would. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every started-activity intent queued so far and keeps the last one for the
            // wanted class. Intents for other classes are dropped, so a later follow will not see
            // them.
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) found[0] = intent;
            }
            return found[0] != null;
        });
        // Launching from the found intent passes its extras, such as LoginName or AckType, to the
        // new activity.
        return launch(type, found[0]);
    }

    /** Runs the main looper until the condition holds: replies come from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds. On failure the latest toast is reported, since the app
        // reports most errors by toast.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            try {
                // The sleep gives the network threads time to deliver. The looper call then runs
                // main-thread tasks due within the next 20 ms.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // A final idle runs whatever the change that met the condition has posted.
        idle();
    }

    protected static void idle() {
        // Advances the main looper's clock by 100 ms and runs everything that falls due, delayed
        // posts included.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static String waitForToast() {
        // This returns as soon as any toast exists. An earlier toast in the same test meets the
        // condition at once, which is why callers wait for a specific prefix.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The camera: answers the capture request with a JPEG in DCIM/Image.jpg. */
    protected static void takePhoto(Activity activity, int requestCode) throws Exception {
        // Fails unless the next started activity is the capture request, for example when
        // something else was started first.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A 400×300 solid-colour image saved as a quality-90 JPEG at the path FaceLoginActivity
        // and MainActivity read.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "Image.jpg"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answers RESULT_OK with no data, as a camera given EXTRA_OUTPUT does, so the activity
        // reads the file instead.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * A missing id fails here with a clear assertion instead of a NullPointerException on the
     * click.
     */
    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Logs in through LoginActivity as a user would and returns the main screen. */
    protected MainActivity login(String user, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.edtUserID, user);
        type(login, R.id.edtPassword, password);
        click(login, R.id.btnLogin);
        // A rejected login never starts MainActivity, so this follow times out and reports the
        // latest toast.
        return follow(login, MainActivity.class);
    }
}
