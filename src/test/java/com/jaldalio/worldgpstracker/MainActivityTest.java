/*
 * Robolectric tests of MainActivity, reached through a real login against a TrackingService. The
 * service holds one user with two vehicles, AA-1 and BB-2, one fix line each, plus two address
 * rows. The map is the GoogleMap of stubs/gms, which records the markers, camera and listeners so
 * tests can read them directly. Each test logs in, opens the screen from the started intent and
 * waits for the markers to appear. Afterwards the activity's loadStatusTimer is cancelled and the
 * service stopped, so no timer task outlives the test.
 */
package com.jaldalio.worldgpstracker;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The centre of both vehicles' first fixes. */
    static final double ALL_LAT = (13.757 + 13.8) / 2, ALL_LNG = (100.502 + 100.6) / 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    HttpServer service;
    /**
     * This is the service's data file. Tests append to it, and the service reads it again on every
     * request.
     */
    Path data;
    /**
     * open sets this, and so does leavingTheMapStopsPolling, so that stop can cancel the timer. It
     * stays null when a test never opens the map.
     */
    MainActivity main;
    /**
     * The getMapAsync callback fills this in. The stub calls back inside getMapAsync, so it is
     * already set when open returns.
     */
    GoogleMap map;

    @Before
    public void serve() throws Exception {
        data = folder.newFile().toPath();
        // The password contains &, a space and +, all of which must survive the app's posted form,
        // since the service matches the parsed value exactly. Fix lines read fix|object
        // id|time|lat|lng|speed|oil. Address rows read address|lat|lng followed by the house
        // number, name, road, tambon, amphur and province.
        service = AppHost.serve(data, "user|demo|de&mo 12+34|Demo", "object|demo|1|AA-1", "object|demo|2|BB-2",
                "fix|1|2026-12-15 08:00:00|13.757|100.502|38|74",
                "fix|2|2026-12-15 08:00:00|13.8|100.6|0|51",
                "address|13.7563|100.5018|1|Palace|Na Phra Lan|Phra Borom|Phra Nakhon|Bangkok",
                "address|13.8199|100.5601|2|Chatuchak|Phahonyothin|Chatuchak|Chatuchak|Bangkok");
        // Granted by default. mapOpensWithoutTheLocationLayerWhenLocationIsNotGranted denies it
        // again.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stop() {
        if (main != null) {
            // Cancelling the timer keeps its thread from running tasks after the server is gone.
            main.loadStatusTimer.cancel();
        }
        service.stop(0);
    }

    /** Logs in as the app does, then opens the map screen from the login screen. */
    static LoginActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppHost.logIn(login, "demo", "de&mo 12+34", false);
        // A finishing login means its start of MainActivity is recorded. The intent stays queued
        // for open to take.
        assertTrue(AppHost.waitFor(15000, login::isFinishing));
        return login;
    }

    void open(LoginActivity login) {
        // open takes the queued intent. MapFragment hands the same GoogleMap to every caller, so
        // the map captured here is the one the activity draws on.
        main = AppHost.open(login, MainActivity.class);
        ((MapFragment) main.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map = googleMap);
    }

    void openWithMarkers() {
        open(logIn());
        // Two markers mean the first load has been handled, and waitFor idles the looper
        // meanwhile.
        assertTrue(AppHost.waitFor(15000, () -> map.markers.size() == 2));
    }

    boolean centredOn(double lat, double lng) {
        LatLng target = map.getCameraPosition().target;
        // The comparison allows 1e-9 degrees, because halving sums of coordinates leaves rounding
        // error.
        return Math.abs(target.latitude - lat) < 1e-9 && Math.abs(target.longitude - lng) < 1e-9;
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void spinnerListsAllThenEachVehicle() {
        openWithMarkers();
        Spinner spinner = main.findViewById(R.id.spinner);
        // There are three entries: the "all" item first, then the vehicles in the order the
        // service lists them.
        assertEquals(3, spinner.getCount());
        assertEquals("ทั้งหมด", spinner.getItemAtPosition(0));
        assertEquals("AA-1", spinner.getItemAtPosition(1));
        assertEquals("BB-2", spinner.getItemAtPosition(2));
    }

    @Test
    public void eachVehicleGetsOneMarkerThatFollowsItsFixes() throws Exception {
        openWithMarkers();
        Marker first = map.markers.get(0), second = map.markers.get(1);
        assertEquals("AA-1", first.getTitle());
        assertEquals("BB-2", second.getTitle());
        // The stub's BitmapDescriptor exposes the resource id, which is what makes this check
        // possible.
        assertEquals(R.drawable.ic_pin_gps, second.icon.resourceId);
        assertEquals(13.8, second.getPosition().latitude, 1e-9);
        assertEquals(100.6, second.getPosition().longitude, 1e-9);
        // With no vehicle picked, the camera fits both markers. The bounds run 13.757 to 13.8 and
        // 100.502 to 100.6, so the centre is 13.7785, 100.551, which is ALL_LAT and ALL_LNG.
        assertTrue(centredOn(ALL_LAT, ALL_LNG));
        // The panel shows the first vehicle, AA-1, with the speed 38 and oil 74 from its fix line.
        assertEquals("AA-1", text(R.id.textName));
        assertEquals("38", text(R.id.textSpeed));
        assertEquals("74", text(R.id.textGas));

        // Object 2 now has a fix at 08:10 alongside the one at 08:00. The service keeps the fix
        // with the greatest time string, so the new one becomes the latest and the next poll moves
        // BB-2.
        Files.write(data, "fix|2|2026-12-15 08:10:00|13.9|100.7|55|50\n".getBytes(), StandardOpenOption.APPEND);
        // This reads the marker captured earlier, so it passes only if that marker is moved rather
        // than replaced.
        assertTrue(AppHost.waitFor(15000, () -> second.getPosition().latitude == 13.9));
        assertEquals(100.7, second.getPosition().longitude, 1e-9);
        assertEquals(2, map.markers.size());
    }

    @Test
    public void selectedVehicleShowsItsNearestAddress() {
        openWithMarkers();
        assertTrue(AppHost.waitFor(15000, () -> !text(R.id.textAddress).isEmpty()));
        // The first address row is the one nearest AA-1's fix. Its offsets of 0.0007 degrees of
        // latitude and 0.0002 of longitude give about 80.78 m of great-circle distance, shown to
        // two decimals.
        assertEquals("1 Palace Na Phra Lan Phra Borom Phra Nakhon Bangkok (ระยะห่าง 80.78 เมตร)", text(R.id.textAddress));
    }

    @Test
    public void choosingAVehicleCentresOnItAndChoosingAllFitsAll() {
        openWithMarkers();
        Spinner spinner = main.findViewById(R.id.spinner);
        // Position 2 is BB-2, so the map centres on its fix and opens its info window.
        spinner.setSelection(2);
        assertTrue(AppHost.waitFor(2000, () -> map.markers.get(1).infoWindowShown));
        assertTrue(centredOn(13.8, 100.6));

        // Position 0, the "all" item, fits every marker again.
        spinner.setSelection(0);
        assertTrue(AppHost.waitFor(2000, () -> centredOn(ALL_LAT, ALL_LNG)));
    }

    @Test
    public void tappingAMarkerSelectsItsVehicle() {
        openWithMarkers();
        // This calls the listener the activity set, as a tap would. The spinner then moves to
        // position 2, BB-2.
        map.onMarkerClickListener.onMarkerClick(map.markers.get(1));
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
        assertTrue(AppHost.waitFor(2000, () -> centredOn(13.8, 100.6)));
    }

    @Test
    public void viewAllFitsEveryMarker() {
        openWithMarkers();
        // The camera is moved elsewhere first, so the check shows that the button moved it back.
        map.moveCamera(new CameraPosition(new LatLng(0, 0), 5));
        main.findViewById(R.id.btnViewAll).performClick();
        // No wait is needed, because the stub's camera changes within the click.
        assertTrue(centredOn(ALL_LAT, ALL_LNG));
    }

    @Test
    public void logoutAsksThenStopsPollingAndOpensLogin() {
        openWithMarkers();
        main.findViewById(R.id.btnLogout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer must close the dialog and leave the activity running.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppHost.waitFor(1000, () -> !confirm.isShowing()));
        assertFalse(main.isFinishing());
        // Timer.schedule throws IllegalStateException once the timer is cancelled, so this shows
        // polling is still on.
        main.loadStatusTimer.schedule(noop(), 60000);

        main.findViewById(R.id.btnLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive answer must start LoginActivity, finish this screen and cancel the timer,
        // which the schedule call below then proves by throwing.
        assertEquals(LoginActivity.class.getName(), AppHost.started(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertThrows(IllegalStateException.class, () -> main.loadStatusTimer.schedule(noop(), 60000));
    }

    @Test
    public void leavingTheMapStopsPolling() {
        // The activity is built from the started intent directly, not through open, so that its
        // controller is kept for the lifecycle calls.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, AppHost.started(logIn())).setup();
        main = controller.get();
        // This takes the activity through pause, stop and destroy, as leaving the screen does.
        controller.pause().stop().destroy();
        assertThrows(IllegalStateException.class, () -> main.loadStatusTimer.schedule(noop(), 60000));
    }

    static TimerTask noop() {
        // A task that does nothing, used only to test whether the timer still accepts work. It is
        // scheduled 60 s ahead, so it never runs during a test.
        return new TimerTask() {
            public void run() {
            }
        };
    }

    @Test
    public void mapIsSetUpWithTheLocationLayerAndClient() {
        open(logIn());
        // The activity must have asked for a normal map and the location layer, and it must have
        // built and connected a client. The stub client connects at once.
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        assertTrue(map.myLocationEnabled);
        assertTrue(main.googleApiClient.connected);
        // The activity itself is the marker click listener.
        assertSame(main, map.onMarkerClickListener);
    }

    @Test
    public void mapOpensWithoutTheLocationLayerWhenLocationIsNotGranted() {
        // With the permission denied, the activity must not turn on the location layer, which the
        // stub map would refuse with SecurityException, and must build no client.
        shadowOf(AppHost.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(logIn());
        assertFalse(map.myLocationEnabled);
        assertNull(main.googleApiClient);
    }

    @Test
    public void serviceDownLeavesTheScreenUpWithNoMarker() {
        LoginActivity login = logIn();
        // The service is repointed after login but before open, so only the map screen's requests
        // fail.
        AppHost.pointAt("http://127.0.0.1:1/");
        open(login);
        // With no event to wait for, this idles the looper for a fixed 2 s and ignores the result.
        AppHost.waitFor(2000, () -> false);
        assertTrue(map.markers.isEmpty());
        // Only the "all" item is left when no vehicle list came.
        assertEquals(1, ((Spinner) main.findViewById(R.id.spinner)).getCount());
        assertFalse(main.isFinishing());
    }
}
