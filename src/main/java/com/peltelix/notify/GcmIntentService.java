/*
 * Handles push messages that GcmBroadcastReceiver queues. handleIntent keeps only data messages
 * and passes their extras to processMessage, which updates the wallet balance and then branches on
 * the "type" field. Some types only refresh state, broadcast or notify a receiver, then return.
 * "link" downloads images on an AsyncTask and posts its own notification. The remaining types pick
 * a target intent and text, are stored as a MessageRecord, announced by broadcast and posted as a
 * notification, using the static counter and promotion timestamps shared across calls.
 */
package com.peltelix.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.HomeCostFragment;
import com.peltelix.MainActivity2;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.TwoStepVerifyReceiver;
import com.peltelix.card.BalanceManagerFragment;
import com.peltelix.card.CardRequestHistoryFragment;
import com.peltelix.card.MessageHistoryFragment;
import com.peltelix.card.TopupHistoryFragment;
import com.peltelix.card.TopupHistoryFragment2;
import com.peltelix.card.TopupRequestFragment;
import com.peltelix.database.BadgeCounter;
import com.peltelix.database.MessageRecord;
import com.peltelix.database.PromotionDao;
import com.peltelix.database.model.HomeRemind;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.helper.DeviceHelper;
import com.peltelix.helper.NumberParser;
import com.peltelix.listener.HomeListenerManager;
import com.peltelix.promotion.PromotionItem;
import com.peltelix.promotion.PromotionScheduler;
import com.peltelix.screen.bill.BillSubServiceFragment;
import com.peltelix.screen.exchange.ExchangeCardManager;
import com.peltelix.utils.AppUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GcmIntentService extends JobIntentService {

    private NotificationManager notificationManager;
    /**
     * Incremented before each processMessage notification is posted; its value is the notification
     * id and the request code of that notification's action button. Being static, it keeps rising
     * across service instances in the same process.
     */
    public static int notificationCounter = 1;

    static long promoNow;

    static long lastPromoTime;
    /**
     * Minimum gap between accepted promotions: 10 * 1000 ms = 10 s. lastPromoTime starts at 0, so
     * the first promotion after the process starts passes.
     */
    static long promoIntervalMs = 10*1000;

    public static void enqueue(Context context, Intent intent) {

        // JobIntentService needs one fixed job id per service class; 50 is used for every enqueue
        // of this service.
        enqueueWork(context, GcmIntentService.class, 50, intent);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        handleIntent(intent);
    }


    /**
     * Only extras of ordinary data messages reach processMessage; send-error and deleted notices
     * and intents without extras are dropped. The wake-lock release at the end still runs for
     * every non-null intent, whatever its type.
     */
    protected void handleIntent(Intent intent) {

        if (intent == null) return;

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        if (extras != null && !extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                JLog.i("PELTELIX_GCM", "Received: " + extras.keySet());

                processMessage(extras);

            }

        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void processMessage(Bundle data) {

        if (data == null) return;

        String type = data.getString("type");

        String number =""; String telco=""; String serviceCode="";

        String actionTitle = data.getString("action_title", null);
        String action = data.getString("action", null);

        ApplicationController application = (ApplicationController) getApplicationContext();

        // The balance is applied before the type check, so a message without a type can still
        // change the stored wallet balance; only a parsed value of zero or more is applied.
        int balance = NumberParser.parseInt(data.getString("balance"));

        if (balance >= 0) {

            application.getCurrentUser().setWalletBalance(balance);
        }

        if (type == null) return;

        // These two types change app state only: no record is stored and no notification is shown.
        if (type.equals("database_update")) {

            return;

        } else if (type.equals("CARD_EXCHANGE")) {

            ExchangeCardManager.getInstance(application).refreshCardDetail(true);

            return;

        }

        // Every branch that reaches the common tail sets notificationIntent and shortText, which
        // feed both the stored record and the posted notification.
        Intent notificationIntent = null;

        String shortText = "";

        String title = data.getString("title");

        if ("promotion".equals(type)) {

            promoNow =System.currentTimeMillis();

            // For example, if the last promotion was accepted at time T, one arriving at T + 4 s
            // is dropped and one at T + 11 s is accepted and moves lastPromoTime. The timestamp
            // moves before the expiry check below, so an expired promotion still starts a new
            // interval.
            if (( promoNow - lastPromoTime ) > promoIntervalMs) {

                lastPromoTime = System.currentTimeMillis();

            } else {

                return; // skip this msg, it arrived within the interval
            }

            PromotionItem item = new PromotionItem();

            Long endTime = NumberParser.parseLongOrDefault(data.getString("end_time"), 0L);

            // end_time is in seconds and is compared with the current millis divided by 1000; when
            // it parses to the default 0, the promotion counts as expired and is dropped.
            if (endTime < (System.currentTimeMillis() / 1000l)) {

                // promotion item is expired, ignore it
                return;
            }

            item.setStartTime(NumberParser.parseLongOrDefault(data.getString("start_time"), 0L));
            item.setEndTime(NumberParser.parseLongOrDefault(data.getString("end_time"), 0L));
            item.setContent(data.getString("message"));
            item.setNetwork(data.getString("network"));

            // short_content is optional; without it, the full message doubles as the short text.
            if (data.containsKey("short_content")) {

                item.setShortContent(data.getString("short_content"));

            } else {

                item.setShortContent(data.getString("message"));
            }

            // The promotion is stored and scheduled here, while its notification is posted later
            // by the common tail.
            savePromotion(this, item);

            shortText = item.getContent();

            notificationIntent = new Intent(this, MainActivity2.class);
            notificationIntent.putExtra("fragment", HomeCostFragment.class.getName());
            notificationIntent.putExtra("tab", "promotion");
            // The launcher badge is set to a fixed count of 1, not incremented per promotion.
            ShortcutBadger.applyCount(getApplicationContext(), 1);

        } else if ("link".equals(type)) {

            // Link messages are handled entirely by LinkNotificationTask and return here, so they
            // are never stored as a MessageRecord. Below Jelly Bean, or when the url or icon field
            // is null, nothing is shown.
            if (DeviceHelper.isJellyBeanOrLater()) {

                String message = data.getString("content");
                String linkUrl = data.getString("url");

                String iconUrl = data.getString("icon");
                String bigPicUrl = data.getString("big_picture");

                LinkNotificationPayload payload = new LinkNotificationPayload();
                payload.url = linkUrl;
                payload.message = message;
                payload.iconUrl = iconUrl;
                payload.bigPictureUrl = bigPicUrl;
                payload.title = title;

                if (linkUrl != null && iconUrl != null) {

                    LinkNotificationTask getImgTask = new LinkNotificationTask(payload);
                    getImgTask.execute(new String[]{""});
                }
            }
            return;
        } else if ("VERIFY_2STEP".equals(type)) {

            // expired_time, in seconds, defaults to "0" when absent, which makes the message count
            // as expired.
            Long endTime = NumberParser.parseLongOrDefault(data.getString("expired_time", "0"), 0L);

            if (endTime < (System.currentTimeMillis() / 1000l)) {

                return; // the message is dead, ignore it
            }

            // bypass the notification
            Intent intent = new Intent(GcmIntentService.this, TwoStepVerifyReceiver.class);
            intent.putExtra("link", data.getString("link_confirm"));
            intent.putExtra("msg", data.getString("message"));
            // The confirmation link and message go to TwoStepVerifyReceiver by broadcast instead
            // of a notification. The default notification sound is then played directly, and a
            // failure there is only printed.
            sendBroadcast(intent);

            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;

        } else if ("VERIFY_LOGIN".equals(type)) {

            // The login confirmation is delivered only in-process, through LocalBroadcastManager
            // under the action "login_confirmed"; no notification or record follows.
            Intent intent = new Intent("login_confirmed");
            intent.putExtra("link", data.getString("link_confirm"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            return;

        } else if ("TOPUP".equals(type)) {

            shortText = data.getString("message");
            notificationIntent = new Intent(this, MainActivity2.class);
            notificationIntent.putExtra("fragment", TopupHistoryFragment.class.getName());

        } else if ("DEPOSIT".equals(type)) {

            // When the application reports no password, the stored password flag is reset to false
            // before the deposit notification is built.
            if (!ApplicationController.getInstance().hasPassword()) {
                AppPreferences.saveIsPassWord(false, this);
            }

            shortText = data.getString("message");
            notificationIntent = new Intent(this, MainActivity2.class);
            notificationIntent.putExtra("fragment", BalanceManagerFragment.class.getName());

        } else if ("topup_cancel".equals(type)) {

            shortText = data.getString("message");
            notificationIntent = new Intent(this, SingleFragmentActivity.class);
            notificationIntent.putExtra("fragment", TopupHistoryFragment2.class.getName());
            notificationIntent.putExtra("active", 0);

        } else if ("TOPUP_CARD".equals(type)) {

            shortText = data.getString("message");
            notificationIntent = new Intent(this, SingleFragmentActivity.class);
            notificationIntent.putExtra("fragment", CardRequestHistoryFragment.class.getName());

        } else if ("PAYBILL".equals(type)) {

            shortText = data.getString("message");
            // Concatenating with "" turns a missing customer_code or sub_service_id into the text
            // "null" rather than null; serviceCode has no such prefix and can stay null.
            number = "" + data.getString("customer_code");
            serviceCode = data.getString("service_code");
            telco = "" + data.getString("sub_service_id");

            notificationIntent = new Intent(this, SingleFragmentActivity.class);
            notificationIntent.putExtra("fragment", BillSubServiceFragment.class.getName());
            notificationIntent.putExtra("type", serviceCode);
            notificationIntent.putExtra("number", number);
            notificationIntent.putExtra("telco", telco);

        } else if ("OTHER".equals(type)) {

            shortText = data.getString("message");

            // A deep link is used only when both action_title and action are non-empty, the same
            // condition that later adds the action button; otherwise the message history screen
            // opens.
            if (!TextUtils.isEmpty(actionTitle) && !TextUtils.isEmpty(action)) {

                notificationIntent = DeepLinkRouter.getInstance().createLinkIntent(this, action);

            } else {

                notificationIntent = new Intent(this, MainActivity2.class);
                notificationIntent.putExtra("fragment", MessageHistoryFragment.class.getName());
            }

        } else if ("REMIND_PAYMENT".equals(type)) {

            shortText = data.getString("message");

            // The remind is built from the whole bundle. Its link becomes the record's service
            // type and the notification target, it is saved to preferences as JSON, and home
            // listeners are notified.
            HomeRemind remind = new HomeRemind(data);

            serviceCode = remind.getLink();

            notificationIntent = DeepLinkRouter.getInstance().buildIntent(this, remind.getLink(), false);

            AppPreferences.saveHomeRemind(this, remind.toJson());

            HomeListenerManager.getInstance().notifyHomeShow();

            JLog.d("GCM", "remind: " + remind.toString());

        } else {

            // Unknown types still produce a stored record and a notification that opens the main
            // activity without a fragment extra.
            notificationIntent = new Intent(this, MainActivity2.class);
            shortText = data.getString("message");
        }

        try {
            // save message
            BadgeCounter dbHelper = new BadgeCounter(getApplicationContext());
            // The database is opened around the single insert. Any exception in this block is
            // printed, and the notification below is still posted.
            dbHelper.open();

            MessageRecord record = new MessageRecord();
            record.setTitle(title);
            record.setMessage(shortText);
            record.setType(type);
            record.setTime(System.currentTimeMillis() / 1000);
            // Every record starts unread (read state 0) with its time in seconds.
            record.setReadState(0);
            record.setTelco(telco);
            record.setServiceType(serviceCode);
            record.setCustomerCode(number);
            dbHelper.insert(record);

            dbHelper.close();

            // broadcast message
            Intent intent = new Intent();
            intent.setAction("com.peltelix.message");
            // Announces to broadcast receivers that a new message record was inserted.
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        notificationCounter++;
        // The current time cast to int is used only as the PendingIntent request code. This gives
        // each notification its own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the
        // extras of earlier ones.
        int notificationId = (int) System.currentTimeMillis();
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentTitle = title;

        // An empty or null title falls back to the app name.
        if (TextUtils.isEmpty(title)) {
            contentTitle = getApplicationContext().getResources().getString(R.string.app_name);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(contentTitle)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(shortText))
                .setContentText(shortText)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setContentIntent(contentIntent);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        long[] pattern = {100, 300, 100, 300, 100, 300};
        builder.setVibrate(pattern);

        // A payload-supplied action takes precedence; promotions without one get the top-up
        // scheduling button instead.
        if (!TextUtils.isEmpty(actionTitle) && !TextUtils.isEmpty(action)) {

            addActionButton(this, actionTitle, action, builder);

        } else if ("promotion".equals(type)) {

            addTopupAction(this, builder);

        }

        Notification notification = builder.build();
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 700;
        notification.ledOffMS = 300;
        // Assigning replaces any flags the builder set, leaving exactly the light and auto-cancel
        // bits.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationCounter, notification);
    }

    /**
     * Keeps a promotion (pushed, or found in a carrier's SMS): stored, its reminder scheduled and
     * the promotion screen told of it.
     */
    public static void savePromotion(Context context, PromotionItem item) {

        // Each call opens and closes its own PromotionDao. The database, preferences and scheduler
        // work all run on the caller's thread.
        PromotionDao promotionDao = new PromotionDao(context);

        promotionDao.open();

        promotionDao.savePromotion(item);

        promotionDao.close();

        JLog.i("peltelix", "insert promotion");

        AppPreferences.savePromotionPeriod(context, item);

        PromotionScheduler scheduler = new PromotionScheduler(context);

        scheduler.schedulePrompt(item, item.getContent());

        ApplicationController.getInstance().setHasPromotionMessage(true);
    }

    private void addTopupAction(Context context, NotificationCompat.Builder builder) {

        Intent actionIntent = new Intent(context, MainActivity2.class);
        actionIntent.putExtra("fragment", TopupRequestFragment.class.getName());
        actionIntent.putExtra("notification_id", notificationCounter);
        // The request code and the notification_id extra both use notificationCounter, already
        // incremented for the notification being built, so the button matches the id passed to
        // notify.
        PendingIntent actionPendingIntent = PendingIntent.getActivity(this, notificationCounter, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(R.mipmap.ic_calendar_white, "ĐẶT LỊCH NẠP THẺ", actionPendingIntent);
        builder.addAction(action);
    }

    private void addActionButton(Context context, String title, String actionUrl, NotificationCompat.Builder builder) {

        Intent actionIntent = DeepLinkRouter.getInstance().createLinkIntent(context, actionUrl);
        actionIntent.putExtra("notification_id", notificationCounter);
        // As with the top-up action, the counter value matches the notification's id; the action
        // is created with icon resource 0.
        PendingIntent actionPendingIntent = PendingIntent.getActivity(this, notificationCounter, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Action action = new NotificationCompat.Action(0, title, actionPendingIntent);
        builder.addAction(action);
    }

    /**
     * Carries the link message's fields from processMessage to LinkNotificationTask.
     */
    private class LinkNotificationPayload {

        public String title = null;
        public String message = null;
        public String iconUrl = null;
        public String bigPictureUrl = null;
        public String url = null;

    }

    /**
     * Downloads the icon and optional big picture in doInBackground, then posts the link
     * notification from onPostExecute on the main thread.
     */
    private class LinkNotificationTask extends AsyncTask {

        Bitmap largeIcon = null;

        Bitmap bigPicture = null;

        LinkNotificationPayload payload;

        public LinkNotificationTask(LinkNotificationPayload payload) {
            this.payload = payload;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            // The String array passed to execute is not read; downloadImages takes both URLs from
            // the payload.
            Void tmp = downloadImages((String[]) params);

            return tmp;
        }

        @Override
        protected void onPostExecute(Object result) {
            showNotification((Void) result);
        }

        protected Void downloadImages(String... urls) {

            String iconUrl = payload.iconUrl;
            String bigPictureUrl = payload.bigPictureUrl;

            try {
                largeIcon = downloadBitmap(iconUrl);

                // The big picture is fetched only on Jelly Bean or later and when its URL is
                // non-empty. An exception from either download ends the attempt and leaves any
                // bitmap not yet fetched null, but the notification is still posted.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN && bigPictureUrl != null && !bigPictureUrl.equals("")) {
                    bigPicture = downloadBitmap(bigPictureUrl);
                }

            } catch (Exception e) {
            }

            return null;
        }

        protected void showNotification(Void result) {

            Intent notificationIntent = DeepLinkRouter.getInstance().createLinkIntent(GcmIntentService.this, payload.url);
            // A time-derived request code keeps each link notification's PendingIntent separate
            // from earlier ones.
            PendingIntent contentIntent = PendingIntent.getActivity(GcmIntentService.this, (int) System.currentTimeMillis(), notificationIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(GcmIntentService.this)
                    .setContentTitle(payload.title)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(largeIcon)
                    .setContentText(AppUtils.fromHtml(payload.message));

            // Without a big picture, the notification keeps the default style and priority.
            if (DeviceHelper.isJellyBeanOrLater() && bigPicture != null) {
                NotificationCompat.Style style = new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setBigContentTitle(AppUtils.fromHtml(payload.message));
                builder.setStyle(style).setPriority(NotificationCompat.PRIORITY_MAX);
            }

            // CONTENT INTENT

            builder.setContentIntent(contentIntent);

            // LED
            builder.setLights(0xff00ff00, 300, 100);

            Notification notification = builder.build();
            // Unlike the main path, these flags are OR-ed in, and the system default sound,
            // vibration and lights are added to the light settings from the builder.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;

            notificationManager = (NotificationManager) GcmIntentService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Pre-incrementing the shared counter gives this notification a fresh id, so it does
            // not replace the latest notification from processMessage.
            notificationManager.notify(++notificationCounter, notification);

        }

    }

    /**
     * Fetches an image with a plain GET and a 5-second connect timeout, decoding the body only on
     * HTTP 200. A non-HTTP URL raises IOException, and other failures during the request are
     * printed and yield null.
     */
    public Bitmap downloadBitmap(String imageUrl) throws IOException {

        Bitmap bitmap = null;
        InputStream in = null;

        URL url = null;

        try {

            JLog.i("exmob", imageUrl);
            url = new URL(imageUrl);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        URLConnection urlConnection = url.openConnection();

        if (!(urlConnection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }

        try {
            HttpURLConnection httpConn = (HttpURLConnection) urlConnection;
            httpConn.setRequestMethod("GET");
            httpConn.setConnectTimeout(5000);
            httpConn.connect();

            int response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            }

            httpConn.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap; /* null if not success */
    }


}
