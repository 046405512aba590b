// Stand-in for the unserved SmartRefreshLayout 1.x library: only what the app calls.
package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

public class SmartUtil {

    /**
     * dp to whole pixels by the screen density, rounded: 170 dp at density 3 is 510 px.
     */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
