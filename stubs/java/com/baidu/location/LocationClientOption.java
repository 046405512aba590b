// Stand-in for the unserved Baidu location SDK (a location device): only what the app calls.
package com.baidu.location;

/**
 * The settings of a LocationClient. The stand-in's fix does not depend on them, except the
 * coordinate type, which the fix reports.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    /**
     * This stub stores these flags, but nothing in it reads them, so a fix never carries an
     * address, description, direction, POI list or altitude. In the Baidu SDK, these settings add
     * that data to each fix.
     */
    boolean isNeedAddress;
    boolean isNeedLocationDescribe;
    boolean isNeedDeviceDirect;
    boolean locationNotify;
    boolean ignoreKillProcess;
    boolean isNeedLocationPoiList;
    boolean ignoreCacheException;
    boolean openGps;
    boolean isNeedAltitude;
    boolean autoNotifyMode;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    public void setNeedDeviceDirect(boolean isNeedDeviceDirect) {
        this.isNeedDeviceDirect = isNeedDeviceDirect;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
        this.isNeedLocationPoiList = isNeedLocationPoiList;
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
        this.ignoreCacheException = ignoreCacheException;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
        this.isNeedAltitude = isNeedAltitude;
    }

    public void setOpenAutoNotifyMode() {
        autoNotifyMode = true;
    }
}
