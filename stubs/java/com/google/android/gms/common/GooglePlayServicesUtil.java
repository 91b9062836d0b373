// Plain stand-in for Google Play services' GooglePlayServicesUtil (not rebuilt here): the local
// stand-ins need no services APK, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error of the stand-ins can be mended by the user. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
