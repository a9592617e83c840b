/*
 * Robolectric tests of LoginActivity against a TrackingService holding one user, demo, whose
 * password is demo1234. Each test gets its own data file and server port, and the server is
 * stopped afterwards. The tests check three things: a good login opens MainActivity and saves the
 * profile; each kind of failure shows an error dialog and stays on the screen; and the remember
 * box decides whether the next start fills in the form.
 */
package com.jaldalio.worldgpstracker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer service;

    @Before
    public void serve() throws Exception {
        // The row reads user|name|password|display name.
        service = AppHost.serve(folder.newFile().toPath(), "user|demo|demo1234|Demo");
    }

    @After
    public void stop() {
        // stop(0) closes at once, without waiting for exchanges that are still open.
        service.stop(0);
    }

    @Test
    public void loginKeepsTheProfileAndOpensTheMap() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.logIn(login, "demo", "demo1234", false);
        // The dialog is read straight after the click, before any idle, so it is the progress
        // dialog that the click opened.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.title_data_checking), shadowOf(progress).getMessage());

        // The wait inside started idles the looper, which lets the login reply be handled before
        // the dialog and finishing checks below.
        assertEquals(MainActivity.class.getName(), AppHost.started(login).getComponent().getClassName());
        assertFalse(progress.isShowing());
        assertTrue(login.isFinishing());
        // juserProfile holds the fields of the login reply, and user_username is one of the keys
        // the service sends.
        assertEquals("demo", AppHost.app().juserProfile.getString("user_username"));
        SharedPreferences profile = AppHost.app().getSharedPreferences("PROFILE", 0);
        assertEquals("demo", profile.getString("USERNAME", null));
        // With remember off, no password may be stored. rememberMeFillsTheNextStart covers the
        // remembered case.
        assertNull(profile.getString("PASSWORD", null));
        assertEquals("NO", profile.getString("REMEMBER", null));
    }

    @Test
    public void failedLoginShowsTheErrorAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password: the dialog shows the service's reply message unchanged.
        assertLoginFails(login, "demo", "wrong", "ไม่พบผู้ใช้หรือรหัสผ่านผิด");
        // An empty password: the message is the one the service sends when a field is empty.
        assertLoginFails(login, "demo", "", "กรุณากรอกชื่อผู้ใช้และรหัสผ่าน");
        // Nothing answers on port 1, so the connection fails and the app's own login-failed text
        // is expected instead of a service message.
        AppHost.pointAt("http://127.0.0.1:1/");
        assertLoginFails(login, "demo", "demo1234", login.getString(R.string.title_dialog_loginfail));
    }

    static void assertLoginFails(LoginActivity login, String username, String password, String message) {
        AppHost.logIn(login, username, password, false);
        // ProgressDialog extends AlertDialog, so the latest alert stays the progress dialog until
        // the error replaces it. The result is not asserted, because the checks below fail anyway
        // if no error came.
        AppHost.waitFor(15000, () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.title_dialog_error), shadowOf(error).getTitle());
        assertEquals(message, shadowOf(error).getMessage());
        // The positive button must dismiss the dialog, and the wait idles the looper so the
        // dismissal is processed.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(1000, () -> !error.isShowing()));
        // getNextStartedActivity also empties the queue, so any start recorded by a later attempt
        // is caught too.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Clearing the recorded dialogs matters here. Without it, the next call's wait would pass
        // at once on this old error dialog.
        ShadowAlertDialog.reset();
    }

    @Test
    public void rememberMeFillsTheNextStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With remember on, the password is saved alongside the user name.
        AppHost.logIn(login, "demo", "demo1234", true);
        // The started call also idles until the app has handled the reply and moved on.
        AppHost.started(login);

        // A new run from TitleActivity reads the saved profile, so the form comes back filled in
        // and the box ticked.
        login = AppHost.start();
        assertFields(login, "demo", "demo1234", true);

        // Logging in again with remember off must remove the stored password, not just leave it in
        // place.
        AppHost.logIn(login, "demo", "demo1234", false);
        AppHost.started(login);
        assertFalse(AppHost.app().getSharedPreferences("PROFILE", 0).contains("PASSWORD"));
        // After that, a new start shows an empty form with the box cleared.
        assertFields(AppHost.start(), "", "", false);
    }

    static void assertFields(LoginActivity login, String username, String password, boolean remember) {
        assertEquals(username, ((EditText) login.findViewById(R.id.editTextUserID)).getText().toString());
        assertEquals(password, ((EditText) login.findViewById(R.id.editTextPassword)).getText().toString());
        assertEquals(remember, ((CheckBox) login.findViewById(R.id.checkBoxRemember)).isChecked());
    }
}
