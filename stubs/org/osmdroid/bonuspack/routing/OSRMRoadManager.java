// Stand-in for osmdroid bonuspack's OSRMRoadManager, which Maven Central does not serve:
// asks an OSRM route service (system property osrm.url) for the road through the waypoints.
package org.osmdroid.bonuspack.routing;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class OSRMRoadManager extends RoadManager {

    private final String userAgent;

    public OSRMRoadManager(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        // Here the service address comes from the osrm.url property, while bonuspack uses its
        // default service unless setService changes it.
        StringBuilder url = new StringBuilder(
                System.getProperty("osrm.url", "http://localhost:5000/route/v1/driving/"));
        for (int i = 0; i < waypoints.size(); i++) {
            GeoPoint point = waypoints.get(i);
            url.append(i == 0 ? "" : ";").append(point.getLongitude()).append(',').append(point.getLatitude());
        }
        url.append("?overview=full&geometries=geojson");

        Road road = new Road();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            try (InputStream in = connection.getInputStream()) {
                JSONArray coordinates = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONArray("routes").getJSONObject(0)
                        .getJSONObject("geometry").getJSONArray("coordinates");
                for (int i = 0; i < coordinates.length(); i++) {
                    JSONArray lonLat = coordinates.getJSONArray(i);
                    road.mRouteHigh.add(new GeoPoint(lonLat.getDouble(1), lonLat.getDouble(0)));
                }
            }
            road.mStatus = Road.STATUS_OK;
        } catch (IOException | JSONException e) {
            // A failure leaves no points here, while bonuspack instead returns a straight road
            // through the waypoints, still with a technical-issue status.
            road.mRouteHigh.clear();
        }
        return road;
    }
}
