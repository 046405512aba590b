// Stand-in for the unserved Baidu location SDK (a location device): only what the app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A location device whose position is a setting: the system properties wecare.lat and wecare.lng
 * (degrees), else DEFAULT_LATITUDE, DEFAULT_LONGITUDE (Shanghai). start() delivers one fix to the
 * registered listeners on the main looper, unless stop() comes first.
 */
public class LocationClient {
    public static final double DEFAULT_LATITUDE = 31.2304;
    public static final double DEFAULT_LONGITUDE = 121.4737;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mDeliver = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = new BDLocation();
            location.latitude = setting("wecare.lat", DEFAULT_LATITUDE);
            location.longitude = setting("wecare.lng", DEFAULT_LONGITUDE);
            location.coorType = mOption.coorType;
            for (BDAbstractLocationListener listener : new ArrayList<>(mListeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mDeliver);
        mHandler.post(mDeliver);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mDeliver);
    }

    private static double setting(String name, double defaultValue) {
        String value = System.getProperty(name);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        return Double.parseDouble(value.trim());
    }
}
