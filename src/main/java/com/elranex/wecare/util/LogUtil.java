package com.elranex.wecare.util;

import android.util.Log;

/**
 * The app's log under one tag, with a simple timer: take currentTimeMillis() before a task and
 * pass it to duration() after it.
 */
public class LogUtil {
    private static final String TAG = "wecare";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Logs msg followed by the milliseconds since startTime, e.g. "upload time = 120ms".
     */
    public static void duration(String msg, long startTime) {
        d(msg + (currentTimeMillis() - startTime) + "ms");
    }
}
