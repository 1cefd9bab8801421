package de.dordaren.couplar.utils;

import android.content.res.Resources;

/**
 * Sizes of the screen's parts.
 */
public final class UIHelper {

    /**
     * @return the height of the status bar in pixels, 0 when the system has none
     */
    public static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * @return the pixels of dp density-independent pixels on this device
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
