package com.peltelix.helper;

import android.os.Build;

/**
 * Android version checks, one per feature level the code branches on.
 */
public class DeviceHelper {

    /** API 16: removeOnGlobalLayoutListener, BigPictureStyle notifications. */
    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** API 21: status bar colour, tinting without DrawableCompat, app-ops overlay check. */
    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** API 23: runtime permissions and the overlay permission. */
    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** API 26: TYPE_APPLICATION_OVERLAY windows. */
    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
