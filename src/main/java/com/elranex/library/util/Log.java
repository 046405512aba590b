/*
 * Forwards to android.util.Log. d and i are skipped while DEBUG is false, and w and e always log.
 */
package com.elranex.library.util;

/**
 * 日志，对 android.util.Log 的简单封装
 */
public class Log {

    /**
     * 为 false 时不输出 d 和 i
     */
    public static boolean DEBUG = true;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            // Prefixing with "" turns a null message into the text null before it reaches the
            // platform call.
            android.util.Log.d(tag, "" + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, "" + msg);
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, "" + msg);
    }
}
