/*
 * Records mobile data usage each time the broadcast arrives, keeping one database row per day, and
 * warns when the billing period's total nears or passes the limit. collectDataUsage first moves
 * the stored period forward if its end has passed. It then reads the device's cumulative mobile
 * receive and send byte counters and turns them into usage by comparing them with the last stored
 * row, which also holds the counters seen last time. The period bounds, the limit and the warned
 * markers live in the shared app state from ApplicationController and are mirrored to
 * AppPreferences when they change. The static launchCount makes the first pass after process start
 * only reset the counter baseline instead of counting the difference as usage.
 */
package com.peltelix.screen.mobiledata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.database.UsageDatabase;
import com.peltelix.database.UsageRecord;
import com.peltelix.utils.AppUtils;

import java.util.Calendar;

public class CollectDataUsageAlarm extends BroadcastReceiver {

    // 0 until the first collection after process start has finished
    public static int launchCount;

    @Override
    public void onReceive(Context context, Intent intent) {

        // All the work runs synchronously inside onReceive.
        collectDataUsage(context);

    }

    public void collectDataUsage(Context context) {

        // Set when the period rolls over below; it forces a new row even if the last row is from
        // today.
        boolean flag = false;
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ApplicationController.getInstance().getAppState().getDataPeriodEnd());

        // A stored end of 0 means no period has been set, so no rollover is attempted.
        if (ApplicationController.getInstance().getAppState().getDataPeriodEnd() != 0 && now.after(cal)) {

            flag = true;

            cal = Calendar.getInstance();

            // move the billing period forward until it contains the current time
            cal.setTimeInMillis(ApplicationController.getInstance().getAppState().getDataPeriodStart());
            // The loop stops at the first step that is not earlier than now. Example with 30-day
            // periods starting Jan 1 and now Feb 15: Jan 1 -> Jan 31 -> Mar 2, so the end becomes
            // Mar 2 and the start Jan 31.
            while (now.after(cal)) {
                cal.add(Calendar.DAY_OF_MONTH, ApplicationController.getInstance().getAppState().getDataPeriodDays());
            }
            ApplicationController.getInstance().getAppState().setDataPeriodEnd(cal.getTimeInMillis());

            // The start is recomputed as one period before the new end rather than kept from the
            // loop, so after this branch the two bounds are exactly getDataPeriodDays apart.
            cal.add(Calendar.DAY_OF_MONTH, ApplicationController.getInstance().getAppState().getDataPeriodDays() * -1);
            ApplicationController.getInstance().getAppState().setDataPeriodStart(cal.getTimeInMillis());

            // Persisted so the new bounds outlive the process.
            AppPreferences.saveDataPeriod(context, ApplicationController.getInstance().getAppState().getDataPeriodStart(), ApplicationController.getInstance().getAppState().getDataPeriodEnd());

        }

        UsageRecord usageRecord = new UsageRecord();

        // This logging block only reports the counters; the values that are stored come from the
        // two TrafficStats calls below.
        JLog.i("AAAAA", "_____________________________");

        JLog.i("AAAAA", "TrafficStats.getMobileRxBytes=" +
                AppUtils.formatFileSize(TrafficStats.getMobileRxBytes(), false)
                + " TrafficStats.getMobileTxBytes()=" + AppUtils.formatFileSize(TrafficStats.getMobileTxBytes(), false));
        MobileTrafficReader c = new MobileTrafficReader();
        String AAA = AppUtils.formatFileSize(c.getRxBytes(), false);
        TrafficStats trafficStat = new TrafficStats();
        JLog.i("AAAAA", "TrafficStats.getMobileRxByteF=" +
                AAA
                + " TrafficStatF.getMobileTxBytes()=" + AppUtils.formatFileSize(TrafficStats.getMobileTxBytes(), false));
        JLog.i("AAAAA", "TrafficStats.getRxBytes=" + AppUtils.formatFileSize(TrafficStats.getTotalRxBytes(), false)
                + " TrafficStats.getTxBytes()=" + AppUtils.formatFileSize(TrafficStats.getTotalTxBytes(), false));

        JLog.i("AAAAA", "_____________________________");

        // These mobile counters are cumulative since boot, so each row keeps the last raw values
        // in order to turn the next reading into usage.
        usageRecord.setRxBytes(TrafficStats.getMobileRxBytes());
        usageRecord.setTxBytes(TrafficStats.getMobileTxBytes());

