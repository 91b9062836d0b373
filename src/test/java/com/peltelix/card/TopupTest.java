/*
 * Tests phone top-ups, postpaid orders and card purchases paid from the wallet. Each signs in with
 * a set wallet balance and password, then checks both the screens and the server's account and
 * order records. Screens are reached through DeepLinkRouter links from the home screen or from a
 * screen already open, and Host.next or Touch.next returns the activity a step starts. Server
 * effects are seen through Accounts.User.balance and through TopupOrders' orders, mails and
 * runSchedule, which moves postpaid orders on a step at a time. Many checks poll with Host.await
 * because history lists, card codes and printouts arrive from background work.
 */
package com.peltelix.card;

import static com.peltelix.host.Touch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.peltelix.R;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.host.BluetoothPrinter;
import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.Accounts;
import com.peltelix.server.TopupOrders;
import com.peltelix.utils.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class TopupTest extends HostedTest {

    /** Signs the phone in with the given wallet balance and wallet password on the stand-in. */
    static Accounts.User signIn(String phone, long balance, String walletPassword) {
        // Every user here has the same login password; the wallet password may be null, and those
        // tests confirm payment without typing one.
        return Host.signIn(phone, "dangnhap1", balance, walletPassword);
    }

    /** Follows a link of the home screen (its wallet and payment functions) to the screen it opens. */
    static Activity openFromHome(String link) {
        // Home is launched first because the last test shows that a card bought before home has
        // loaded lacks the carriers' top-up codes.
        Activity home = Host.launch();
        DeepLinkRouter.getInstance().openLink(home, link);
        return Host.next(home);
    }

    /** Follows a link as the app's router does, from the given screen. */
    static Activity follow(Activity from, String link) {
        DeepLinkRouter.getInstance().openLink(from, link);
        return Host.next(from);
    }

    @Test
    public void topUpAPhonePickedFromRecentCalls() {
        Accounts.User user = signIn("0914000001", 300000, "135790");
        Host.grant(Manifest.permission.READ_CALL_LOG);
        long now = System.currentTimeMillis();
        // Three calls go to two numbers, the two newest to the same number; the list must show
        // that number once, from its newest call.
        DeviceLog.call("0986777222", "Minh", CallLog.Calls.INCOMING_TYPE, 5, now - 7200000);
        DeviceLog.call("0914555111", "Lan", CallLog.Calls.OUTGOING_TYPE, 10, now - 3600000);
        DeviceLog.call("0914555111", "Lan", CallLog.Calls.OUTGOING_TYPE, 30, now - 60000);

        Activity topup = openFromHome("peltelix://com.peltelix.card");
        assertTrue(Touch.shows(topup, "50.000 đ"));
        topup.findViewById(R.id.recent_call).performClick();
        // One row a number, newest call first.
        assertTrue(Touch.shows(topup, "Minh"));
        assertEquals(1, java.util.Collections.frequency(Host.texts(topup), "0914555111"));
        Touch.tap(topup, "Lan");
        // Picking a row fills the number field with the number formatted in 4-3-3 groups.
        assertEquals("0914-555-111", ((EditText) topup.findViewById(R.id.number)).getText().toString());
        Touch.tap(topup, "50.000 đ");
        topup.findViewById(R.id.prepaid).performClick();
        assertEquals("Giảm 2.5%", text(topup, R.id.discount));
        // With prepaid chosen, 2.5% comes off: 50.000 - 1.250 = 48.750.
        assertEquals("48.750 đ", text(topup, R.id.price));
        topup.findViewById(R.id.action).performClick();

        Activity confirm = Host.next(topup);
        assertEquals("Nạp ngay", text(confirm, R.id.txt_request_type));
        ((EditText) confirm.findViewById(R.id.password)).setText("000000");
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        assertTrue(Touch.shows(confirm, "Mật khẩu thanh toán không đúng"));
        // A wrong wallet password leaves the balance untouched; only the correct one below debits
        // the discounted price.
        assertEquals(300000, user.balance);
        ((EditText) confirm.findViewById(R.id.password)).setText("135790");
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        assertTrue(Touch.shows(confirm, "Yêu cầu nạp thẻ thành công!"));
        assertEquals(300000 - 48750, user.balance);

        // The scheduler menu item opens the history, whose processed tab is polled until the
        // finished order shows with the formatted number.
        shadowOf(topup).clickMenuItem(R.id.topup_scheduler);
        Activity history = Host.next(topup);
        Touch.tap(history, "Đã xử lý");
        assertTrue(Host.await(() -> Host.texts(history).contains("Nạp thành công"), 5000));
        assertTrue(Host.texts(history).contains("0914-555-111"));
    }

    @Test
    public void slowTopUpWaitsIsCancelledAndRepeated() {
        Accounts.User user = signIn("0914000002", 400000, null);
        Activity topup = openFromHome("peltelix://com.peltelix.card");
        assertTrue(Touch.shows(topup, "200.000 đ"));
        // What the back end does not serve cannot go on: a way of topping up a carrier lacks, a bad number.
        EditText number = topup.findViewById(R.id.number);
        number.setText("0921234567");
        Touch.tap(topup, "Nạp vào KM");
        assertEquals("Vietnamobile chưa hỗ trợ nạp vào ngày khuyến mại", text(topup, R.id.message));
        assertFalse(topup.findViewById(R.id.action).isEnabled());
        // The message follows each edit of the number, so a short number replaces the carrier
        // message with the invalid-number one.
        number.setText("012345");
        assertEquals("Số điện thoại không hợp lệ", text(topup, R.id.message));
        number.setText("0986777222");
        Touch.tap(topup, "200.000 đ");
        Touch.tap(topup, "Nạp chậm");
        topup.findViewById(R.id.postpaid).performClick();
        // Slow and postpaid at 200.000 is priced at 190.000, 10.000 less.
        assertEquals("190.000 đ", text(topup, R.id.price));
        topup.findViewById(R.id.action).performClick();

        // A slow top-up is priced by the back end first, with its latest time.
        Activity confirm = Touch.next(topup);
        assertEquals("Nạp chậm", text(confirm, R.id.txt_request_type));
        assertTrue(text(confirm, R.id.txt_time).startsWith("Trước "));
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        assertTrue(Touch.shows(confirm, "Yêu cầu nạp thẻ thành công!"));
        // No wallet password was set for this user, so confirming debits at once: 400.000 -
        // 190.000 = 210.000.
        assertEquals(400000 - 190000, user.balance);

        // The pending tab, as a link with tab=active opens it, cancels the order: the money comes back.
        Activity history = follow(confirm, "peltelix://com.peltelix.card.HistoryTabFragment?tab=active");
        assertTrue(Host.await(() -> Host.texts(history).contains("HỦY LỊCH"), 5000));
        Touch.tap(history, "HỦY LỊCH");
        Touch.tap(history, "Có");
        assertTrue(Touch.shows(history, "Hủy lịch thành công!"));
        // Cancelling restores the full 400.000.
        assertEquals(400000, user.balance);

        // The cancelled one is repeated: the same number, amount and way of topping up.
        Touch.tap(history, "Đã hủy");
        assertTrue(Host.await(() -> Host.texts(history).contains("NẠP LẠI"), 5000));
        // Made again (the phone turned), its page is still the cancelled orders'.
        Bundle saved = new Bundle();
        // The history's state is saved through the instrumentation, and a new activity of the same
        // class and intent is set up from that bundle.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(history, saved);
        FragmentActivity turned = (FragmentActivity) Robolectric.buildActivity(history.getClass(), history.getIntent()).setup(saved).get();
        Fragment tabs = turned.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // activeTab is read from the fragment that the view pager tags as page 2, found among the
        // tab host's child fragments.
        assertEquals(0, ((TopupHistoryFragment2) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2")).activeTab);
        // The repeat is tapped on the first history activity, not the rebuilt one.
        Touch.tap(history, "NẠP LẠI");
        Activity again = Host.next(history);
        // The repeated order refills the price and number; the price is polled because it may be
        // set after the activity starts.
        assertTrue(Host.await(() -> text(again, R.id.price).equals("190.000 đ"), 5000));
        assertEquals("0986-777-222", text(again, R.id.number));
    }

    @Test
    public void postpaidTopUpInThousandsDoneInParts() {
        Accounts.User user = signIn("0914000003", 1000000, null);
        Activity postpaid = openFromHome("peltelix://com.peltelix.card.postpaid");
        ((EditText) postpaid.findViewById(R.id.number)).setText("0986777222");
        ((EditText) postpaid.findViewById(R.id.value)).setText("250");
        // The value field is in thousands: 250 means 250.000, and the spelled-out amount is
        // rendered from that.
        assertEquals("Hai trăm năm mươi nghìn đồng", text(postpaid, R.id.text_format));
        postpaid.findViewById(R.id.get_price).performClick();
        // 250.000 is priced at 240.000, which the order debits: 1.000.000 - 240.000 = 760.000.
        assertTrue(Host.await(() -> text(postpaid, R.id.price).equals("240.000 VNĐ"), 5000));
        // The latest time is two days on, not 1000 times later.
        String due = new java.text.SimpleDateFormat("dd/MM").format(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
        // The due date is formatted dd/MM, and the time text only has to end with it.
        assertTrue(text(postpaid, R.id.time), text(postpaid, R.id.time).endsWith(due));
        postpaid.findViewById(R.id.submit).performClick();
        Touch.tap(postpaid, "TIẾP TỤC");
        assertTrue(Touch.shows(postpaid, "Đơn hàng!"));
        assertEquals(1000000 - 240000, user.balance);

        // The back end tops up 200.000 first; the pending tab shows the progress and the parts.
        TopupOrders.of(Host.server()).runSchedule();
        Touch.tap(postpaid, "Xem lịch nạp thẻ");
        Activity history = Host.next(postpaid);
        assertTrue(Host.await(() -> Host.texts(history).contains("200K"), 5000));
        // Tapping the 250K row opens the order's detail with its parts.
        Touch.tap(history, "250K");
        assertTrue(Touch.shows(history, "Chi tiết nạp thẻ"));

        // Done: the processed tab repeats it in the postpaid screen, in thousands again.
        TopupOrders.of(Host.server()).runSchedule();
        // A new history activity is opened by link so its lists are loaded after the order
        // finished.
        Activity history2 = follow(history, "peltelix://com.peltelix.card.HistoryTabFragment?tab=active");
        Touch.tap(history2, "Đã xử lý");
        assertTrue(Host.await(() -> Host.texts(history2).contains("NẠP LẠI"), 5000));
        Touch.tap(history2, "NẠP LẠI");
        Activity again = Host.next(history2);
        // Repeating fills the value as 250, in thousands, not 250000.
        assertEquals("250", text(again, R.id.value));
    }

    @Test
    @Config(qualifiers = "h600dp")
    public void everyFaceValueShowsAndTheLargestIsBought() {
        Accounts.User user = signIn("0914000005", 600000, "246802");
        Activity buy = openFromHome("peltelix://com.peltelix.card.game");
        // All six tiles are laid out: on a screen this high the list had only the height left
        // below it, one row.
        for (String value : new String[]{"10K", "20K", "50K", "100K", "200K", "500K"}) {
            // A tile with zero height was not laid out; each of the six must have some height.
            assertTrue(value, Touch.row(buy, value).getHeight() > 0);
        }
        // The preselected tile totals 97.000; picking the largest makes it 485.000, which is what
        // the balance drops by.
        assertEquals("97.000 VNĐ", text(buy, R.id.txt_total));
        Touch.tap(buy, "500K");
        assertEquals("485.000 VNĐ", text(buy, R.id.txt_total));
        buy.findViewById(R.id.buy_card_continue).performClick();

        Activity confirm = Host.next(buy);
        ((EditText) confirm.findViewById(R.id.password)).setText("246802");
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        assertTrue(Host.await(() -> user.balance == 600000 - 485000, 5000));
        // The user's first order on the server carries the 500.000 face value.
        assertEquals(500000, TopupOrders.of(Host.server()).orders(user).get(0).value);
    }

    @Test
    public void agentBuysCardsSeesTheCodesAndPrintsThem() throws Exception {
        Accounts.User agent = Host.server().accounts.byPhone("0914000004");
        // The account is fetched or registered first so it can be marked as an agent before signIn
        // sets its balance and wallet password.
        if (agent == null) agent = Host.server().accounts.register("0914000004", "daily@example.vn", AppUtils.md5("dangnhap1"));
        agent.agent = true;
        agent = signIn("0914000004", 500000, "112233");
        // The returned stream collects what the app sends to the printer paired under this name.
        java.io.ByteArrayOutputStream printed = BluetoothPrinter.pair("Máy in nhiệt");

        Activity tabs = Host.start(new Intent().setClassName(Host.context(), TopupAndCardActivity.class.getName()));
        Touch.tap(tabs, "Mua mã thẻ");
        assertTrue(Touch.shows(tabs, "Giá: 97.000 đ"));
        tabs.findViewById(R.id.btn_add).performClick();
        // Adding one card doubles the total: 2 x 97.000 = 194.000.
        assertEquals("194.000 VNĐ", text(tabs, R.id.txt_total));
        tabs.findViewById(R.id.buy_card_continue).performClick();

        Activity confirm = Host.next(tabs);
        assertEquals("daily@example.vn", text(confirm, R.id.email));
        assertEquals("2", text(confirm, R.id.txt_quatity));
        ((EditText) confirm.findViewById(R.id.password)).setText("112233");
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        Activity result = Touch.next(confirm);
        assertEquals(500000 - 194000, agent.balance);
        TopupOrders.Order order = TopupOrders.of(Host.server()).orders(agent).get(0);
        // The first card's code is looked up on the server so the wait can find it on screen.
        String code = order.cards.get(0).code;
        // The screen asks the back end for the cards 3 s after it opens.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(Host.await(() -> Host.texts(result).toString().contains(code), 5000));
        // Exactly one mail goes to the agent's address for this order.
        assertEquals(1, TopupOrders.of(Host.server()).mails().stream().filter(m -> m.to.equals("daily@example.vn")).count());

        // The agent's cards print at once: the printer is picked from the paired devices.
        Activity devices = Touch.next(result);
        Touch.tap(devices, "Máy in nhiệt");
        // Printing runs in the background, so the stream is polled for up to 10000 ms until the
        // second card's serial prefix appears.
        assertTrue(Host.await(() -> printed.toString().contains(order.cards.get(1).serial.substring(0, 4)), 10000));
        String receipt = printed.toString();
        // The receipt carries the order id and a face-value line, and serials are printed in
        // groups of four, so the first four characters are followed by a space.
        assertTrue(receipt, receipt.contains("MA GD: " + order.id));
        assertTrue(receipt.contains("Viettel     100.000 VND"));
        assertTrue(receipt.contains(order.cards.get(0).serial.substring(0, 4) + " "));

        // The cards bought, in the agent's store of cards: marked read once printed, unread on demand.
        assertEquals(1, order.cards.get(0).isRead);
        tabs.findViewById(R.id.rl_card_store).performClick();
        Activity store = Host.next(tabs);
        assertTrue(Host.await(() -> Host.texts(store).contains("Số lượng: 2"), 5000));
        Touch.tap(store, "Xem thẻ");
        assertTrue(Touch.shows(store, code));
        // Printed again a while later, that card only: a second receipt on the same printer in
        // this run, once the thread that printed the first has long ended.
        String serial = order.cards.get(0).serial.replaceAll("(.{4})(?!$)", "$1 ");
        // The 3000 ms settle lets the first print's thread end, and the stream is then cleared so
        // only the second receipt is checked.
        Host.settle(3000);
        printed.reset();
        Touch.tap(store, code);
        Touch.tap(store, "In thẻ");
        Touch.tap(store, "Đồng ý");
        assertTrue(Host.await(() -> printed.toString().contains(serial), 10000));
        // Only the chosen card is printed this time; the second card's serial must be absent.
        assertFalse(printed.toString().contains(order.cards.get(1).serial.replaceAll("(.{4})(?!$)", "$1 ")));
        Touch.tap(store, code);
        Touch.tap(store, "Đánh dấu chưa đọc");
        // Marking the card unread is saved back to the server, where isRead returns to 0.
        assertTrue(Host.await(() -> order.cards.get(0).isRead == 0, 5000));
    }

    @Test
    public void cardBoughtBeforeTheHomeScreenLoadedTopUpCodesSaysTheCarrierLacksTopUp() {
        Accounts.User user = signIn("0914000006", 300000, "112233");
        // The home screen, which saves the carriers' top-up codes, has not been opened yet.
        Activity tabs = Host.start(new Intent().setClassName(Host.context(), TopupAndCardActivity.class.getName()));
        Touch.tap(tabs, "Mua mã thẻ");
        assertTrue(Touch.shows(tabs, "Giá: 97.000 đ"));
        tabs.findViewById(R.id.buy_card_continue).performClick();
        Activity confirm = Host.next(tabs);
        ((EditText) confirm.findViewById(R.id.password)).setText("112233");
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        Activity result = Touch.next(confirm);
        String code = TopupOrders.of(Host.server()).orders(user).get(0).cards.get(0).code;
        // Cards appear on the result screen only after its 3 s delay.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(Host.await(() -> Host.texts(result).contains(code), 5000));

        Touch.tap(result, "Nạp thẻ");
        // Without the codes the home screen saves, tapping top-up shows the toast, and the card
        // code stays on screen.
        assertEquals("Nhà mạng chưa hỗ trợ chức năng này", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.texts(result).contains(code));
    }
}
