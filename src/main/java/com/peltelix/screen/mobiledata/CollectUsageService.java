/*
 * Runs one background thread that samples the device's mobile-network byte counters every
 * check-interval minutes, stores the usage as one database row per day, and warns the user when
 * the billing period's total reaches 90% or 100% of the data limit. Each pass does the same steps
 * in order. It first moves the period forward if it has ended, then reads the counters and skips
 * the pass if both are zero. Next it updates today's row or inserts a new one, sums the period's
 * usage, and notifies. The running flag is set by onStartCommand and cleared by onDestroy, and it
 * alone controls the loop. Period bounds and the warned-period markers live in the shared app
 * state and are also saved through AppPreferences.
 */
package com.peltelix.screen.mobiledata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.database.UsageDatabase;
import com.peltelix.database.UsageRecord;

import java.util.Calendar;

public class CollectUsageService extends Service {

    /**
     * Volatile so the worker thread sees the false written by onDestroy on the main thread and
     * leaves its loop.
     */
    volatile boolean              running     = false;
    /**
     * Zero on the first pass after the service starts and one on every later pass. The first pass
     * keeps the stored row's usage and only refreshes its counter baseline.
     */
    int                           sampleCount = 0;
    /**
     * Copy of the newest database row, loaded once and then changed and written back on each pass.
     * Its rx/tx bytes are the raw counter baseline for the next delta.
     */
    UsageRecord                   lastRecord  = null;
    Thread                        worker      = null;

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Guards against a second worker thread, because the system may deliver more start
        // commands while the loop is already running.
        if (!running) {
            running = true;
            JLog.i("AAAAAAAA", "Start service 3G");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    while (running) {
                        Calendar now = Calendar.getInstance();
                        boolean isRebooted = false;
                        Calendar endPeriod = Calendar.getInstance();
                        // The period end is in epoch millis. Zero means no period is set, and the
                        // rollover below is skipped.
                        endPeriod.setTimeInMillis(ApplicationController.getInstance().getAppState().getDataPeriodEnd());
                        // reset periodTimestamp when period end
                        if (ApplicationController.getInstance().getAppState().getDataPeriodEnd() != 0L
                                && now.after(endPeriod)) {
                            // The search for the new end starts from the old period start and
                            // steps forward whole periods.
                            Calendar timestamp = Calendar.getInstance();
                            timestamp.setTimeInMillis(ApplicationController.getInstance().getAppState().getDataPeriodStart());
                            // calculate next period
                            while (now.after(timestamp)) {
                                // Steps forward in getDataPeriodDays-day periods until past now, so it
                                // relies on getDataPeriodDays being positive. Example: start Jan 1, 30
                                // days, now Feb 5. That gives Jan 31, then Mar 2. The new end is
                                // Mar 2 and the new start is Jan 31.
                                timestamp.add(Calendar.DAY_OF_MONTH, ApplicationController.getInstance().getAppState().getDataPeriodDays());
                            }
                            // After the loop, timestamp is the first period boundary that is not
                            // before now, and it becomes the new end.
                            ApplicationController.getInstance().getAppState().setDataPeriodEnd(timestamp.getTimeInMillis());
                            // update start period
                            timestamp.add(Calendar.DAY_OF_MONTH, (1 * ApplicationController.getInstance().getAppState()
                                    .getDataPeriodDays()) * -1);
                            // The new start is one period before the new end, so the period keeps
                            // its length.
                            ApplicationController.getInstance().getAppState().setDataPeriodStart(timestamp.getTimeInMillis());
                            AppPreferences.saveDataPeriod(getApplicationContext(),
                                    ApplicationController.getInstance().getAppState().getDataPeriodStart(),
                                    ApplicationController.getInstance().getAppState().getDataPeriodEnd());

                            // Forces the new-row branch below, so the new period's usage begins in
                            // a fresh row instead of being added to the old period's row.
                            isRebooted = true;
                        }
                        // Holds only this sample's raw counters. Its usage fields are filled only
                        // when no earlier row exists.
                        UsageRecord record = new UsageRecord();
                        record.setRxBytes(TrafficStats.getMobileRxBytes());
                        record.setTxBytes(TrafficStats.getMobileTxBytes());

                        // With both counters at zero there is nothing to record. The pass sleeps
                        // and loops without opening the database.
                        if (record.getTxBytes() == 0L && record.getRxBytes() == 0L) {
                            // wait before polling again instead of spinning
                            try {
                                // The check interval is in minutes.
                                Thread.sleep(ApplicationController.getInstance().getAppState().getDataCheckInterval() * 60 * 1000L);
                            }
                            catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Skips the rest of the pass, including the sampleCount step at the
                            // end.
                            continue;
                        }

                        // Opened on every pass and closed after the limit check.
                        UsageDatabase db = new UsageDatabase(getApplicationContext());
                        db.open();
                        if (lastRecord == null) {
                            // May still be null when the table is empty, which leads to the
                            // first-row branch.
                            lastRecord = db.getLastRecord();
                        }

                        JLog.i("AAAAAAAAAa", "getMobileRxBytes=" + record.getRxBytes() + " getMobileTxBytes="
                                + record.getTxBytes() + " total=" + (record.getRxBytes() + record.getTxBytes()));

                        // Times are stored in seconds, while Calendar works in milliseconds.
                        record.setUpdateTime(now.getTimeInMillis() / 1000);
                        // First row ever. Usage starts at zero because the counters, which count
                        // from boot, cannot be assigned to any day, and they become the baseline.
                        if (lastRecord == null) { // ban ghi dau tien
                            record.setStartTime(now.getTimeInMillis() / 1000);
                            record.setUpdateTime(now.getTimeInMillis() / 1000);

                            record.setRxUsage(0L);
                            record.setTxUsage(0L);
                            record.setTotalUsage(0L);
                            lastRecord = record;
                            lastRecord.setPeriodStart(ApplicationController.getInstance().getAppState().getDataPeriodStart());
                            // Keeps the returned id so later updates write to this row.
                            long id = db.insert(lastRecord);
                            lastRecord.setId(id);
                            JLog.i("AAAAAAAA", "Ban ghi dau tien");
                        }
                        else {
                            Calendar lastRecordTime = Calendar.getInstance();
                            // Turns the stored seconds back into milliseconds to compare calendar
                            // days.
                            lastRecordTime.setTimeInMillis(lastRecord.getUpdateTime() * 1000L);
                            // Same calendar day and no period rollover, so usage is added to the
                            // existing row.
                            if (!isRebooted && isSameDayAndMonth(now, lastRecordTime)) {
                                long rxUsage;
                                long txUsage;
                                long totalUsage;
                                if (sampleCount == 0) {
                                    // On the first pass the stored baseline may come from before a
                                    // restart, so the stored usage is kept unchanged and only the
                                    // baseline is refreshed below.
                                    rxUsage = lastRecord.getRxUsage();
                                    txUsage = lastRecord.getTxUsage();
                                    totalUsage = rxUsage + txUsage;
                                }
                                else if (record.getRxBytes() >= lastRecord.getRxBytes()
                                        && record.getTxBytes() >= lastRecord.getTxBytes()) {
                                    // Both counters grew, so only the growth is added. Example:
                                    // baseline rx 5,000 bytes and stored usage 2,000, with rx now
                                    // 8,000. The new usage is 2,000 + 3,000 = 5,000.
                                    rxUsage = lastRecord.getRxUsage() + (record.getRxBytes() - lastRecord.getRxBytes());
                                    txUsage = lastRecord.getTxUsage() + (record.getTxBytes() - lastRecord.getTxBytes());
                                    totalUsage = rxUsage + txUsage;
                                    JLog.i("AAAAAAAA", "Chua reboot-> tru chenh lech: " + totalUsage);
                                }
                                else { // da reboot
                                    // A counter went down, which is taken as a reset since the
                                    // baseline. The whole current value is added to the stored
                                    // usage.
                                    rxUsage = lastRecord.getRxUsage() + record.getRxBytes();
                                    txUsage = lastRecord.getTxUsage() + record.getTxBytes();
                                    totalUsage = rxUsage + txUsage;
                                    JLog.i("AAAAAAAA", "Vua reboot xong -> cong tong: " + totalUsage);
                                }

                                // The current raw counters become the baseline for the next pass's
                                // delta.
                                lastRecord.setTxBytes(record.getTxBytes());
                                lastRecord.setRxBytes(record.getRxBytes());
                                lastRecord.setRxUsage(rxUsage);
                                lastRecord.setTxUsage(txUsage);
                                lastRecord.setTotalUsage(totalUsage);
                                lastRecord.setUpdateTime(now.getTimeInMillis() / 1000);
                                db.update(lastRecord);

                            }
                            else { // sang ngay moi -> insert
                                JLog.i("AAAAAAAA", "Ngay moi->insert");
                                // A new day or a new period starts a row that holds only the usage
                                // since the last sample, not the usage carried over.
                                long rxDelta = record.getRxBytes() - lastRecord.getRxBytes();
                                long txDelta = record.getTxBytes() - lastRecord.getTxBytes();
                                if (rxDelta < 0 || txDelta < 0) {
                                    // A counter went down, so the whole current value is new usage.
                                    rxDelta = record.getRxBytes();
                                    txDelta = record.getTxBytes();
                                }
                                long totalDelta = rxDelta + txDelta;
                                // On the first pass the counters may not follow on from the
                                // baseline, so the new row starts at zero usage.
                                if (sampleCount == 0) {
                                    rxDelta = txDelta = totalDelta = 0;
                                }

                                // Reuses the same object for the new row. Its id is then replaced
                                // by the one insert returns, so later updates go to the new row.
                                lastRecord.setStartTime(now.getTimeInMillis() / 1000);
                                lastRecord.setUpdateTime(now.getTimeInMillis() / 1000);
                                lastRecord.setTxBytes(record.getTxBytes());
                                lastRecord.setRxBytes(record.getRxBytes());
                                lastRecord.setRxUsage(rxDelta);
                                lastRecord.setTxUsage(txDelta);
                                lastRecord.setTotalUsage(totalDelta);
                                lastRecord.setPeriodStart(ApplicationController.getInstance().getAppState().getDataPeriodStart());
                                long id = db.insert(lastRecord);
                                lastRecord.setId(id);
                            }

                        }
                        db.loadRecords(1);
                        // Total usage stored between the current period bounds from app state.
                        long sum = db.getTotalUsage(ApplicationController.getInstance().getAppState().getDataPeriodStart(),
                                ApplicationController.getInstance().getAppState().getDataPeriodEnd());
                        JLog.i("AAAAAAAAa", "SUM = " + sum);
                        // Warnings need a positive limit. Comparing the warned-period marker with
                        // the row's period start lets each level fire once per period. The
                        // over-limit case also sets the near marker, so the 90% warning does not
                        // follow it.
                        if (ApplicationController.getInstance().getAppState().getDataLimitMb() > 0
                                && (sum >= ApplicationController.getInstance().getAppState().getDataLimitBytes())
                                && ApplicationController.getInstance().getAppState().getOverVolumeWarnedPeriod() != lastRecord.getPeriodStart()) {
                            showNotification(
                                    getApplicationContext(),
                                    "Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký");

                            ApplicationController.getInstance().getAppState().setOverVolumeWarnedPeriod(lastRecord.getPeriodStart());
                            ApplicationController.getInstance().getAppState().setNearVolumeWarnedPeriod(lastRecord.getPeriodStart());

                            AppPreferences.saveWarningOverVolume(getApplicationContext(), lastRecord.getPeriodStart());
                            AppPreferences.saveWarningNearVolume(getApplicationContext(), lastRecord.getPeriodStart());
                        }
                        else if (ApplicationController.getInstance().getAppState().getDataLimitMb() > 0
                                && (sum >= ApplicationController.getInstance().getAppState().getDataLimitBytes() * 0.9)
                                && ApplicationController.getInstance().getAppState().getNearVolumeWarnedPeriod() != lastRecord.getPeriodStart()) {
                            // Near-limit warning at 90% of the limit in bytes. Example: a 1,000 MB
                            // limit gives a threshold of 900 MB.
                            showNotification(getApplicationContext(),
                                    "Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký");
                            ApplicationController.getInstance().getAppState().setNearVolumeWarnedPeriod(lastRecord.getPeriodStart());
                            AppPreferences.saveWarningNearVolume(getApplicationContext(), lastRecord.getPeriodStart());
                        }

                        db.close();
                        try {
                            // Interval in minutes. Example: 15 gives 900,000 ms.
                            Thread.sleep(ApplicationController.getInstance().getAppState().getDataCheckInterval() * 60 * 1000L);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Flips once after the first full pass, and later passes leave it at one.
                        if (sampleCount == 0) {
                            sampleCount += 1;
                        }
                    }
                }
            }).start();

        }

        // Asks the system to recreate the service after it is killed. A new instance starts with
        // running false, so it starts a new worker.
        return START_STICKY;

    }

    /**
     * Builds a maximum-priority notification with the default sound and a details action, and both
     * open the by-app usage screen. Notification id 0 means each new warning replaces the last
     * one.
     */
    private void showNotification(Context context, String msg) {
        JLog.i("AAAAAAAAAAAAAA", msg);
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", DataUsageByAppFragment.class.getName());
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setPriority(NotificationCompat.PRIORITY_MAX);
        nBuilder.setContentIntent(notificationIntent);
        nBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        addDetailsAction(context, nBuilder);
        Notification n = nBuilder.build();
        // Dismisses the notification when it is tapped.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(0, n);

    }

    void addDetailsAction(Context context, NotificationCompat.Builder nBuilder) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", DataUsageByAppFragment.class.getName());
        // A request code taken from the current time gives a PendingIntent separate from the
        // content intent, which uses request code 0.
        PendingIntent intentDetails = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        nBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_calendar_white, "XEM CHI TIẾT", intentDetails));
    }

    /**
     * Compares day of month, month and year.
     */
    private boolean isSameDayAndMonth(Calendar a, Calendar b) {
        return a.get(Calendar.DAY_OF_MONTH) == b.get(Calendar.DAY_OF_MONTH)
                && a.get(Calendar.MONTH) == b.get(Calendar.MONTH)
                && a.get(Calendar.YEAR) == b.get(Calendar.YEAR);
    }

    @Override
    public void onDestroy() {
        // The worker is not interrupted. It leaves the loop after finishing its current pass and
        // sleep.
        running = false;
        JLog.i("AAAAAAAA", "Stop service 3G");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported, because the service is only started.
        return null;
    }
}