        // When both counters are zero, nothing is written and the method returns before opening
        // the database, which also leaves launchCount at 0.
        if (usageRecord.getTxBytes() == 0 && usageRecord.getRxBytes() == 0)
            return;

        UsageDatabase database = new UsageDatabase(context);
        database.open();

        UsageRecord lastRecord = database.getLastRecord();

        JLog.i("AAAAAAAAAa", "getMobileRxBytes=" + usageRecord.getRxBytes() + " getMobileTxBytes=" + usageRecord.getTxBytes() + " total=" + (usageRecord.getRxBytes() + usageRecord.getTxBytes()));

        // Times are stored in seconds; reading them back multiplies by 1000L, as when cal2 is
        // built below.
        usageRecord.setUpdateTime(now.getTimeInMillis() / 1000);

        // The very first row stores only the counters as a baseline, with zero usage.
        if (lastRecord == null) {

            usageRecord.setStartTime(now.getTimeInMillis() / 1000);
            usageRecord.setUpdateTime(now.getTimeInMillis() / 1000);

            usageRecord.setRxUsage(0);
            usageRecord.setTxUsage(0);

            usageRecord.setTotalUsage(0);

            usageRecord.setPeriodStart(ApplicationController.getInstance().getAppState().getDataPeriodStart());
            usageRecord.setId(database.insert(usageRecord));
            JLog.i("AAAAAAAA", "Ban ghi dau tien");
        } else {

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(lastRecord.getUpdateTime() * 1000L);

            // A new row is started after a rollover, or when the last row was updated on a
            // different calendar day.
            if (flag || !isSameDayAndMonth(now, cal2)) {

                JLog.i("AAAAAAAA", "Ngay moi->insert");

                long div1 = usageRecord.getRxBytes() - lastRecord.getRxBytes();
                long div2 = usageRecord.getTxBytes() - lastRecord.getTxBytes();
                if (div1 < 0 || div2 < 0) {
                    // A counter went down, so the whole current value is new usage.
                    div1 = usageRecord.getRxBytes();
                    div2 = usageRecord.getTxBytes();
                }

                long div = div1 + div2;
                // On the first pass after process start, the new day's row begins with zero usage
                // and only its counters become the baseline.
                if (launchCount == 0) {
                    div1 = 0;
                    div2 = 0;
                    div = 0;
                }

                // The last row's object is reused as a template. Its fields are overwritten, it is
                // passed to insert as the new day's row, and its id is then replaced with the id
                // that insert returns.
                lastRecord.setStartTime(now.getTimeInMillis() / 1000);
                lastRecord.setUpdateTime(now.getTimeInMillis() / 1000);

                lastRecord.setTxBytes(usageRecord.getTxBytes());
                lastRecord.setRxBytes(usageRecord.getRxBytes());

                lastRecord.setRxUsage(div1);
                lastRecord.setTxUsage(div2);

                lastRecord.setTotalUsage(div);

                lastRecord.setPeriodStart(ApplicationController.getInstance().getAppState().getDataPeriodStart());
                lastRecord.setId(database.insert(lastRecord));

            } else {

                long sum1 = 0;
                long sum2 = 0;
                long sum;

                // The first pass after process start keeps the day's usage so far and only
                // replaces the stored counters.
                if (launchCount == 0) {
                    sum1 = lastRecord.getRxUsage();
                    sum2 = lastRecord.getTxUsage();
                    sum = sum1 + sum2;
                } else if (usageRecord.getRxBytes() >= lastRecord.getRxBytes() && usageRecord.getTxBytes() >= lastRecord.getTxBytes()) {
                    sum1 = lastRecord.getRxUsage() + (usageRecord.getRxBytes() - lastRecord.getRxBytes());
                    sum2 = lastRecord.getTxUsage() + (usageRecord.getTxBytes() - lastRecord.getTxBytes());
                    sum = sum1 + sum2;
                    JLog.i("AAAAAAAA", "Chua reboot-> tru chenh lech: " + sum);
                } else {
                    // counters were reset by a reboot, add the new values as they are
                    sum1 = lastRecord.getRxUsage() + usageRecord.getRxBytes();
                    sum2 = lastRecord.getTxUsage() + usageRecord.getTxBytes();
                    sum = sum1 + sum2;
                    JLog.i("AAAAAAAA", "Vua reboot xong -> cong tong: " + sum);
                }

                lastRecord.setTxBytes(usageRecord.getTxBytes());
                lastRecord.setRxBytes(usageRecord.getRxBytes());

                lastRecord.setRxUsage(sum1);
                lastRecord.setTxUsage(sum2);

                lastRecord.setTotalUsage(sum);
                lastRecord.setUpdateTime(now.getTimeInMillis() / 1000);

                database.update(lastRecord);
            }

        }

