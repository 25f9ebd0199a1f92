/*
 * Tests the tracker-path view model under Robolectric. It checks how checkPointMoved classifies a
 * moved start or stop against the current road. It checks how getOsmPath posts a fetched road,
 * keeps it for small moves, tries a refusing server three times and sets the path mode, and
 * reposts the last road without a network. Roads are set directly through postValue and delivered
 * by idling the main looper. The await and logged helpers are shared with the activity test.
 */
package com.app.rtt.location;

import static com.app.rtt.location.TrackerPathViewModel.PATH_NEED_RELOAD;
import static com.app.rtt.location.TrackerPathViewModel.PATH_NOT_CHANGED;
import static com.app.rtt.location.TrackerPathViewModel.POINT_MOVED;
import static com.app.rtt.location.TrackerPathViewModel.POINT_START;
import static com.app.rtt.location.TrackerPathViewModel.POINT_STOP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.util.GeoPoint;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.OsrmServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerPathViewModelTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with a new view
     * model and no road carries over.
     */
    private final TrackerPathViewModel viewModel =
            new TrackerPathViewModel(RuntimeEnvironment.getApplication());

    /** Idles the main looper until done, for ten seconds at most. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Idles the main looper every 20 ms until the condition holds or 10 000 ms pass. The final
        // check counts a condition met on the last idle.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    static boolean logged(String text) {
        // Matches any captured message under any tag, not only the view model's.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private void postRoad(int status, List<GeoPoint> points) {
        Road road = new Road();
        road.mStatus = status;
        road.mRouteHigh = new ArrayList<>(points);
        // postValue only schedules the change on the main looper, so the idle is needed before
        // getValue or checkPointMoved sees the new road.
        viewModel.getRoadData().postValue(road);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkPointMovedFollowsTheRoadAndTheMove() {
        GeoPoint start = new GeoPoint(55.75, 37.61);
        GeoPoint startNearby = new GeoPoint(55.7501, 37.61);  // about 11 m
        GeoPoint startMoved = new GeoPoint(55.7504, 37.61);   // about 44 m
        GeoPoint stop = new GeoPoint(55.76, 37.61);

        // With no previous point there is nothing to compare, so the path must load.
        assertEquals(PATH_NEED_RELOAD, viewModel.checkPointMoved(null, start, POINT_START));

        // A road whose status is not OK forces a reload even for an 11 m move.
        postRoad(Road.STATUS_TECHNICAL_ISSUE, List.of(start, stop));
        assertEquals(PATH_NEED_RELOAD, viewModel.checkPointMoved(start, startNearby, POINT_START));

        postRoad(Road.STATUS_OK, List.of());
        // With an OK road that has no points, an 11 m move leaves the path as it is, while a 44 m
        // move counts as a moved point.
        assertEquals(PATH_NOT_CHANGED, viewModel.checkPointMoved(start, startNearby, POINT_START));
        assertEquals(POINT_MOVED, viewModel.checkPointMoved(start, startMoved, POINT_START));

        // The start may stray as far as the second route point, the stop 100 m from the last one.
        postRoad(Road.STATUS_OK, List.of(start, new GeoPoint(55.755, 37.61), stop));
        // The second route point, at 55.755, lies 0.005° (about 556 m) north of the start, so a 44
        // m move is still only a moved point.
        assertEquals(POINT_MOVED, viewModel.checkPointMoved(start, startMoved, POINT_START));
        // 55.744 lies 0.006° (about 667 m) from the start, beyond the second route point's
        // distance, so the path reloads.
        assertEquals(PATH_NEED_RELOAD, viewModel.checkPointMoved(start, new GeoPoint(55.744, 37.61), POINT_START));
        // About 44 m from the stop, inside the 100 m limit.
        assertEquals(POINT_MOVED, viewModel.checkPointMoved(stop, new GeoPoint(55.7604, 37.61), POINT_STOP));
        // About 111 m from the stop, past the 100 m limit.
        assertEquals(PATH_NEED_RELOAD, viewModel.checkPointMoved(stop, new GeoPoint(55.761, 37.61), POINT_STOP));
    }

    @Test
    public void getOsmPathPostsTheRoadAndKeepsItForASmallMove() throws Exception {
        // The route manager reads this property on each request, so it must be set before
        // getOsmPath.
        System.setProperty("osrm.url", "http://localhost:" + OsrmServer.start(0).getAddress().getPort() + "/route/v1/driving/");
        GeoPoint start = new GeoPoint(55.75, 37.61);
        GeoPoint stop = new GeoPoint(55.76, 37.62);
        viewModel.getOsmPath(start, stop);
        assertTrue(await(() -> viewModel.getRoadData().getValue() != null));
        Road road = viewModel.getRoadData().getValue();
        assertEquals(Road.STATUS_OK, road.mStatus);
        // One leg cut into ten steps plus the final point gives 11 points. Step 0 is exactly the
        // start and the final point is exactly the stop, so plain equality holds.
        assertEquals(11, road.mRouteHigh.size());
        assertEquals(start, road.mRouteHigh.get(0));
        assertEquals(stop, road.mRouteHigh.get(10));

        // Each end moves about 11 m, so the view model logs that no reload is needed and keeps the
        // same Road object.
        viewModel.getOsmPath(new GeoPoint(55.7501, 37.61), new GeoPoint(55.7599, 37.62));
        assertTrue(await(() -> logged("OSM route reading is not required.")));
        // The extra idle delivers anything posted after the log line, so assertSame would catch a
        // replacement road.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(road, viewModel.getRoadData().getValue());
    }

    @Test
    public void threeFailedTriesSetPathModeAndPostTheFailedRoad() throws Exception {
        // Binding port 0 and closing the socket at once leaves a port with nothing listening.
        // Every connection is then refused, and the road manager returns a road with a
        // technical-issue status.
        try (ServerSocket unused = new ServerSocket(0)) {
            System.setProperty("osrm.url", "http://localhost:" + unused.getLocalPort() + "/route/v1/driving/");
        }
        viewModel.getOsmPath(new GeoPoint(55.75, 37.61), new GeoPoint(55.76, 37.62));
        assertTrue(await(() -> viewModel.getRoadData().getValue() != null));
        assertEquals(Road.STATUS_TECHNICAL_ISSUE, viewModel.getRoadData().getValue().mStatus);
        assertEquals(1, viewModel.getPathMode());
        // Counting the "Get road status" lines checks that exactly three tries were made.
        assertEquals(3, ShadowLog.getLogs().stream().filter(item -> item.msg.startsWith("Get road status")).count());
    }

    @Test
    public void withoutNetworkTheLastRoadIsPostedAgain() {
        // A known road is set first, so there is a last road to post again.
        postRoad(Road.STATUS_OK, List.of());
        List<Road> observed = new ArrayList<>();
        // The observer is added after that road, so it records only later posts.
        viewModel.getRoadData().observeForever(observed::add);
        // With no active network info, the connectivity manager reports no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        viewModel.getOsmPath(new GeoPoint(55.75, 37.61), new GeoPoint(55.76, 37.62));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one post was observed, and it is the road already held.
        assertEquals(List.of(viewModel.getRoadData().getValue()), observed);
    }
}
