/*
 * Runs the activity against local route and tracker servers started on free ports. It checks,
 * through the log, that the activity reports the account's devices and the fetched road. It also
 * checks that a wrong password logs no device.
 */
package com.app.rtt.location;

import static com.app.rtt.location.TrackerPathViewModelTest.await;
import static com.app.rtt.location.TrackerPathViewModelTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.OsrmServer;
import server.TrackerServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerPathActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 lets the system choose a free port. Both URL properties are set before any test
        // runs, because WebApi reads its property only once, when its single instance is built.
        System.setProperty("osrm.url", "http://localhost:" + OsrmServer.start(0).getAddress().getPort() + "/route/v1/driving/");
        System.setProperty("webapi.url", "http://localhost:" + TrackerServer.start(0).getAddress().getPort() + "/");
    }

    @Test
    public void startLogsTheAccountsDevicesAndTheRoad() throws Exception {
        // Only username and pass are given, so the other three keys map to null. The casts pick
        // the Parcelable overload of putExtra, matching getParcelableExtra in the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackerPathActivity.class)
                .putExtra("username", "anna").putExtra("pass", "anna-pass")
                .putExtra(TrackerPathViewModel.POINT_START, (Parcelable) new GeoPoint(55.75, 37.61))
                .putExtra(TrackerPathViewModel.POINT_STOP, (Parcelable) new GeoPoint(55.76, 37.62));
        // setup drives the activity through onCreate to the resumed state, so both loads have
        // begun when it returns.
        TrackerPathViewModel viewModel = Robolectric.buildActivity(TrackerPathActivity.class, intent).setup().get().viewModel;
        // await idles the main looper while it waits, so road values posted there reach the
        // logging observer. The 11 points are one leg of ten steps plus the end point.
        assertTrue(await(() -> logged("Tracker code = 1001 tracker type = GT06")
                && logged("Tracker code = 1002 tracker type = TK102") && logged("Road status = 0, points = 11")));
        assertEquals(Road.STATUS_OK, viewModel.getRoadData().getValue().mStatus);
    }

    @Test
    public void aWrongPassLogsNoDevice() throws Exception {
        // A fresh view model is used without the activity. With the wrong pass the tracker server
        // answers 401 with an empty body.
        new TrackerPathViewModel(RuntimeEnvironment.getApplication())
                .loadDevicesPosition(Map.of("username", "anna", "pass", "wrong"));
        // No log line is expected, so nothing can be awaited. The fixed sleep gives the request
        // time to finish before the looper is idled and the log is checked.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("Tracker code"));
    }
}