        database.setSyncStatus(1);

        // The period total is taken from the database over the current bounds, after today's row
        // was written above.
        long sum = database.getTotalUsage(ApplicationController.getInstance().getAppState().getDataPeriodStart(), ApplicationController.getInstance().getAppState().getDataPeriodEnd());
        JLog.i("AAAAAAAAa", "SUM = " + sum);
        // The over-limit warning fires once per period: the warned marker holds the period start,
        // so a rollover changes the start and arms the warning again. This branch also marks the
        // near warning as given, so the 90% branch stays silent for the rest of the period.
        if (ApplicationController.getInstance().getAppState().getDataLimitMb() > 0 &&
                sum >= ApplicationController.getInstance().getAppState().getDataLimitBytes() &&
                ApplicationController.getInstance().getAppState().getOverVolumeWarnedPeriod() != ApplicationController.getInstance().getAppState().getDataPeriodStart()

                ) {
            showNotification(context, "Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký");
            ApplicationController.getInstance().getAppState().setOverVolumeWarnedPeriod(ApplicationController.getInstance().getAppState().getDataPeriodStart());
            ApplicationController.getInstance().getAppState().setNearVolumeWarnedPeriod(ApplicationController.getInstance().getAppState().getDataPeriodStart());
            AppPreferences.saveWarningOverVolume(context, ApplicationController.getInstance().getAppState().getDataPeriodStart());
            AppPreferences.saveWarningNearVolume(context, ApplicationController.getInstance().getAppState().getDataPeriodStart());
        } else if (ApplicationController.getInstance().getAppState().getDataLimitMb() > 0 &&
                sum >= ApplicationController.getInstance().getAppState().getDataLimitBytes() * 0.9
                ) {
            // Also reached once the over-limit warning has already been given this period, and the
            // near marker set then keeps this one silent. Example: a limit of 1,000,000 bytes
            // triggers this branch from 900,000 bytes.
            if (ApplicationController.getInstance().getAppState().getNearVolumeWarnedPeriod() != ApplicationController.getInstance().getAppState().getDataPeriodStart()) {
                showNotification(context, "Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký");
                ApplicationController.getInstance().getAppState().setNearVolumeWarnedPeriod(ApplicationController.getInstance().getAppState().getDataPeriodStart());
                AppPreferences.saveWarningNearVolume(context, ApplicationController.getInstance().getAppState().getDataPeriodStart());
            }
        }

        database.close();

        // Incremented only from 0, so launchCount works as a flag: 0 until the first pass that
        // reaches this line, and 1 afterwards.
        if (launchCount == 0) launchCount++;

    }

    /**
     * Posts a maximum-priority notification with the default notification sound that opens the
     * per-app usage screen through SingleFragmentActivity.
     */
    private void showNotification(Context context, String text) {

        JLog.i("AAAAAAAAAAAAAA", text);

        Intent resultIntent = new Intent(context, SingleFragmentActivity.class);
        resultIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With request code 0 and FLAG_UPDATE_CURRENT, later notifications reuse this
        // PendingIntent and replace its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        mBuilder.setContentIntent(resultPendingIntent);

        //Set sound of notification
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        addNotificationAction(context, mBuilder);

        Notification note = mBuilder.build();

        // Auto-cancel removes the notification once the user taps it.
        note.flags |= Notification.FLAG_AUTO_CANCEL;

        // Uses the fixed id 0, so a near-limit warning and a later over-limit warning replace each
        // other instead of stacking.
        notificationManager.notify(0, note);
    }

    void addNotificationAction(Context context, NotificationCompat.Builder mBuilder) {

        Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
        notificationIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());

        // Casting the current time to int gives a request code that usually differs from 0 and
        // from earlier calls, which keeps this action's PendingIntent apart from the content
        // intent.
        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        mBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_calendar_white, "XEM CHI TIẾT", intent));

    }

    /**
     * Compares day, month and year in the default time zone, so the day boundary falls at the
     * device's local midnight.
     */
    private boolean isSameDayAndMonth(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

}
