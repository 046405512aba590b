// Stand-in for the unserved Baidu map SDK (a map app): only what the app calls.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
    /** Mean radius of the earth, in metres. */
    private static final double EARTH_RADIUS = 6371008.8;

    /**
     * The great-circle (haversine) distance between two points, in metres; -1 if one is null.
     */
    public static double getDistance(LatLng start, LatLng end) {
        if (start == null || end == null) {
            return -1;
        }
        double lat1 = Math.toRadians(start.latitude);
        double lat2 = Math.toRadians(end.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(end.longitude - start.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
