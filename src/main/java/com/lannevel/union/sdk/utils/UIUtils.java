/*
 * Reads the display size from the activity's metrics in mixed units: width in dp, as pixels over
 * density (1080 px at 3.0 gives 360), and height in pixels.
 */
package com.lannevel.union.sdk.utils;

import android.app.Activity;

public final class UIUtils {

    /**
     * The display width in dp.
     */
    public static float getScreenWidthDp(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / activity.getResources().getDisplayMetrics().density;
    }

    /**
     * The display height in pixels.
     */
    public static float getHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
