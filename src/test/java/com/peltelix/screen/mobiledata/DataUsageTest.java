/*
 * Drives the data-usage feature end to end under Robolectric. It puts the device on a mobile
 * network, picks a package and a cycle start on the settings screen, then sets the shadowed
 * traffic counters and fires the scheduled collection alarm by hand. Each sample() call sets new
 * counter totals before the alarm runs, so the collector sees the growth between alarms, and
 * warning() reads the notification the collector posts. The order matters: the alarm only exists
 * once the settings are submitted, and the first sample only sets the baseline.
 */
package com.peltelix.screen.mobiledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;
import java.util.List;

public class DataUsageTest extends HostedTest {

    /**
     * Bytes in a mebibyte. sample() multiplies in int, so a received total must stay under 2048 MB
     * or the product overflows before it is passed on.
     */
    private static final int MB = 1024 * 1024;

    private static String warning() {
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0. Null means none has been posted, which the test
        // treats as no warning.
        Notification notification = shadowOf(manager).getNotification(0);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The phone's mobile counters read the given total, and the collection alarm goes off. */
    private static void sample(ShadowAlarmManager alarms, int receivedMb) {
        ShadowTrafficStats.setMobileRxBytes(receivedMb * MB);
        // Sent bytes stay at 1 MB in every sample, so only received bytes grow and each delta
        // comes from receivedMb alone.
        ShadowTrafficStats.setMobileTxBytes(MB);
        // Runs the next scheduled alarm at once instead of waiting out its interval, so each
        // collection happens exactly when sample() is called.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.settle(50);
    }

    @Test
    public void trafficSamplesBecomePeriodTotalsAndWarnPastTheLimit() {
        // On mobile data.
        ConnectivityManager connectivity = (ConnectivityManager) Host.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected mobile network as the active one, so the collector counts the traffic
        // as mobile data.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        // Data usage screen, menu "Cài đặt": the package list opens at once.
        Activity usage = Host.open(DataUsageByAppFragment.class.getName(), null);
        shadowOf(usage).clickMenuItem(R.id.setting);
        Activity setting = Host.next(usage);
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null, 5000));
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        ListAdapter packages = grid.getAdapter();
        // Scans the adapter rows until the package-name label matches. The loop has no bound, so
        // the package must be in the list.
        int mi10 = 0;
        while (!"MI10".equals(((TextView) packages.getView(mi10, null, grid).findViewById(R.id.package_name)).getText())) mi10++;
        grid.performItemClick(packages.getView(mi10, null, grid), mi10, mi10);
        // The chosen package shows with the operator name in front of it.
        assertEquals("VIETTEL:MI10", ((TextView) setting.findViewById(R.id.package3g)).getText().toString());

        // Cycle from yesterday, checked every 15 minutes.
        setting.findViewById(R.id.start_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The check interval defaults to 15 minutes, which the alarm below repeats as 15 × 60 ×
        // 1000 = 900000 ms.
        assertEquals("15", ((TextView) setting.findViewById(R.id.interval)).getText().toString());
        setting.findViewById(R.id.submit).performClick();
        // Submitting closes the settings screen and schedules the repeating alarm that is read
        // next.
        assertTrue(setting.isFinishing());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
        assertEquals(15 * 60 * 1000L, alarms.peekNextScheduledAlarm().getIntervalMs());

        // The first sample is the baseline; later ones add what the counters grew by.
        sample(alarms, 100);
        // Counter totals go from 101 to 141 MB, so 40 MB is counted. That is under the limit, so
        // nothing is posted yet.
        sample(alarms, 140);
        assertEquals(null, warning());
        // The total reaches 147 MB, adding 6 MB for 46 MB in all. That is close to the 50 MB
        // package and brings the near-limit text.
        sample(alarms, 146);
        assertEquals("Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký", warning());
        // The total reaches 154 MB, adding 7 MB for 53 MB in all. That is past 50 MB, so the text
        // switches to used-up.
        sample(alarms, 153);
        assertEquals("Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký", warning());

        // The period total, and the price: the package's and 25 đ a 50 KB block past its 50 MB.
        Activity shown = Host.open(DataUsageByAppFragment.class.getName(), null);
        assertTrue(Host.await(() -> Host.texts(shown).contains("Tổng lưu lượng = 53.0 MB"), 5000));
        List<String> texts = Host.texts(shown);
        // The excess is 3 MB = 3072 KB, and 3072 / 50 = 61.44 blocks, times 25 đ gives 1.536 đ on
        // top of the package price.
        assertTrue(texts.toString(), texts.contains("Số tiền trả = 10.000 đ + 1.536 đ"));
    }
}
