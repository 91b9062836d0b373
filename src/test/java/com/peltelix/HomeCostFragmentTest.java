/*
 * Tests the home cost screen and the functions reached from it. Most tests seed the device's call
 * and SMS logs with DeviceLog, or the backend with Host.signIn and Host.server. They then open the
 * app with Host.launch or choosePackage. Log scans and server replies arrive asynchronously, so
 * checks wait with Host.await. Screens started from the home are checked either through Host.next
 * and Touch.next or through the "fragment" extra of the next started intent. choosePackage is
 * public and static so that other tests can reuse this first-run setup together with the pricing
 * of their own seeded logs.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.balance.BalanceFragment;
import com.peltelix.card.DepositFragment;
import com.peltelix.card.TopupRequestFragment;
import com.peltelix.card.TransferMoneyFragment;
import com.peltelix.screen.bill.BillRemindFragment;
import com.peltelix.screen.exchange.ExchangeBuyCardFragment;
import com.peltelix.screen.exchange.ExchangeSellCardFragment;
import com.peltelix.screen.gotadi.GoTadiActivity;
import com.peltelix.screen.login.LoginActivity;
import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.Accounts;
import com.peltelix.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

public class HomeCostFragmentTest extends HostedTest {

    /**
     * The phone of a first-time user: the log permissions granted, then the package chosen on the
     * package screen as the after-call popup opens it (skip takes Viettel's first package, Tomato:
     * 1590 đ a minute within Viettel, 1790 đ to other networks, 200 đ a Viettel SMS). Returns the
     * home screen that this opens, once its first scan of the logs is done.
     */
    public static Activity choosePackage() {
        // Permissions are granted before any screen opens, because the scan that follows reads the
        // call and SMS logs.
        Host.grant(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Bundle extras = new Bundle();
        // With this extra, the package screen goes on to the home after the choice, which
        // Host.next(select) then returns.
        extras.putBoolean("isStartMainActivity", true);
        Activity select = Host.open(PackageSelectFragment.class.getName(), extras);
        select.findViewById(R.id.skip).performClick();
        // Confirms the choice in the dialog that the skip brings up.
        Touch.tap(DialogAction.POSITIVE);
        Activity home = Host.next(select);
        // The first scan of the logs is the slowest step, hence the 15 second limit.
        assertTrue(Host.await(() -> Host.texts(home).contains("Đã quét xong. Bấm để xem chi tiết cước"), 15000));
        return home;
    }

    static long startOfToday() {
        // Midnight at the start of the current day in the default time zone, as
        // AppUtils.getStartOfDay computes it from the calendar.
        return AppUtils.getStartOfDay(Calendar.getInstance()).getTimeInMillis();
    }

    @Test
    public void homeShowsThePeriodCostOfTheLoggedCallsAndTheSignedInWallet() {
        long now = System.currentTimeMillis();
        // One second before today's midnight, so the call falls on yesterday.
        long yesterday = startOfToday() - 1000;
        // On the first day of a month, yesterday belongs to the previous month, so the expected
        // month and yesterday totals depend on this flag.
        boolean yesterdayThisMonth = yesterday >= AppUtils.getStartOfMonth(Calendar.getInstance()).getTimeInMillis();
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 120, yesterday);   // Viettel, 2 min: 3180
        DeviceLog.sms("", 1, "Thong bao", now - 5000);                               // no address: free
        DeviceLog.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 60, now - 4000);   // VinaPhone, 1 min: 1790
        DeviceLog.call("0987654321", CallLog.Calls.INCOMING_TYPE, 300, now - 3000);  // received: not charged
        DeviceLog.sms("0987654321", 2, "Chao ban", now - 2000);                      // Viettel SMS: 200
        DeviceLog.sms("0987654321", 1, "Chao lai", now - 1000);                      // received: free
        Accounts.User user = Host.signIn("0911000101", "matkhau1");
        user.balance = 125000;

        Activity home = choosePackage();
        // Month total: 3180 + 1790 + 200 = 5170 when yesterday's call is in this month, otherwise
        // 1790 + 200 = 1990; the incoming call and the received or unaddressed messages add
        // nothing.
        String month = yesterdayThisMonth ? "5.170 đ" : "1.990 đ";
        // The message is the list of shown texts, so a failure reports what the screen actually
        // had.
        assertTrue(Host.texts(home).toString(), Host.texts(home).contains(month));

        // The next start shows the stored cost at once, with the wallet of the signed-in user.
        Activity again = Host.launch();
        // The wallet balance set on the server user shows once the server's reply arrives.
        assertTrue(Host.await(() -> Host.texts(again).contains("125.000 đ"), 5000));
        assertTrue(Host.texts(again).contains("0911000101"));
        assertTrue(Host.texts(again).contains(month));
        assertFalse(Host.texts(again).contains("Đăng nhập để sử dụng ví"));

        // The periods of the menu.
        shadowOf(again).clickMenuItem(R.id.today);
        // Today alone is 1990: the VinaPhone call plus the Viettel SMS.
        assertTrue(Host.await(() -> Host.texts(again).contains("1.990 đ") && Host.texts(again).contains("Cước hôm nay"), 5000));
        shadowOf(again).clickMenuItem(R.id.yesterday);
        // Yesterday's call counts only when yesterday is in this month; the test expects 0
        // otherwise.
        assertTrue(Host.await(() -> Host.texts(again).contains(yesterdayThisMonth ? "3.180 đ" : "0 đ"), 5000));

        // "More" lists the utilities, each opening its screen with its title.
        again.findViewById(R.id.function_more).performClick();
        Activity more = Host.next(again);
        assertTrue(Host.texts(more).contains("Tự động kiểm tra tài khoản"));
        // The utilities list is the root view of the fragment hosted in the new screen.
        ListView utilities = (ListView) Touch.hosted(more).getView();
        // The first utility opens the automatic account check, which is hosted as BalanceFragment.
        shadowOf(utilities).performItemClick(0);
        Activity balance = Host.next(more);
        assertTrue(Touch.hosted(balance) instanceof BalanceFragment);
        assertEquals("Tự động kiểm tra tài khoản", ((AppCompatActivity) balance).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theMonthPickerStillPicksAMonthAfterTheScreenTurns() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Intent intent = new Intent(Host.context(), MainActivity2.class).putExtra("fragment", HomeCostFragment.class.getName());
        // Built through an ActivityController rather than Host.launch so that the activity can be
        // recreated below, as a screen rotation would do.
        ActivityController<MainActivity2> home = Robolectric.buildActivity(MainActivity2.class, intent).setup();
        shadowOf(home.get()).clickMenuItem(R.id.pick_month);
        // Lets the menu action show the month picker before the activity is rebuilt.
        Host.settle(50);
        home.recreate();
        Host.settle(50);
        // After recreation, the latest dialog must be a picker whose choice still reaches the
        // rebuilt screen.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.JANUARY, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picked month shows as month/year in the title text.
        assertTrue(Host.await(() -> Host.texts(home.get()).contains("Cước 01/2026"), 5000));
    }

    @Test
    public void homeGridsAndReminderOpenTheirScreensAndEveryFeedBlockShows() throws Exception {
        // Signed in so that the bill call below can carry this user's token.
        Accounts.User user = Host.signIn("0911000102", "matkhau2");
        // A water bill that the wallet could not pay waits for money.
        Host.otherDevice("bill-paying-service/pay?service_code=TTNUOC&sub_service_id=21&customer_code=HN2201234"
                + "&amount=96000&password=", user.token);

        // The unpaid bill already exists on the server when the home starts, because
        // Host.otherDevice sent the payment request with the user's token beforehand.
        Activity home = Host.launch();
        // Waits for a feed block heading, which marks that the feed has been laid out.
        assertTrue(Host.await(() -> Host.texts(home).contains("Mẹo hay"), 5000));
        // An empty feed block ends neither the feed nor the promotions after it.
        assertTrue(Host.texts(home).contains("Tặng 50% thẻ nạp"));

        RecyclerView wallet = home.findViewById(R.id.wallet_function_recycler);
        wallet.getChildAt(0).performClick();
        // Each grid item starts MainActivity2 with the fragment to host named in the "fragment"
        // extra.
        assertEquals(DepositFragment.class.getName(), shadowOf(home).getNextStartedActivity().getStringExtra("fragment"));
        RecyclerView payment = home.findViewById(R.id.payment_function_recycler);
        payment.getChildAt(0).performClick();
        assertEquals(TopupRequestFragment.class.getName(), shadowOf(home).getNextStartedActivity().getStringExtra("fragment"));

        // The reminder of the waiting bill leads to the bills to pay; once closed it stays away.
        assertTrue(Host.texts(home).contains("Hóa đơn chờ thanh toán"));
        // The bill amount of 96000 from the request shows with a dot as the thousands separator.
        assertTrue(Host.texts(home).contains("96.000 đ"));
        home.findViewById(R.id.bill_remind_button).performClick();
        assertEquals(BillRemindFragment.class.getName(), shadowOf(home).getNextStartedActivity().getStringExtra("fragment"));
        home.findViewById(R.id.bill_remind_close).performClick();
        // A new launch checks that closing the reminder was remembered, not just hidden on this
        // screen.
        Activity again = Host.launch();
        assertTrue(Host.await(() -> Host.texts(again).contains("Mẹo hay"), 5000));
        assertFalse(Host.texts(again).contains("Hóa đơn chờ thanh toán"));
    }

    @Test
    public void signedInFromHomeTheWalletFunctionsShowAndTransferOpens() {
        // Registered on the server with an MD5 hash of the password, which the sign-in screen must
        // match from the typed password.
        Host.server().accounts.register("0911000103", "", AppUtils.md5("matkhau3"));
        Activity home = Host.launch();
        home.findViewById(R.id.wallet_user_login_button).performClick();
        Activity login = Host.next(home);
        Touch.type(login, R.id.number, "0911000103");
        Touch.type(login, R.id.password, "matkhau3");
        login.findViewById(R.id.login).performClick();
        // A successful sign-in finishes the login activity.
        assertTrue(Host.await(login::isFinishing, 5000));

        // The app opened again, with the home's reply kept from before the sign-in.
        Activity again = Host.launch();
        assertTrue(Host.await(() -> Host.texts(again).contains("0911000103"), 5000));
        // Touch.tap finds the function by its visible label.
        Touch.tap(again, "Chuyển tiền");
        assertTrue(Touch.hosted(Touch.next(again)) instanceof TransferMoneyFragment);
    }

    @Test
    public void signedOutHomeShowsTheWalletFunctionsAndOneAsksForSignIn() {
        Activity home = Host.launch();
        // Touch.shows checks that the labelled view is visible, not only present in the text.
        assertTrue(Touch.shows(home, "Nạp tiền"));
        assertTrue(Host.texts(home).containsAll(Arrays.asList("Chuyển tiền", "Lịch sử ví", "Lì xì", "Chuyển khoản")));
        Touch.tap(home, "Lì xì");
        // Without a signed-in user, this wallet function starts LoginActivity instead of its own
        // screen.
        assertTrue(Touch.next(home) instanceof LoginActivity);
    }

    @Test
    public void cardExchangeHotelsAndGiftCodeOpenFromTheHomeFunctions() {
        // Signed in, so the functions open their own screens instead of asking for sign-in.
        Host.signIn("0911000104", "matkhau4");
        Activity home = Host.launch();
        Touch.tap(home, "Đổi thẻ cào");
        assertTrue(Touch.hosted(Touch.next(home)) instanceof ExchangeSellCardFragment);
        Touch.tap(home, "Mua thẻ bằng SIM");
        assertTrue(Touch.hosted(Touch.next(home)) instanceof ExchangeBuyCardFragment);
        Touch.tap(home, "Khách sạn");
        Activity hotels = Touch.next(home);
        // Hotels open their own activity, not a fragment hosted in MainActivity2.
        assertTrue(hotels instanceof GoTadiActivity);
        assertEquals("Đặt phòng khách sạn", ((AppCompatActivity) hotels).getSupportActionBar().getTitle().toString());
        Touch.tap(home, "Mã quà tặng");
        assertTrue(Touch.hosted(Touch.next(home)) instanceof CouponFragment);
    }
}
