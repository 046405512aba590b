// Stand-in for the unserved Baidu map SDK (a map app): only what the app calls.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Holds the application context and the coordinate type the app works in; the stand-in's
 * distance and route take coordinates as given.
 */
public class SDKInitializer {
    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
        sCoordType = coordType;
    }
}
