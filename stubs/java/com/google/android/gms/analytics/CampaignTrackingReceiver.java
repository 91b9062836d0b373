// Plain stand-in for Google Analytics' CampaignTrackingReceiver (not rebuilt here): logs the
// install referrer it is given instead of reporting it.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Analytics", "install referrer " + (intent == null ? null : intent.getStringExtra("referrer")));
    }
}
