/*
 * Seeds the message history with paid-service messages and checks two ways the app reacts to them.
 * The first is a scan from the service menu that lists each service once, marks which ones are
 * still active, and cancels one by SMS. The second is a popup that an incoming registration
 * message raises over other apps. The scan test writes every message through HistoryDatabase and
 * closes it before any screen opens, so the scan finds them stored.
 */
package com.peltelix.simconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltelix.MainActivity2;
import com.peltelix.PackageSelectTest;
import com.peltelix.R;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.tuenti.smsradar.Sms;
import com.tuenti.smsradar.h;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

public class ServiceCheckTest extends HostedTest {

    private static final long MINUTE = 60000;

    /**
     * Stores one message as a CallRecord dated ago milliseconds before now, with type 3 for every
     * message. For example, ago = 90 * MINUTE puts the record 5,400,000 ms in the past.
     */
    private static void sms(HistoryDatabase history, int id, String number, int direction, long ago, String text) {
        CallRecord record = new CallRecord();
        record.setId(id);
        record.setNumber(number);
        record.setType(3);
        record.setDirection(direction);
        record.setDate(System.currentTimeMillis() - ago);
        record.setContent(text);
        history.insertCall(record);
    }

    @Test
    public void scanFindsEachPaidServiceOnceAndCancelsOneBySms() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        HistoryDatabase history = new HistoryDatabase(Host.context());
        history.open();
        // Two services are seeded. The one on 1331 is registered and never cancelled. The one on
        // 9120 is registered 80 minutes ago and cancelled ten minutes later, so only the first
        // should count as still charging.
        sms(history, 9120011, "1331", 1, 90 * MINUTE, "DK");
        sms(history, 9120012, "1331", 0, 89 * MINUTE, "Quy khach da dang ky thanh cong dich vu (2000d/ngay)."
                + " Soan HUY MTV gui 1331. Tran trong.");
        sms(history, 9120013, "9120", 0, 80 * MINUTE, "Quy khach da dang ky thanh cong dich vu Mclip (5000d/tuan).");
        sms(history, 9120014, "9120", 0, 70 * MINUTE, "Quy khach da huy dich vu Mclip thanh cong.");
        history.close();

        Activity menu = Host.open(VasMenuFragment.class.getName(), null);
        menu.findViewById(R.id.ripple_check_vas_auto).performClick();
        Activity scan = Host.next(menu);
        ListView list = scan.findViewById(R.id.historyList);
        // The adapter is read only after this poll sees it set, waiting at most 3000 ms.
        assertTrue(Host.await(() -> list.getAdapter() != null, 3000));
        Touch.animate(3500);
        assertTrue(Host.texts(scan).contains("Phát hiện 1 dịch vụ có thể bạn đang phải trả tiền!"));
        // Both services are listed, the active one at position 0 and the cancelled one after it,
        // while the summary counts only one.
        assertEquals(2, list.getAdapter().getCount());
        ServiceInfo registered = (ServiceInfo) list.getAdapter().getItem(0);
        assertTrue(registered.getTitle().startsWith("Mobi"));
        assertTrue(registered.isActive());
        assertTrue(!((ServiceInfo) list.getAdapter().getItem(1)).isActive());

        // Clicking the active service opens its detail screen, whose message list starts with a
        // header row.
        list.performItemClick(null, 0, 0);
        Activity detail = Host.next(scan);
        ListView messages = detail.findViewById(R.id.historyList);
        assertTrue(Host.await(() -> messages.getChildCount() > 0, 2000));
        View header = messages.getChildAt(0);
        // The cancel syntax and short code are taken from the registration text, which carries
        // them after its price. The unreg button turns them into an SMS intent addressed to that
        // code, with the syntax as body.
        assertEquals("HUY MTV", ((TextView) header.findViewById(R.id.syntax)).getText().toString());
        assertEquals("1331", ((TextView) header.findViewById(R.id.service_code)).getText().toString());
        header.findViewById(R.id.unreg).performClick();
        Intent sent = Touch.sent(detail);
        assertEquals("sms:1331", sent.getDataString());
        assertEquals("HUY MTV", sent.getStringExtra("sms_body"));
    }

    @Test
    public void registrationMessageShowsAPopupThatLeadsToTheScan() {
        // Overlay permission is granted first, since the popup is drawn over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is called directly with the application context, as if an SMS from 1221 had
        // just arrived.
        new SmsVasReceiver().onSmsReceived(new Sms("1221",
                "Quy khach da dang ky thanh cong dich vu Imuzik, gia 1000d/ngay", h.RECEIVED), app);
        List<View> shown = Touch.overlays();
        assertEquals(1, shown.size());
        View popup = shown.get(0);
        assertEquals("Bạn vừa đăng ký sử dụng dịch vụ từ 1221",
                ((TextView) popup.findViewById(R.id.number)).getText().toString());
        // The cost view holds the part of the message after "gia ", here 1000d/ngay, with one
        // space kept on each side.
        assertEquals(" Giá: 1000d/ngay ", ((TextView) popup.findViewById(R.id.cost)).getText().toString());
        popup.findViewById(R.id.detail).performClick();
        // The detail button starts MainActivity2 with scan_service set to true. The test reads
        // that intent back from the application's queue of started activities.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("scan_service", false));
    }
}
