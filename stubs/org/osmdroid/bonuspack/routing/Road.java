// Stand-in for osmdroid bonuspack's Road, which Maven Central does not serve:
// the status of a route request and the route's points.
package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

public class Road {

    public static final int STATUS_OK = 0;
    public static final int STATUS_TECHNICAL_ISSUE = 1;

    /**
     * Bonuspack's Road starts as STATUS_INVALID, which this stub lacks.
     */
    public int mStatus = STATUS_TECHNICAL_ISSUE;
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
}
