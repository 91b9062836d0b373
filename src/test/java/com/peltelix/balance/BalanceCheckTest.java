/*
 * Tests the balance check: the balance screen dials a USSD code, and the app's accessibility
 * service, USSDResponseReceiver, reads the carrier's reply dialog and starts the screen that shows
 * the result. Setup enables that service in secure settings and creates it. ussdReply builds the
 * node tree and window event the service is handed, so every reply goes through
 * onAccessibilityEvent. The screen's call is read from startActivityForResult on its shadow, and
 * the service's follow-up dial and result screen from startActivity on the service's shadow. Other
 * tests cover the daily alarm, the time picker across recreation, leaving during a check, and the
 * drop compared with recorded call costs.
 */
package com.peltelix.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BalanceCheckTest extends HostedTest {

    /**
     * Created fresh before each test; ussdReply sends events to it, and the tests read the
     * activities it starts.
     */
    private USSDResponseReceiver service;

    @Before
    public void userTurnsTheServiceOn() {
        // The user has turned the app's accessibility service on in the system settings.
        Settings.Secure.putInt(Host.context().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(Host.context().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.peltelix/com.peltelix.balance.USSDResponseReceiver");
        service = Robolectric.setupService(USSDResponseReceiver.class);
    }

    /** The phone's USSD reply dialog, as the accessibility service is handed it. */
    private void ussdReply(String text) {
        // The tree is an AlertDialog node holding a TextView with the reply text and a Button, and
        // it is attached as the event's source through ShadowAccessibilityRecord.
        AccessibilityNodeInfo dialog = AccessibilityNodeInfo.obtain();
        dialog.setClassName("android.app.AlertDialog");
        AccessibilityNodeInfo message = AccessibilityNodeInfo.obtain();
        message.setClassName("android.widget.TextView");
        message.setText(text);
        shadowOf(dialog).addChild(message);
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setClassName("android.widget.Button");
        shadowOf(dialog).addChild(button);
        // A TYPE_WINDOW_STATE_CHANGED event carrying the dialog class name is what the service
        // receives when a dialog window appears.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("android.app.AlertDialog");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(dialog);
        service.onAccessibilityEvent(event);
    }

    /** Waits for the balance screen's *101# call. */
    private void awaitCheck(Activity balance) {
        // Polls for up to 5000 ms until the next activity started for result is an ACTION_CALL;
        // peek leaves it queued, so the get below can take it and check its number.
        assertTrue(Host.await(() -> {
            Intent call = shadowOf(balance).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(balance).peekNextStartedActivityForResult().intent;
            return call != null && Intent.ACTION_CALL.equals(call.getAction());
        }, 5000));
        // The number is URI-encoded, so # appears as %23.
        assertEquals("tel:*101%23", shadowOf(balance).getNextStartedActivityForResult().intent.getData().toString());
    }

    @Test
    public void ussdReplyBecomesTheBalanceOnScreen() {
        ApplicationController.getInstance().getAppState().setNetwork("VIETTEL");
        Host.open(BalanceFragment.class.getName(), null);

        // The daily check: at 21:00, a notification that opens the screen, which checks at once.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.context().getSystemService(Context.ALARM_SERVICE));
        // The alarm repeats every INTERVAL_DAY and first fires at 21:00 local time, formatted
        // HH:mm.
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
        assertEquals("21:00", new SimpleDateFormat("HH:mm").format(new Date(daily.triggerAtTime)));
        alarms.fireAlarm(daily);
        Host.settle(50);
        NotificationManager manager = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification report = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Báo cáo ngày", report.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is started directly, and the balance screen it opens
        // dials without any tap.
        Activity balance = Host.start(shadowOf(report.contentIntent).getSavedIntent());
        awaitCheck(balance);

        // Viettel: the main account comes first, then the service dials *102# for the promotion accounts.
        ussdReply("TKC 52.500d, han su dung 20/12/2030");
        // After the main-account reply, the service itself starts an ACTION_DIAL for the second
        // code, so it is taken from the service's shadow and not the screen's.
        Intent second = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, second.getAction());
        assertEquals("tel:*102%23", second.getData().toString());
        ussdReply("KM1 10.000d, KM2 2.500d");

        Intent shown = shadowOf(service).getNextStartedActivity();
        assertNotNull(shown);
        Activity result = Host.start(shown);
        List<String> texts = Host.texts(result);
        // The main account shows as 52.500, and the promotion accounts as their sum: 10.000 +
        // 2.500 = 12.500.
        assertTrue(texts.toString(), texts.contains("52.500"));
        assertTrue(texts.toString(), texts.contains("12.500"));
        // The reading's time is today's, in the screen's format.
        String today = new SimpleDateFormat("dd/MM").format(new Date());
        // Only the first five characters, dd/MM, are compared, so the clock time after them does
        // not matter.
        assertEquals(today, ((TextView) result.findViewById(R.id.time)).getText().toString().substring(0, 5));
    }

    @Test
    public void unreadableReplyIsReportedAsAnError() {
        ApplicationController.getInstance().getAppState().setNetwork("MOBI");
        Activity balance = Host.open(BalanceFragment.class.getName(), null);
        balance.findViewById(R.id.query).performClick();
        awaitCheck(balance);

        // A reply with no balance figures ends in the error toast, the controller's USSD error
        // flag set and no last balance kept.
        ussdReply("He thong dang ban, vui long thu lai sau");
        Host.start(shadowOf(service).getNextStartedActivity());
        assertEquals("Có lỗi khi tra cứu số dư tài khoản. Vui lòng thử lại!", ShadowToast.getTextOfLatestToast());
        assertTrue(ApplicationController.getInstance().isUssdError());
        assertEquals(null, ApplicationController.getInstance().getLastBalance());
    }
    /**
     * Builds the screen through ActivityController instead of Host.open so that a test can
     * recreate or destroy it.
     */
    private static ActivityController<SingleFragmentActivity> balanceScreen() {
        Intent intent = new Intent(Host.context(), SingleFragmentActivity.class)
                .putExtra("fragment", BalanceFragment.class.getName());
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup();
    }

    @Test
    public void theCheckTimePickerStillSetsTheTimeAfterTheScreenTurns() {
        ActivityController<SingleFragmentActivity> screen = balanceScreen();
        screen.get().findViewById(R.id.pick_hour).performClick();
        Host.settle(50);
        // recreate rebuilds the activity while the picker is open; the picker taken afterwards is
        // the latest dialog, and its OK must still reach the new screen's fields.
        screen.recreate();
        Host.settle(50);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The time is stored as minutes since midnight: 8 * 60 + 30 = 510.
        assertEquals(8 * 60 + 30, ApplicationController.getInstance().getAppState().getBalanceCheckTime());
        assertEquals("08:30", ((TextView) screen.get().findViewById(R.id.hour)).getText().toString());
    }

    @Test
    public void leavingTheScreenWhileTheLogsAreCopiedDialsNothing() {
        ApplicationController.getInstance().getAppState().setNetwork("MOBI");
        ActivityController<SingleFragmentActivity> screen = balanceScreen();
        screen.get().findViewById(R.id.query).performClick();
        // The screen is torn down right after the tap; the 500 ms settle then lets pending work
        // run, and no call may have been started.
        screen.pause().stop().destroy();
        Host.settle(500);
        assertEquals(null, shadowOf(screen.get()).getNextStartedActivityForResult());
    }

    /**
     * Inserts one call with the given time and cost, an id taken from the time in whole seconds,
     * and a fixed number, duration of 60 and direction of 1; the database is opened and closed
     * around each insert.
     */
    private static void call(long time, float cost) {
        HistoryDatabase history = new HistoryDatabase(Host.context());
        history.open();
        CallRecord call = new CallRecord();
        call.setId((int) (time / 1000));
        call.setDate(time);
        call.setNumber("0981234567");
        call.setDuration(60);
        call.setDirection(1);
        call.setCost(cost);
        history.insertCall(call);
        history.close();
    }

    @Test
    public void nextReadingSetsTheDropAgainstWhatTheCallsSinceTheMilestoneCost() {
        ApplicationController.getInstance().getAppState().setNetwork("MOBI");
        Activity balance = Host.open(BalanceFragment.class.getName(), null);
        // A fresh milestone.
        balance.findViewById(R.id.reset).performClick();
        awaitCheck(balance);
        ussdReply("TKC 60.000d, KM 5.000d");
        balance = Host.start(shadowOf(service).getNextStartedActivity());

        // A call before the milestone and one after it.
        call(System.currentTimeMillis() - 3600 * 1000, 900);
        call(System.currentTimeMillis() + 1000, 13000);
        balance.findViewById(R.id.query).performClick();
        awaitCheck(balance);
        ussdReply("TKC 34.000d, KM 5.000d");
        Activity result = Host.start(shadowOf(service).getNextStartedActivity());

        List<String> texts = Host.texts(result);
        // The drop is 65.000 - (34.000 + 5.000) = 26.000, twice the 13.000 that the calls since
        // the milestone cost, and the warning view is shown for this gap.
        assertTrue(texts.toString(), texts.contains(": 26.000"));
        assertTrue(texts.toString(), texts.contains("Cước thực gọi (Peltelix tự tính): 13.000"));
        assertTrue(result.findViewById(R.id.warn).isShown());
        // Out of ten parts of the milestone's 65.000.
        assertEquals(2f, ((LinearLayout.LayoutParams) result.findViewById(R.id.long_spent_bar).getLayoutParams()).weight, 0f);
        assertEquals(4f, ((LinearLayout.LayoutParams) result.findViewById(R.id.long_delta_bar).getLayoutParams()).weight, 0f);
    }
}
