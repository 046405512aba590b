// Stand-in for the unserved Baidu location SDK (a location device): only what the app calls.
package com.baidu.location;

/**
 * One location fix, as LocationClient delivers it.
 */
public class BDLocation {
    /** The locType of a fix from satellites. */
    public static final int TypeGpsLocation = 61;

    double latitude;
    double longitude;
    float radius;
    String coorType;
    int locType = TypeGpsLocation;

    BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Accuracy in metres.
     */
    public float getRadius() {
        return radius;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return locType;
    }
}
