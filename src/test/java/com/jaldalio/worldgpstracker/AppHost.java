/*
 * Helpers that every Robolectric test here shares. They point the app's MainApplication at a local
 * TrackingService, fill in and submit the login form, and follow activity starts. Robolectric
 * records each startActivity call without launching anything, so started takes the recorded intent
 * and open builds the named activity from it; start uses this to go from TitleActivity to
 * LoginActivity. Robolectric runs main-looper work only when asked. A test must therefore go
 * through waitFor, or started, before it checks anything that the app posts to that looper.
 */
package com.jaldalio.worldgpstracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.TrackingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host's part, under Robolectric: starts activities as Android does, against the stand-in service of stubs/. */
class AppHost {
    /**
     * Robolectric builds a new application for each test, so settings written through this
     * instance last for one test only. The cast holds only while the manifest names
     * MainApplication.
     */
    static MainApplication app() {
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Points the app's settings at a service base URL of this machine, as http://127.0.0.1:port/. */
    static void pointAt(String base) {
        // Both URLs hang off the one base, so base must end with a slash. A base on port 1 turns
        // into a service URL on port 1 that also ends in service/.
        app().siteUrl = base + "service/";
        app().geoUrl = base + "GEO/";
    }

    /** Starts the stand-in service on a free port with these data lines, and points the app at it. */
    static HttpServer serve(Path data, String... lines) throws IOException {
        // Files.write replaces the file with these lines, each ending in a line separator. The
        // service reads the file again on every request, so a test can append rows later.
        Files.write(data, Arrays.asList(lines));
        // Port 0 lets the system pick a free port, which the next line reads back to build the
        // base URL.
        HttpServer service = TrackingService.start(0, data);
        pointAt("http://127.0.0.1:" + service.getAddress().getPort() + "/");
        return service;
    }

    /** Runs the main looper until done holds, for at most the given time. */
    static boolean waitFor(long millis, BooleanSupplier done) {
        // The deadline is checked before each round, so a millis of 0 or less returns false
        // without idling at all.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            // Idling runs the tasks already posted to the main looper, so done is only tested
            // after they have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms pause gives work on other threads time to move on between idles, such
                // as the service's HTTP handler.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being lost.
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Waits for the next activity that from starts, and takes its intent. */
    static Intent started(Activity from) {
        // Peeking leaves the intent queued until the wait succeeds. If no start is recorded within
        // 15 s, the test fails.
        assertTrue("no activity started", waitFor(15000, () -> shadowOf(from).peekNextStartedActivity() != null));
        // This removes the intent from the queue, so a second call waits for a later start.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the activity that from started, as Android does. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = started(from);
        // This fails if the recorded intent names some other activity. An intent with no component
        // would throw here instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, with this intent returned by
        // getIntent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Launches the launcher activity and goes on with it to the login screen. */
    static LoginActivity start() {
        // TitleActivity is set up the same way, and open then follows the activity that it starts
        // itself.
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        return open(title, LoginActivity.class);
    }

    /**
     * Only the form is driven here. Callers wait for the outcome with started or waitFor.
     */
    static void logIn(LoginActivity login, String username, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.editTextUserID)).setText(username);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBoxRemember)).setChecked(remember);
        ((Button) login.findViewById(R.id.buttonLogin)).performClick();
    }
}
