// Plain stand-in for the unserved referral SDK: its service is not rebuilt here, so a referral
// reaches nobody and the callback is told of a failure, on the main thread.
package com.referral.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class ReferralApi {

    private ReferralApi() {
    }

    public static void send(Context context, String refcode, String uuid, final ReferralCallback callback) {
        Log.i("ReferralApi", "referral " + refcode + " not sent: no referral service");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
