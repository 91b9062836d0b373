/*
 * Redirects each received broadcast to GcmIntentService by setting that service as the intent's
 * component and queuing it as background work.
 */
package com.peltelix.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());

        GcmIntentService.enqueue(context, (intent.setComponent(comp)));
    }
}
