// Stand-in for the unserved Baidu map SDK (a map app): only what the app calls.
package com.baidu.mapapi.utils.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a route to the map app: an ACTION_VIEW intent of
 * baidumap://map/direction?origin=LAT,LNG&destination=LAT,LNG&coord_type=bd09ll&mode=driving.
 */
public class BaiduMapRoutePlan {

    /**
     * Starts the map app on the driving route between the option's points. Throws
     * IllegalArgumentException when a point is missing, and ActivityNotFoundException when no
     * map app handles the intent.
     */
    public static boolean openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        if (option == null || option.startPoint == null || option.endPoint == null) {
            throw new IllegalArgumentException("the route needs a start and an end point");
        }
        Uri uri = Uri.parse("baidumap://map/direction"
                + "?origin=" + option.startPoint.latitude + "," + option.startPoint.longitude
                + "&destination=" + option.endPoint.latitude + "," + option.endPoint.longitude
                + "&coord_type=bd09ll&mode=driving");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Releases what opening routes holds; the stand-in holds nothing.
     */
    public static void finish(Context context) {
    }
}
