/*
 * Covers the card screens' wallet flows against the in-process server. Deposits by bank transfer
 * and online payment settle a top-up order that is waiting for funds, and such an order can also
 * be cancelled from the wallet history. Other tests send money to another user with the wallet
 * password, open a pushed notification into the inbox, and visit help and web pages that carry the
 * user's app token. Signing in, opening from home and following deep links come from TopupTest.
 * page fetches the addresses the WebView was given, rewritten to the local server, so the test can
 * play the bank's redirects and see their server-side effects.
 */
package com.peltelix.card;

import static com.peltelix.card.TopupTest.follow;
import static com.peltelix.card.TopupTest.openFromHome;
import static com.peltelix.card.TopupTest.signIn;
import static com.peltelix.host.Touch.next;
import static com.peltelix.host.Touch.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;

import com.peltelix.R;
import com.peltelix.database.BadgeCounter;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.notify.GcmIntentService;
import com.peltelix.server.Accounts;
import com.peltelix.server.TopupOrders;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WalletTest extends HostedTest {

    /** What the WebView loads from the wallet's site (the stand-in), with the headers given. */
    private static JSONObject page(String url, String token) throws Exception {
        String local = url.replace("https://wallet.example", Host.server().url())
                .replace("http://m.wallet.example", Host.server().url());
        HttpURLConnection connection = (HttpURLConnection) new URL(local).openConnection();
        // Only the deposit page itself is fetched with the user's token, as the WebView loaded it;
        // redirect addresses are fetched with null and send no apptoken header.
        if (token != null) connection.setRequestProperty("apptoken", token);
        // A status of 400 or more is read from the error stream, so the error body is still parsed
        // rather than getInputStream throwing.
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            // The body is decoded as UTF-8 and must be a JSON object, or the JSONObject
            // constructor throws and the test fails.
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    private static void tapBank(Activity deposit, int index) {
        RecyclerView banks = deposit.findViewById(R.id.bank_choice);
        // The bank list fills later, so the test polls up to 5000 ms for more than index children
        // before getChildAt(index) is used.
        assertTrue(Host.await(() -> banks.getChildCount() > index, 5000));
        banks.getChildAt(index).performClick();
        // A short settle lets the screen update the guidance and fee texts that follow the chosen
        // bank.
        Host.settle(100);
    }

    @Test
    public void depositOnlinePaysTheWaitingOrderAndTheWalletShowsIt() throws Exception {
        // A zero balance cannot pay the 50.000 đ top-up, so the order is kept waiting and the
        // deposit screen opens.
        Accounts.User user = signIn("0915000001", 0, null);
        // A top-up that the empty wallet cannot pay waits for a deposit.
        Activity topup = openFromHome("peltelix://com.peltelix.card");
        assertTrue(Touch.shows(topup, "50.000 đ"));
        ((EditText) topup.findViewById(R.id.number)).setText("0986777222");
        Touch.tap(topup, "50.000 đ");
        topup.findViewById(R.id.prepaid).performClick();
        topup.findViewById(R.id.action).performClick();
        Activity confirm = Host.next(topup);
        confirm.findViewById(R.id.pay_confirm_payment).performClick();

        // The deposit screen asks for what is missing, the waiting order in its cart.
        Activity deposit = next(confirm);
        // The cart count of 1 is the waiting order.
        assertTrue(Host.await(() -> text(deposit, R.id.item_count).equals("1"), 5000));
        // The amount asked for is 49.000, not the 50.000 face value, and is also written out in
        // words.
        assertEquals("49.000", text(deposit, R.id.amount));
        assertEquals("Bốn mươi chín nghìn đồng", text(deposit, R.id.text_format));
        // By bank transfer: the wallet's account, and the user's phone in the description.
        tapBank(deposit, 0);
        // The transfer description is "NAP" followed by the signed-in user's phone.
        assertEquals("Nội dung chuyển khoản: NAP 0915000001", text(deposit, R.id.guide_bank_desc));
        deposit.findViewById(R.id.fee_detail).performClick();
        Activity fees = Host.next(deposit);
        assertEquals("https://wallet.example/phichuyenkhoan.html",
                shadowOf((WebView) fees.findViewById(R.id.webview)).getLastLoadedUrl());
        // Back goes first to the page before, then leaves the screen.
        WebView feePage = fees.findViewById(R.id.webview);
        // With history present, back must call goBack exactly once and leave the screen open; with
        // none, back finishes it.
        shadowOf(feePage).setCanGoBack(true);
        fees.onBackPressed();
        assertEquals(1, shadowOf(feePage).getGoBackInvocations());
        assertFalse(fees.isFinishing());
        shadowOf(feePage).setCanGoBack(false);
        fees.onBackPressed();
        assertTrue(fees.isFinishing());

        // Online: 200.000 through Vietcombank, with its fee.
        deposit.findViewById(R.id.smartlink).performClick();
        ((EditText) deposit.findViewById(R.id.amount)).setText("200000");
        // Tapping the first bank on the online tab picks the one whose code VCB appears in the
        // loaded URL, and with 200000 entered the fee shown is 5.500 đ.
        tapBank(deposit, 0);
        assertEquals("5.500 đ", text(deposit, R.id.fee));
        deposit.findViewById(R.id.next).performClick();
        Activity bank = Host.next(deposit);
        WebView web = bank.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The deposit address carries the amount, the bank code and v=2, and the user's token
        // travels in the apptoken header.
        assertEquals("https://wallet.example/api/transaction/deposit?amount=200000&bank=VCB&v=2", url);
        assertEquals(user.token, shadowOf(web).getLastAdditionalHttpHeaders().get("apptoken"));

        // The user cancels at the bank: the bank sends the user to the cancel address.
        JSONObject first = page(url, user.token).getJSONObject("data");
        // The WebView client answers the cancel address with a failure toast. The server only
        // learns of the cancel when the address itself is fetched next.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, first.getString("cancel_url"));
        assertEquals("Thất bại", ShadowToast.getTextOfLatestToast());
        page(first.getString("cancel_url"), null);
        // A cancelled deposit has status 2, and the balance stays 0.
        assertEquals(2, TopupOrders.of(Host.server()).deposit(first.getLong("id")).status);
        assertEquals(0, user.balance);

        // Then pays: the money reaches the wallet and pays the waiting order.
        JSONObject second = page(url, user.token).getJSONObject("data");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, second.getString("success_url"));
        assertEquals("Thành công", ShadowToast.getTextOfLatestToast());
        page(second.getString("success_url"), null);
        // 200000 comes in and 49000 goes out for the waiting order, leaving 151000, which the
        // wallet shows as "151.000 VNĐ".
        assertEquals(200000 - 49000, user.balance);

        // The wallet: the balance, and the history with the money in and out.
        Activity wallet = follow(bank, "peltelix://com.peltelix.card.wallet");
        assertTrue(Host.await(() -> text(wallet, R.id.current_balance).equals("151.000 VNĐ"), 5000));
        assertTrue(Host.texts(wallet).contains("-49.000"));
        // The money in alone, by the filter button.
        wallet.findViewById(R.id.material_design_floating_action_menu_item2).performClick();
        assertTrue(Host.await(() -> Host.texts(wallet).contains("+200.000"), 5000));
        assertFalse(Host.texts(wallet).contains("-49.000"));
    }

    @Test
    public void aWaitingOrderIsCancelledFromTheWallet() {
        // A balance of 10000 is below the 100.000 đ top-up, so the order waits instead of being
        // paid.
        Accounts.User user = signIn("0915000004", 10000, null);
        Activity topup = openFromHome("peltelix://com.peltelix.card");
        assertTrue(Touch.shows(topup, "100.000 đ"));
        ((EditText) topup.findViewById(R.id.number)).setText("0986777222");
        topup.findViewById(R.id.postpaid).performClick();
        topup.findViewById(R.id.action).performClick();
        Activity confirm = Host.next(topup);
        confirm.findViewById(R.id.pay_confirm_payment).performClick();
        // The deposit screen that opens is only taken off the stack; the test goes straight to the
        // wallet.
        next(confirm);
        assertEquals(1, TopupOrders.of(Host.server()).orders(user).size());

        Activity wallet = follow(confirm, "peltelix://com.peltelix.card.wallet");
        assertTrue(Host.await(() -> Host.texts(wallet).contains("Hóa đơn chờ thanh toán"), 5000));
        assertTrue(Host.texts(wallet).contains("Nạp ngay 100.000đ cho 0986777222"));
        Touch.tap(wallet, "Hủy");
        Touch.tap(wallet, "Có");
        assertTrue(Touch.shows(wallet, "Hủy lịch thành công!"));
        assertFalse(Host.texts(wallet).contains("Nạp ngay 100.000đ cho 0986777222"));
        // Cancelling sets the order's status to 9, and the balance stays 10000 because the order
        // never took money.
        assertEquals(9, TopupOrders.of(Host.server()).orders(user).get(0).status);
        assertEquals(10000, user.balance);

        // Nothing waits now: a screen that asks for a deposit names the amount itself.
        com.peltelix.helper.ActivityLauncher.openCardFragment((com.peltelix.base.BaseActivity) wallet, "Nạp tiền vào ví", 150000, false);
        Activity deposit = Host.next(wallet);
        assertEquals("150.000", text(deposit, R.id.amount));
        assertEquals("Một trăm năm mươi nghìn đồng", text(deposit, R.id.text_format));
    }

    /** Sends the transfer filled in on the screen with the wallet password, confirming the amount. */
    private static void send(Activity transfer, String password) {
        ((EditText) transfer.findViewById(R.id.password)).setText(password);
        // Submit raises a confirmation naming the amount and the recipient; the helper checks it
        // is 120.000 to 0915000003 and confirms.
        transfer.findViewById(R.id.submit).performClick();
        assertTrue(Touch.shows(transfer, "Chuyển 120.000 vnđ cho 0915000003 ?"));
        Touch.tap(transfer, "CHUYỂN TIỀN");
    }

    @Test
    public void moneySentToAnotherUserReachesThem() throws Exception {
        // The friend's account may already exist on the shared server, so it is reused or
        // registered, and its balance is reset to 0 so the later 120000 is exact.
        Accounts.User friend = Host.server().accounts.byPhone("0915000003");
        if (friend == null) friend = Host.server().accounts.register("0915000003", "", com.peltelix.utils.AppUtils.md5("dangnhap1"));
        friend.balance = 0;
        // The last argument is the wallet password that the transfer screen checks.
        Accounts.User user = signIn("0915000002", 300000, "864200");
        Activity transfer = openFromHome("peltelix://com.peltelix.card.transferMoney");
        ((EditText) transfer.findViewById(R.id.account_number)).setText("0915000003");
        ((EditText) transfer.findViewById(R.id.amount)).setText("120000");
        assertEquals("Một trăm hai mươi nghìn đồng", text(transfer, R.id.text_format));
        ((EditText) transfer.findViewById(R.id.txt_msg)).setText("Tiền ăn trưa & cà phê");

        // A wrong wallet password is refused and moves nothing.
        send(transfer, "000000");
        // A wrong password moves no money, so the balance is still 300000.
        assertTrue(Touch.shows(transfer, "Mật khẩu thanh toán không đúng"));
        assertEquals(300000, user.balance);

        send(transfer, "864200");
        assertTrue(Touch.shows(transfer, "Chuyển tiền thành công!"));
        // 300000 - 120000 = 180000 stays with the sender, and the friend goes from 0 to 120000.
        assertEquals(180000, user.balance);
        assertEquals(120000, friend.balance);
        String sent = "Chuyển 120.000đ cho 0915000003: Tiền ăn trưa & cà phê";
        assertTrue(Host.await(() -> Host.texts(transfer).contains(sent), 5000));
        Touch.tap(transfer, "Chia sẻ");
        // Share starts a chooser, and the intent it wraps sits under EXTRA_INTENT, as
        // Intent.createChooser builds it.
        Intent share = shadowOf(transfer).getNextStartedActivity();
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(sent));

        // The friend signs in and sees it, in the transfers and in the wallet.
        signIn("0915000003", friend.balance, null);
        Activity received = openFromHome("peltelix://com.peltelix.card.transferMoney");
        assertTrue(Host.await(() -> Host.texts(received).contains("Nhận 120.000đ từ 0915000002: Tiền ăn trưa & cà phê"), 5000));
        Activity wallet = follow(received, "peltelix://com.peltelix.card.wallet");
        assertTrue(Host.await(() -> text(wallet, R.id.current_balance).equals("120.000 VNĐ"), 5000));
        assertTrue(Host.texts(wallet).contains("+120.000"));
    }

    @Test
    public void aPushedMessageIsReadFromItsNotification() {
        Bundle push = new Bundle();
        push.putString("type", "OTHER");
        push.putString("title", "Tin từ Peltelix");
        push.putString("message", "Nạp thẻ hôm nay được tặng 20%");
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        // A push of type OTHER goes straight to the service, which posts a notification; the first
        // one posted is taken.
        service.processMessage(push);
        NotificationManager notifications = (NotificationManager) Host.context().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);

        // The user taps the notification: the inbox shows the message, read now, and clears the rest.
        Activity inbox = Host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(Touch.hosted(inbox) instanceof MessageHistoryFragment);
        assertTrue(Host.texts(inbox).contains("Nạp thẻ hôm nay được tặng 20%"));
        assertTrue(Host.texts(inbox).contains("Tin từ Peltelix"));
        BadgeCounter messages = new BadgeCounter(Host.context());
        messages.open();
        // The stored message is marked read (state 1), and every notification is cleared.
        assertEquals(1, messages.getMessages().get(0).getReadState());
        messages.close();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void helpAndWebPages() {
        signIn("0915000005", 0, null);
        Activity home = Host.launch();
        Activity utilities = follow(home, "peltelix://com.peltelix.UtilityFragment");
        android.widget.ListView list = (android.widget.ListView) Touch.hosted(utilities).getView();
        // Scrolling to the last row lets the list create the view for "Trợ giúp", which is then
        // tapped.
        list.setSelection(list.getCount() - 1);
        Host.settle(100);
        Touch.tap(utilities, "Trợ giúp");
        Activity help = Host.next(utilities);
        assertTrue(Touch.hosted(help) instanceof HelpFragment);
        Touch.tap(help, "VnExpress");
        // The news link leaves the app: the started intent's data points to vnexpress.net.
        assertTrue(shadowOf(help).getNextStartedActivity().getDataString().contains("vnexpress.net"));

        // A page of the wallet's site with the user's token: later pages of that site get it too,
        // each loaded once.
        Activity page = follow(home, "peltelix://com.peltelix.webView?url=" + android.net.Uri.encode("https://wallet.example/tin-tuc/vi.html") + "&title=Ví&header=true");
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://wallet.example/tin-tuc/vi.html", shadowOf(web).getLastLoadedUrl());
        String token = shadowOf(web).getLastAdditionalHttpHeaders().get("apptoken");
        assertTrue(token != null && !token.isEmpty());
        // A link on the same site is handled by the client (true) and reloaded with the same
        // apptoken.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://wallet.example/tin-tuc/nap-tien.html"));
        assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("apptoken"));
        // A link to another site is also handled, but loaded with no apptoken header.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders() == null || shadowOf(web).getLastAdditionalHttpHeaders().isEmpty());
    }
}
