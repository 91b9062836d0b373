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

        collectDataUsage(context);

    }

    public void collectDataUsage(Context context) {

        boolean flag = false;
        Calendar now = Calendar.getInstance();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ApplicationController.getInstance().getPreferences().getPeriodEnd());

        if (ApplicationController.getInstance().getPreferences().getPeriodEnd() != 0 && now.after(cal)) {

            flag = true;

            cal = Calendar.getInstance();

            // move the billing period forward until it contains the current time
            cal.setTimeInMillis(ApplicationController.getInstance().getPreferences().getPeriodStart());
            while (now.after(cal)) {
                cal.add(Calendar.DAY_OF_MONTH, ApplicationController.getInstance().getPreferences().getPeriodLength());
            }
            ApplicationController.getInstance().getPreferences().setPeriodEnd(cal.getTimeInMillis());

            cal.add(Calendar.DAY_OF_MONTH, ApplicationController.getInstance().getPreferences().getPeriodLength() * -1);
            ApplicationController.getInstance().getPreferences().setPeriodStart(cal.getTimeInMillis());

            AppPreferences.saveDataPeriod(context, ApplicationController.getInstance().getPreferences().getPeriodStart(), ApplicationController.getInstance().getPreferences().getPeriodEnd());

        }

        UsageRecord usageRecord = new UsageRecord();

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

        usageRecord.setMobileRxBytes(TrafficStats.getMobileRxBytes());
        usageRecord.setMobileTxBytes(TrafficStats.getMobileTxBytes());

        if (usageRecord.getMobileTxBytes() == 0 && usageRecord.getMobileRxBytes() == 0)
            return;

        UsageDatabase database = new UsageDatabase(context);
        database.open();

        UsageRecord lastRecord = database.getLastRecord();

        JLog.i("AAAAAAAAAa", "getMobileRxBytes=" + usageRecord.getMobileRxBytes() + " getMobileTxBytes=" + usageRecord.getMobileTxBytes() + " total=" + (usageRecord.getMobileRxBytes() + usageRecord.getMobileTxBytes()));

        usageRecord.setLastTime(now.getTimeInMillis() / 1000);

        if (lastRecord == null) {

            usageRecord.setFirstTime(now.getTimeInMillis() / 1000);
            usageRecord.setLastTime(now.getTimeInMillis() / 1000);

            usageRecord.setRxTotal(0);
            usageRecord.setTxTotal(0);

            usageRecord.setTotal(0);

            usageRecord.setPeriodStart(ApplicationController.getInstance().getPreferences().getPeriodStart());
            usageRecord.setId(database.insert(usageRecord));
            JLog.i("AAAAAAAA", "Ban ghi dau tien");
        } else {

            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeInMillis(lastRecord.getTime() * 1000L);

            if (flag || !isSameDayAndMonth(now, cal2)) {

                JLog.i("AAAAAAAA", "Ngay moi->insert");

                long div1 = usageRecord.getMobileRxBytes() - lastRecord.getMobileRxBytes();
                long div2 = usageRecord.getMobileTxBytes() - lastRecord.getMobileTxBytes();

                long div = div1 + div2;
                if (launchCount == 0) {
                    div1 = 0;
                    div2 = 0;
                    div = 0;
                }

                lastRecord.setFirstTime(now.getTimeInMillis() / 1000);
                lastRecord.setLastTime(now.getTimeInMillis() / 1000);

                lastRecord.setMobileTxBytes(usageRecord.getMobileTxBytes());
                lastRecord.setMobileRxBytes(usageRecord.getMobileRxBytes());

                lastRecord.setRxTotal(div1);
                lastRecord.setTxTotal(div2);

                lastRecord.setTotal(div);

                lastRecord.setPeriodStart(ApplicationController.getInstance().getPreferences().getPeriodStart());
                lastRecord.setId(database.insert(lastRecord));

            } else {

                long sum1 = 0;
                long sum2 = 0;
                long sum;

                if (launchCount == 0) {
                    sum1 = lastRecord.getRxTotal();
                    sum2 = lastRecord.getTxTotal();
                    sum = sum1 + sum2;
                } else if (usageRecord.getMobileRxBytes() >= lastRecord.getMobileRxBytes() && usageRecord.getMobileTxBytes() >= lastRecord.getMobileTxBytes()) {
                    sum1 = lastRecord.getRxTotal() + (usageRecord.getMobileRxBytes() - lastRecord.getMobileRxBytes());
                    sum2 = lastRecord.getTxTotal() + (usageRecord.getMobileTxBytes() - lastRecord.getMobileTxBytes());
                    sum = sum1 + sum2;
                    JLog.i("AAAAAAAA", "Chua reboot-> tru chenh lech: " + sum);
                } else {
                    // counters were reset by a reboot, add the new values as they are
                    sum1 = lastRecord.getRxTotal() + usageRecord.getMobileRxBytes();
                    sum2 = lastRecord.getTxTotal() + usageRecord.getMobileTxBytes();
                    sum = sum1 + sum2;
                    JLog.i("AAAAAAAA", "Vua reboot xong -> cong tong: " + sum);
                }

                lastRecord.setMobileTxBytes(usageRecord.getMobileTxBytes());
                lastRecord.setMobileRxBytes(usageRecord.getMobileRxBytes());

                lastRecord.setRxTotal(sum1);
                lastRecord.setTxTotal(sum2);

                lastRecord.setTotal(sum);
                lastRecord.setLastTime(now.getTimeInMillis() / 1000);

                database.update(lastRecord);
            }

        }

        database.setSyncStatus(1);

        long sum = database.getTotalUsage(ApplicationController.getInstance().getPreferences().getPeriodStart(), ApplicationController.getInstance().getPreferences().getPeriodEnd());
        JLog.i("AAAAAAAAa", "SUM = " + sum);
        if (ApplicationController.getInstance().getPreferences().getPackageVolume() > 0 &&
                sum >= ApplicationController.getInstance().getPreferences().getHighSpeedLimit() &&
                ApplicationController.getInstance().getPreferences().getOverVolumeWarnedPackage() != usageRecord.getPackageId()

                ) {
            showNotification(context, "Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký");
            ApplicationController.getInstance().getPreferences().setOverVolumeWarnedPackage(usageRecord.getPackageId());
            ApplicationController.getInstance().getPreferences().setNearVolumeWarnedPackage(usageRecord.getPackageId());
            AppPreferences.saveWarningOverVolume(context, usageRecord.getPackageId());
            AppPreferences.saveWarningNearVolume(context, usageRecord.getPackageId());
        } else if (ApplicationController.getInstance().getPreferences().getPackageVolume() > 0 &&
                sum >= ApplicationController.getInstance().getPreferences().getHighSpeedLimit() * 0.9
                ) {
            if (ApplicationController.getInstance().getPreferences().getNearVolumeWarnedPackage() != usageRecord.getPackageId()) {
                showNotification(context, "Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký");
                ApplicationController.getInstance().getPreferences().setNearVolumeWarnedPackage(usageRecord.getPackageId());
                AppPreferences.saveWarningNearVolume(context, usageRecord.getPackageId());
            }
        }

        database.close();

        try {
            Thread.sleep(ApplicationController.getInstance().getPreferences().getCollectDelay() * 1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (launchCount == 0) launchCount++;

    }

    private void showNotification(Context context, String text) {

        JLog.i("AAAAAAAAAAAAAA", text);

        Intent resultIntent = new Intent(context, SingleFragmentActivity.class);
        resultIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setPriority(2);

        mBuilder.setContentIntent(resultPendingIntent);

        //Set sound of notification
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mBuilder.setSound(alarmSound);

        addNotificationAction(context, mBuilder);

        Notification note = mBuilder.build();

        note.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(0, note);
    }

    void addNotificationAction(Context context, NotificationCompat.Builder mBuilder) {

        Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
        notificationIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());

        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent
                .FLAG_UPDATE_CURRENT);

        mBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_calendar_white, "XEM CHI TIẾT", intent));

    }

    private boolean isSameDayAndMonth(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }

}
