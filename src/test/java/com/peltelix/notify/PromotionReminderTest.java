/*
 * Checks the promotion reminders the app schedules with AlarmManager. Promotions arrive either as
 * a "promotion" push processed by GcmIntentService or as a carrier SMS matching patterns from the
 * home reply. Each one schedules an AlarmReceiver alarm, and a pushed promotion also schedules a
 * RemoveBadgerReceiver alarm at its end. fired triggers an alarm through the Robolectric shadow
 * and reads back the notification under the service's current counter, so the tests compare
 * trigger times and the notification text.
 */
package com.peltelix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.peltelix.ApplicationController;
import com.peltelix.HomeCostFragmentTest;
import com.peltelix.R;
import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.promotion.AlarmReceiver;
import com.peltelix.promotion.RemoveBadgerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PromotionReminderTest extends HostedTest {

    private static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are told apart by the receiver class in each PendingIntent's saved intent;
            // the first match is returned, or null when there is none.
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The reminder's notification, once its alarm fires. */
    private static Notification fired(ShadowAlarmManager alarms, ShadowAlarmManager.ScheduledAlarm reminder) {
        alarms.fireAlarm(reminder);
        Host.settle(50);
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the id held in GcmIntentService.notificationCounter
        // once the alarm has fired.
        return shadowOf(manager).getNotification(GcmIntentService.notificationCounter);
    }

    private static void pushPromotion(String message, long end) {
        Bundle push = new Bundle();
        push.putString("type", "promotion");
        // Times are in seconds: the promotion starts three days before its end, that is end minus
        // 259,200.
        push.putString("start_time", String.valueOf(end - 3 * 24 * 3600));
        push.putString("end_time", String.valueOf(end));
        push.putString("message", message);
        push.putString("network", "VIETTEL");
        // processMessage is called directly on a service set up by Robolectric, without going
        // through a broadcast.
        Robolectric.setupService(GcmIntentService.class).processMessage(push);
    }

    @Test
    public void pushedPromotionIsRemindedWithItsMessageBeforeItEnds() {
        // The app's current network is set to the same value the push names as the promotion's
        // network.
        ApplicationController.getInstance().getAppState().setNetwork("VIETTEL");
        // The end is two days ahead in seconds, so the reminder 16 hours earlier still falls in
        // the future.
        long end = System.currentTimeMillis() / 1000 + 2 * 24 * 3600;
        String message = "Viettel tặng 50% giá trị thẻ nạp cho thuê bao trả trước nạp thẻ trong ngày khuyến mại.";
        pushPromotion(message, end);

        // The reminder 16 hours before the end, and the badge cleared at the end.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(alarms, AlarmReceiver.class);
        // Alarm times are in milliseconds: end * 1000 minus 57,600,000 ms is 16 hours before the
        // end.
        assertEquals(end * 1000 - 16 * 3600 * 1000, reminder.triggerAtTime);
        assertEquals(end * 1000, alarmFor(alarms, RemoveBadgerReceiver.class).triggerAtTime);

        Notification notification = fired(alarms, reminder);
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapped: the promotions screen, with its notice and the back end's campaigns.
        Activity promotions = Host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(promotions.findViewById(R.id.message_promotion_text).isShown());
        // The campaigns come from the test server's reply, so the text is polled for up to 5000
        // ms.
        assertTrue(Host.await(() -> Host.texts(promotions).contains("Tặng 20% thẻ nạp"), 5000));

        // How to check one's promotions: Viettel dials *098#.
        promotions.findViewById(R.id.promotion_query).performClick();
        Activity query = Host.next(promotions);
        query.findViewById(R.id.action).performClick();
        Intent dial = shadowOf(query).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The # of the code is percent-encoded as %23 in the dial URI.
        assertEquals("tel:*098%23", dial.getData().toString());
    }

    @Test
    public void aSecondPushedPromotionIsRemindedWithItsOwnMessage() {
        long end = System.currentTimeMillis() / 1000 + 2 * 24 * 3600;
        pushPromotion("Viettel tặng 20% giá trị thẻ nạp hôm nay.", end);
        // The second comes later than the 10 s within which the app drops another one.
        Host.settle(10_500);
        // This promotion ends a day after the first. The AlarmReceiver alarm found afterwards must
        // carry its time and its message.
        pushPromotion("Viettel tặng 50% giá trị thẻ nạp ngày mai.", end + 24 * 3600);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(alarms, AlarmReceiver.class);
        // Here (end + 86,400) seconds times 1000, less 57,600,000 ms, is 16 hours before the later
        // end.
        assertEquals((end + 24 * 3600) * 1000 - 16 * 3600 * 1000, reminder.triggerAtTime);
        assertEquals("Viettel tặng 50% giá trị thẻ nạp ngày mai.",
                fired(alarms, reminder).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void carriersPromotionSmsIsRemindedFromItsStartDateAndAnOrdinarySmsIsNot() throws Exception {
        // The home reply brings the carriers' promotion SMS patterns.
        HomeCostFragmentTest.choosePackage();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
        // An ordinary greeting from the same sender matches no promotion pattern and schedules
        // nothing.
        DeviceLog.sms("MobiFone", 1, "MobiFone xin chao quy khach.", System.currentTimeMillis());
        Host.settle(200);
        assertNull(alarmFor(alarms, AlarmReceiver.class));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date is written dd/MM/yyyy into the SMS text, and the same format parses it back to
        // get the expected time.
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        String date = day.format(tomorrow.getTime());
        String text = "MobiFone tang 30% gia tri the nap ngay " + date + " cho thue bao tra truoc.";
        DeviceLog.sms("MobiFone", 1, text, System.currentTimeMillis());
        assertTrue(Host.await(() -> alarmFor(alarms, AlarmReceiver.class) != null, 3000));
        // Reminded 9 hours into its day.
        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(alarms, AlarmReceiver.class);
        // Parsing the date gives local midnight tomorrow, and adding 32,400,000 ms puts the
        // reminder at 09:00 that day.
        assertEquals(day.parse(date).getTime() + 9 * 3600 * 1000, reminder.triggerAtTime);
        assertEquals(text, fired(alarms, reminder).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
