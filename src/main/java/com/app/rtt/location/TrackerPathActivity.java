/*
 * Sets up the tracker-path screen. On creation it builds its view model and logs every road the
 * model posts. It then asks the model for device positions, using five login extras from the
 * launching intent. Last, it asks for a route between the start and stop points carried in the
 * intent.
 */
package com.app.rtt.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class TrackerPathActivity extends Activity {

    private final String Tag = getClass().getName();

    TrackerPathViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new TrackerPathViewModel(getApplication());
        // The observer is registered before either load starts, so the first road posted is
        // already logged.
        viewModel.getRoadData().observeForever(road -> Logger.i(Tag, "Road status = " + road.mStatus
                + ", points = " + road.mRouteHigh.size(), false));

        Intent intent = getIntent();
        Map<String, String> queryMap = new HashMap<>();
        // A missing extra is put as a null value, so the map always holds these five keys.
        for (String key : new String[]{"username", "pass", "code", "tgst", "tgsv"}) {
            queryMap.put(key, intent.getStringExtra(key));
        }
        viewModel.loadDevicesPosition(queryMap);
        // Absent point extras come back as null from getParcelableExtra.
        viewModel.getOsmPath(intent.getParcelableExtra(TrackerPathViewModel.POINT_START),
                intent.getParcelableExtra(TrackerPathViewModel.POINT_STOP));
    }
}
