/*
 * One receiver handles two passes of the same request. The push pass carries no confirm action and
 * only posts a notification whose button sends a broadcast back here with ACTION_CONFIRM and the
 * same link. The confirm pass cancels that notification, decodes the link and calls it.
 */
package com.peltelix;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.widget.Toast;

import com.peltelix.api.PeltelixApi;
import com.peltelix.api.ResponseHandler;

import org.json.JSONObject;

/**
 * A sign-in elsewhere asks this device to confirm it (the VERIFY_2STEP push that GcmIntentService
 * passes on with the push's "msg" and its Base64 "link"). The request is shown with a confirm
 * button; only when the user presses it is the link called, with this device's sign-in, and the
 * server's answer shown.
 */
public class TwoStepVerifyReceiver extends BroadcastReceiver {

    /**
     * The action set only on the button's intent, which tells the second pass from the first.
     */
    private static final String ACTION_CONFIRM = "com.peltelix.TWO_STEP_CONFIRM";
    /**
     * Serves as both the notification id and the PendingIntent request code. A newer request
     * replaces the shown notification, and FLAG_UPDATE_CURRENT puts its link into the button.
     */
    private static final int NOTIFICATION_ID = 2207;

    @Override
    public void onReceive(Context context, Intent intent) {
        String link = intent.getStringExtra("link");
        // Without a link, neither pass shows or calls anything.
        if (link == null) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (ACTION_CONFIRM.equals(intent.getAction())) {
            manager.cancel(NOTIFICATION_ID);
            // The application context is passed because the toasts appear after the asynchronous
            // reply, once onReceive has returned.
            confirm(context.getApplicationContext(), link);
        } else {
            ask(context, manager, link, intent.getStringExtra("msg"));
        }
    }

    private void ask(Context context, NotificationManager manager, String link, String message) {
        Intent confirm = new Intent(context, TwoStepVerifyReceiver.class).setAction(ACTION_CONFIRM).putExtra("link", link);
        PendingIntent confirmIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, confirm, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Xác thực 2 lớp")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true)
                .addAction(0, "XÁC NHẬN", confirmIntent);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    private void confirm(final Context context, String link) {
        String url;
        try {
            // The link is Base64 of a UTF-8 URL. Text that does not decode ends the confirm pass
            // with no request sent.
            url = new String(Base64.decode(link, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PeltelixApi.getUrl(url, new ResponseHandler() {
            @Override
            public boolean onResult(JSONObject response) {
                String message = response.optString("message");
                // A reply with no message shows no toast.
                if (message.length() > 0) Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            public void onFinish() {
                Toast.makeText(context, R.string.msg_e_601_not_define, Toast.LENGTH_LONG).show();
            }
        });
    }
}
