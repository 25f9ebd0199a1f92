/*
 * Keeps a start and stop point and the last routed road, and reloads the road from OSRM only when
 * an endpoint strays from it. getOsmPath runs on a single background thread. It calls
 * checkPointMoved for each endpoint, which compares the new point with the stored one and with the
 * matching end of the road held in roadData. It then stores the new endpoints and, only if either
 * check returns PATH_NEED_RELOAD, fetches a new road and posts it. loadDevicesPosition is a
 * separate asynchronous request whose results are only logged.
 */
package com.app.rtt.location;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.StrictMode;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.customtools.retrofits.DevicePosition;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.osmdroid.bonuspack.routing.OSRMRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TrackerPathViewModel extends AndroidViewModel {

    /**
     * Runtime class name, used as the tag for every log call and passed to the network check.
     */
    private final String Tag = getClass().getName();

    // Route check results
    public static final int POINT_MOVED = 1;
    /**
     * Results of checkPointMoved; getOsmPath reloads only on PATH_NEED_RELOAD, so POINT_MOVED and
     * PATH_NOT_CHANGED both skip a reload.
     */
    public static final int PATH_NOT_CHANGED = 0;
    public static final int PATH_NEED_RELOAD = 2;

    // Point type
    public static final String POINT_START = "start";
    /**
     * Passed as pointType to checkPointMoved; POINT_STOP selects the last route point and any
     * other value selects the first.
     */
    public static final String POINT_STOP = "stop";

    /**
     * Endpoints of the last getOsmPath call; the next call measures the new endpoints against
     * these and then overwrites them, whether or not a reload happens.
     */
    private GeoPoint startLocation;
    private GeoPoint stopLocation;
    private int pointType = -1;
    /**
     * Starts at 0; getOsmPath sets it to 1 when the final road status is not OK, and only
     * setPathMode changes it otherwise.
     */
    private int pathMode = 0;
    /**
     * Written with postValue from the executor thread, so a value just posted may not yet be
     * returned by getValue in checkPointMoved until the main thread dispatches it.
     */
    private MutableLiveData<Road> roadData = new MutableLiveData<>();
    private Context context;
    private boolean firstPath = true;
    private RoadManager roadManager;
    private final ExecutorService osmExecutor = Executors.newSingleThreadExecutor();

    public TrackerPathViewModel(Application application) {
        super(application);
        // The application context lives as long as the process, so the view model can hold it
        // without keeping an activity alive.
        context = application.getApplicationContext();
        // getOsmPath builds its own local OSRMRoadManager for each load instead of using this
        // field.
        roadManager = new OSRMRoadManager(context, "lgtmd");
    }

    public GeoPoint getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(GeoPoint startLocation) {
        this.startLocation = startLocation;
    }

    public GeoPoint getStopLocation() {
        return stopLocation;
    }

    public void setStopLocation(GeoPoint stopLocation) {
        this.stopLocation = stopLocation;
    }

    public MutableLiveData<Road> getRoadData() {
        return roadData;
    }

    /** Checks if a point has been moved
     *
     * @param oldPoint previous location of the point
     * @param newPoint new location of the point
     * @param pointType @see POINT_START or POINT_STOP
     *
     * @return PATH_NOT_CHANGED - если точка не сдвигалась на расстояние более 20 метров и остаётся рядом с маршрутом.
     *      POINT_MOVED - если точка переместилась на расстояние более 20 метров, но остаётся рядом с маршрутом.
     *      PATH_NEED_RELOAD - если точка неизвестна, маршрут не загружен или точка отошла от маршрута
     */
    public int checkPointMoved(GeoPoint oldPoint, GeoPoint newPoint, String pointType) {
        Logger.v(Tag, "Point: " + pointType
                + ". Checking the location for compliance with the route", false);

        // Stays PATH_NEED_RELOAD unless both points are non-null, the road is loaded with
        // STATUS_OK, and the route is empty or the new point lies within maxDistance of the
        // matching route end.
        int pointStatus = PATH_NEED_RELOAD;

        if (oldPoint != null && newPoint != null) {
            Location oldLocation = new Location("GPS");
            oldLocation.setLatitude(oldPoint.getLatitude());
            oldLocation.setLongitude(oldPoint.getLongitude());

            Location newLocation = new Location("GPS");
            newLocation.setLatitude(newPoint.getLatitude());
            newLocation.setLongitude(newPoint.getLongitude());

            int movedStatus;
            // Distance in meters. For example, 15 m gives PATH_NOT_CHANGED and 25 m gives
            // POINT_MOVED, but only if the route check below also passes.
            float distance = newLocation.distanceTo(oldLocation);
            if (distance > 20) {
                Logger.v(Tag, "Point: " + pointType + ". Location moved on 20 meters. Set START_POINT_MOVED flag.", false);
                movedStatus = POINT_MOVED;
            } else {
                movedStatus = PATH_NOT_CHANGED;
            }

            // Смотрим, не вышли ли точки за конечные точки маршрута
            Road road = roadData.getValue();
            // With no road, or a failed one, pointStatus stays PATH_NEED_RELOAD, so a failed load
            // is retried on the next call.
            if (road != null && road.mStatus == Road.STATUS_OK) {
                if (road.mRouteHigh != null && road.mRouteHigh.size() > 0) {

                    GeoPoint checkingPoint;
                    // pointType must be non-null here, or equals throws.
                    if (pointType.equals(POINT_STOP)) {
                        checkingPoint = road.mRouteHigh.get(road.mRouteHigh.size() - 1);
                    } else {
                        checkingPoint = road.mRouteHigh.get(0);
                    }
                    if (checkingPoint != null) {
                        // The allowed gap from the route end defaults to 100 m. The stop point
                        // always uses it, and a start point on a route of three or more points
                        // uses the length of the first segment instead.
                        double maxDistance = 100;

                        Location checkingLocation = new Location("GPS");
                        checkingLocation.setLatitude(checkingPoint.getLatitude());
                        checkingLocation.setLongitude(checkingPoint.getLongitude());

                        // Высчитываем максимальное расстояние от стартовой точки до второй
                        if (pointType.equals(POINT_START) && road.mRouteHigh.size() > 2) {
                            GeoPoint secondPoint = road.mRouteHigh.get(1);

                            if (secondPoint != null) {
                                Location secondLocation = new Location("GPS");
                                secondLocation.setLatitude(secondPoint.getLatitude());
                                secondLocation.setLongitude(secondPoint.getLongitude());

                                maxDistance = secondLocation.distanceTo(checkingLocation);
                                Logger.v(Tag, "Point: " + pointType + ". Set MAX distance beetween "
                                        + "route's points is " + maxDistance, false);
                            }
                        }

                        // Проверяем, не стоит ли точка вне расстояния от начальной или конечной точки
                        // Если оторвалась дальше максимального расстояния, маршрут нужно перезагрузить
                        float checkDistance = checkingLocation.distanceTo(newLocation);
                        // For example, if the first segment is 60 m and the new start is 70 m from
                        // the first route point, 70 > 60 and the result stays PATH_NEED_RELOAD.
                        if (checkDistance > maxDistance) {
                            Logger.v(Tag, "Point: " + pointType + ". The location deviated "
                                    + maxDistance + " meters from the route. Set PATH_NEED_RELOAD flag.", false);
                        } else {
                            pointStatus = movedStatus;
                        }
                    }
                } else {
                    pointStatus = movedStatus;
                }
            }
        } else {
            // On the first call the stored endpoints are still null, so this branch forces the
            // initial load.
            Logger.v(Tag, "Point: " + pointType + ". The location is null. Route not loaded yet. Set PATH_NEED_RELOAD flag.", false);
        }

        if (pointStatus == PATH_NOT_CHANGED) {
            Logger.v(Tag, "Point: " + pointType + ". The route not changed. Set PATH_NOT_CHANGED flag.", false);
        }

        return pointStatus;
    }

    /** Loads route for map path
     *
     */
    public void getOsmPath(GeoPoint start, GeoPoint end) {

        // When offline, no task is queued and the stored endpoints are not updated.
        if (CustomTools.haveNetworkConnection(context, Tag)) {

            // Loads run one at a time on one background thread, in call order; results reach
            // observers only through postValue.
            osmExecutor.execute(() -> {

                boolean loadNeeded = false;

                // Проверяем наложение точек старта и конца на маршрут
                int startStatus = checkPointMoved(startLocation, start, POINT_START);
                int stopStatus = checkPointMoved(stopLocation, end, POINT_STOP);

                if (startStatus == PATH_NEED_RELOAD || stopStatus == PATH_NEED_RELOAD) {
                    loadNeeded = true;
                }

                // Updated even when no load follows, so small moves accumulate against the newest
                // point rather than the point the road was built from.
                startLocation = start;
                stopLocation = end;

                if (loadNeeded) {
                    Logger.i(Tag, "Load OSM route", true);
                    // Разрешаем сетевые операции в этом потоке.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    // Permits network access on this executor thread, where getRoad performs its
                    // blocking request.
                    StrictMode.setThreadPolicy(policy);

                    // If either point is null, nothing is posted and observers keep the previous
                    // road.
                    if (start != null && end != null) {

                        ArrayList<GeoPoint> waypoints = new ArrayList<>();

                        waypoints.add(start);
                        waypoints.add(new GeoPoint(end));

                        int attempts = 0;
                        RoadManager roadManager = new OSRMRoadManager(context, "lgtmd");
                        Road road;
                        // Makes up to three requests with no delay and stops at the first
                        // STATUS_OK; after three failures the last failed road is kept.
                        while (true) {
                            road = roadManager.getRoad(waypoints);
                            Logger.v(Tag, "Get road status = " + road.mStatus, true);
                            attempts++;
                            if (road.mStatus == Road.STATUS_OK || attempts == 3) {
                                break;
                            }
                        }

                        // The failed road is still posted, so observers receive it along with
                        // pathMode 1.
                        if (road.mStatus != Road.STATUS_OK) {
                            pathMode = 1;
                            Logger.v(Tag, "Set path mode to " + this.pathMode, true);
                        }
                        roadData.postValue(road);
                    }
                } else {
                    Logger.i(Tag, "OSM route reading is not required.", false);
                }
            });
        } else {
            // When offline, the current road is posted again to notify observers; if none was ever
            // loaded, nothing is posted.
            if (roadData.getValue() != null) {
                roadData.postValue(roadData.getValue());
            }
        }
    }

    /**
     * Starts true and is only stored and returned here.
     */
    public boolean isFirstPath() {
        return firstPath;
    }

    public void setFirstPath(boolean firstPath) {
        this.firstPath = firstPath;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPathMode(int pathMode) {
        this.pathMode = pathMode;
    }

    public int getPathMode() {
        return pathMode;
    }

    /**
     * Reads five keys from queryMap, and a missing key passes null. The request runs
     * asynchronously, and the returned positions are only logged, not stored in any field or
     * LiveData.
     */
    public void loadDevicesPosition(Map<String, String> queryMap) {
        WebApi.getInstance(getApplication().getApplicationContext()).getRetrofitApi()
                .loadPostDevicesPosition(queryMap.get("username"),
                        queryMap.get("pass"),
                        queryMap.get("code"),
                        queryMap.get("tgst"),
                        queryMap.get("tgsv")).enqueue(new Callback<List<DevicePosition>>() {
            @Override
            public void onResponse(Call<List<DevicePosition>> call, Response<List<DevicePosition>> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so those are ignored
                // here without logging.
                if (response != null && response.body() != null) {
                    Logger.v(Tag, "Response: " + response.body().size(), true);

                    List<DevicePosition> devicePositionList = response.body();

                    if (devicePositionList != null) {
                        for (DevicePosition p : devicePositionList) {
                            if (p != null) {
                                Logger.v(Tag, "Response: Tracker code = " + p.getCode() +
                                        " tracker type = " + p.getDevice(), false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<DevicePosition>> call, Throwable t) {
                // A network or conversion failure logs only a fixed message; the Throwable is not
                // included.
                Logger.v(Tag, "Response error", true);
            }
        });
    }
}
