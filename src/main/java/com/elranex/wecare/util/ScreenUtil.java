/*
 * Returns the full display height in pixels. getRealMetrics includes system decorations such as
 * the virtual navigation keys, and the method returns 0 when no WindowManager service is
 * available.
 */
package com.elranex.wecare.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtil {

    public static int getScreenHeightPx(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();

        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);  //会把虚拟按键计算在内
            return outMetrics.heightPixels;
        }

        return 0;
    }
}
