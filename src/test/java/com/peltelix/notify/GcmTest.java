/*
 * Exercises push notifications end to end under Robolectric. push builds a GCM receive broadcast
 * with a type, a title and payload extras. posted waits until the notification manager's shadow
 * holds a notification with a given title. tap starts the saved intent of a notification's pending
 * intent and returns the fragment that the opened activity hosts. The first test runs through
 * every message type, action buttons, notifications shown at the same time, and types that post
 * nothing. The second test checks that launching the app stores a registration id and that the
 * test server records the device under it.
 */
package com.peltelix.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.peltelix.MainActivity2;
import com.peltelix.SingleFragmentActivity;
import com.peltelix.card.BalanceManagerFragment;
import com.peltelix.card.CardRequestHistoryFragment;
import com.peltelix.card.MessageHistoryFragment;
import com.peltelix.card.TopupHistoryFragment;
import com.peltelix.card.TopupHistoryFragment2;
import com.peltelix.card.TopupRequestFragment;
import com.peltelix.HomeCostFragment;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.promotion.PromotionFragment;
import com.peltelix.screen.bill.BillRemindFragment;
import com.peltelix.screen.bill.BillSubServiceFragment;
import com.peltelix.server.DeviceCalls;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcmTest extends HostedTest {

    private static Application app() {
        // The host context is the application itself, so the cast holds and system services come
        // from it.
        return (Application) Host.context();
    }

    private static List<Notification> notifications() {
        // The shadow lists every notification posted so far in the test, not only the newest one.
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Delivers a push message of the type, with its payload as key, value pairs, as GCM does. */
    private static void push(String type, String... payload) {
        // The title defaults to "Tin " plus the type. The payload pairs are put afterwards, so a
        // "title" pair replaces that default.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName())
                .putExtra("type", type).putExtra("title", "Tin " + type);
        // The varargs must hold an even number of strings, each key followed by its value.
        for (int i = 0; i < payload.length; i += 2) intent.putExtra(payload[i], payload[i + 1]);
        app().sendBroadcast(intent);
        Host.settle(0);
    }

    /** The notification titled so, once posted. */
    private static Notification posted(String title) {
        // The lookup is polled for up to 5000 ms, and the title is the assertion message if it
        // times out.
        assertTrue(title, Host.await(() -> find(title) != null, 5000));
        return find(title);
    }

    private static Notification find(String title) {
        for (Notification n : notifications()) {
            // String.valueOf turns a missing title into the text "null", so a notification without
            // a title never matches a real title.
            if (title.equals(String.valueOf(shadowOf(n).getContentTitle()))) return n;
        }
        return null;
    }

    /** Taps the notification (or its action) and returns the screen it opens. */
    private static Fragment tap(android.app.PendingIntent intent, Class<? extends Activity> host) {
        // Starting the PendingIntent's saved intent reproduces the tap. The opened activity must
        // be the expected host class before its hosted fragment is returned.
        Activity activity = Host.start(shadowOf(intent).getSavedIntent());
        assertEquals(host, activity.getClass());
        return Touch.hosted(activity);
    }

    @Test
    public void eachMessageTypePostsItsNotificationWhoseTapOpensItsScreen() {
        Host.signIn("0918000003", "123456");
        Host.launch();
        // The expiry is one hour ahead in seconds since the epoch, which keeps the time-limited
        // payloads (reminder, promotion, two-step) unexpired during the test.
        String later = String.valueOf(System.currentTimeMillis() / 1000 + 3600);
        // Each case gives the type, the activity the tap must open, the fragment it must host, and
        // the payload pairs.
        Object[][] cases = {
                {"TOPUP", MainActivity2.class, TopupHistoryFragment.class, new String[]{"message", "Nạp thẻ thành công"}},
                {"DEPOSIT", MainActivity2.class, BalanceManagerFragment.class, new String[]{"message", "Đã nạp tiền vào ví", "balance", "50000"}},
                {"topup_cancel", SingleFragmentActivity.class, TopupHistoryFragment2.class, new String[]{"message", "Lệnh nạp đã hủy"}},
                {"TOPUP_CARD", SingleFragmentActivity.class, CardRequestHistoryFragment.class, new String[]{"message", "Thẻ đã được gửi"}},
                {"PAYBILL", SingleFragmentActivity.class, BillSubServiceFragment.class,
                        new String[]{"message", "Hóa đơn điện", "service_code", "TTDIEN", "customer_code", "PD0001", "sub_service_id", "1"}},
                {"OTHER", MainActivity2.class, MessageHistoryFragment.class, new String[]{"message", "Tin nhắn"}},
                {"REMIND_PAYMENT", SingleFragmentActivity.class, BillRemindFragment.class,
                        new String[]{"message", "Sắp đến hạn", "id", "7", "link", "peltelix://com.peltelix.bill.remind", "expired_time", later,
                                "content", "Hóa đơn điện sắp đến hạn", "button", "THANH TOÁN", "background", Host.server().url() + "/remind.png"}},
                {"link", SingleFragmentActivity.class, BalanceManagerFragment.class,
                        new String[]{"content", "Xem ví", "url", "peltelix://com.peltelix.card.wallet", "icon", Host.server().url() + "/icon.png"}},
                {"promotion", MainActivity2.class, PromotionFragment.class,
                        new String[]{"message", "Tặng 20% thẻ nạp", "network", "VIETTEL", "start_time", "0", "end_time", later}},
                {"news", MainActivity2.class, HomeCostFragment.class, new String[]{"message", "Bản tin"}},
        };
        Map<String, Notification> posted = new HashMap<>();
        for (Object[] c : cases) {
            String type = (String) c[0];
            push(type, (String[]) c[3]);
            Notification notification = posted("Tin " + type);
            // Notifications are kept by type so that the promotion's action button can be tapped
            // after the loop.
            posted.put(type, notification);
            // The unchecked cast holds because the second column of the table only holds activity
            // classes.
            Fragment screen = tap(notification.contentIntent, (Class<? extends Activity>) c[1]);
            assertEquals(type, c[2], screen.getClass());
        }
        // A message with an action opens the action's screen, from the notification and from its button.
        push("OTHER", "title", "Nạp thẻ", "message", "Nạp thẻ cho thuê bao", "action_title", "NẠP THẺ", "action", "peltelix://com.peltelix.card");
        Notification withAction = posted("Nạp thẻ");
        // The action link leads to the top-up request screen both from the notification body and
        // from its first action button.
        assertTrue(tap(withAction.contentIntent, SingleFragmentActivity.class) instanceof TopupRequestFragment);
        assertTrue(tap(withAction.actions[0].actionIntent, SingleFragmentActivity.class) instanceof TopupRequestFragment);
        // The promotion offers to schedule a top-up.
        assertTrue(tap(posted.get("promotion").actions[0].actionIntent, MainActivity2.class) instanceof TopupRequestFragment);

        // Messages shown together each keep their notification and their own screen.
        int shown = notifications().size();
        // A second TOPUP and a second link arrive while earlier notifications of the same types
        // are showing. They must add two notifications rather than replace them, and the new link
        // keeps its own target.
        push("TOPUP", "title", "Nạp 1", "message", "Nạp thẻ thành công");
        posted("Nạp 1");
        push("link", "title", "Ưu đãi", "content", "Nạp thẻ", "url", "peltelix://com.peltelix.card", "icon", Host.server().url() + "/icon.png");
        Notification link = posted("Ưu đãi");
        assertEquals(shown + 2, notifications().size());
        assertTrue(tap(link.contentIntent, SingleFragmentActivity.class) instanceof TopupRequestFragment);

        // A two-step request is passed to its receiver, which asks for the confirmation; the
        // other types post nothing here.
        push("VERIFY_2STEP", "message", "Xác nhận đăng nhập", "link_confirm", "aHR0cDovL3g=", "expired_time", later);
        // The two-step notification carries a title set by its receiver, not the "Tin
        // VERIFY_2STEP" title put on the push.
        posted("Xác thực 2 lớp");
        push("database_update");
        push("VERIFY_LOGIN", "link_confirm", "aHR0cDovL3g=");
        Host.settle(500);
        // Three notifications were added since the count: the TOPUP, the link and the two-step
        // confirmation. database_update and VERIFY_LOGIN add none.
        assertEquals(shown + 3, notifications().size());
    }

    @Test
    public void theDeviceIsRegisteredForPushAtStart() {
        Host.launch();
        // Registration completes after launch, so the stored id is polled until it is non-empty.
        assertTrue(Host.await(() -> !GcmManager.getStoredRegistrationId(app()).isEmpty(), 5000));
        String regId = GcmManager.getStoredRegistrationId(app());
        // The server's record of the device is polled separately, keyed by the same registration
        // id.
        assertTrue(Host.await(() -> DeviceCalls.of(Host.server()).device(regId) != null, 5000));
        Map<String, String> device = DeviceCalls.of(Host.server()).device(regId);
        assertEquals("android", device.get("os"));
        assertNotNull(device.get("imei"));
    }
}
