/*
 * Drives the card-exchange screens end to end against the test server that Host.server() returns:
 * buying a phone card paid with SIM airtime, and selling a card for wallet credit. The helpers
 * sign a phone in with a known wallet password and reach a screen through a deep link, filter the
 * server's exchange orders by user, and submit a purchase through the password dialog. Each test
 * then checks the screen's texts, the server's orders, cards and balances, and the intents or
 * notifications the app produced.
 */
package com.peltelix.screen.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.SubscriptionManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.R;
import com.peltelix.device.DeviceInfo;
import com.peltelix.device.DeviceInfoCollector;
import com.peltelix.helper.DeepLinkRouter;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.Accounts;
import com.peltelix.server.CardExchangeCalls;
import com.peltelix.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ExchangeTest extends HostedTest {

    /**
     * Built anew on each call, so it always reads the orders and cards the server holds at that
     * moment.
     */
    private static CardExchangeCalls exchanges() {
        return CardExchangeCalls.of(Host.server());
    }

    /** Signs the phone in with a wallet password and opens the deep link's screen from home. */
    private static Activity open(String phone, String route) {
        // The sign-in password is fixed, so each caller chooses only the phone; the wallet
        // password set below is the one that buy() must type to succeed.
        Accounts.User user = Host.signIn(phone, "123456");
        // The account keeps the hash of the wallet password, so typing 2468 in the purchase dialog
        // is what matches it.
        user.walletPassword = AppUtils.md5("2468");
        Activity home = Host.launch();
        // The link goes through the app's router from the home activity, as a tapped link would;
        // Host.next then returns the activity the router started.
        DeepLinkRouter.getInstance().openLink(home, "peltelix://" + route);
        return Host.next(home);
    }

    /**
     * Keeps only the orders whose userId matches, so an empty list means the user has no order at
     * all, which the wrong-password check relies on.
     */
    private static List<CardExchangeCalls.Exchange> orders(int user) {
        List<CardExchangeCalls.Exchange> orders = new ArrayList<>();
        for (CardExchangeCalls.Exchange e : exchanges().exchanges()) if (e.userId == user) orders.add(e);
        return orders;
    }

    /**
     * The order of steps matters: the password dialog exists only after the submit click, and the
     * positive tap is what sends the purchase with the typed password.
     */
    private static void buy(Activity buy, String password) {
        buy.findViewById(R.id.exchange_card_submit).performClick();
        Touch.dialog().getInputEditText().setText(password);
        Touch.tap(DialogAction.POSITIVE);
    }

    @Test
    public void cardBoughtWithSimAirtimeIsIssuedNotifiedAndListed() {
        // Robolectric's shadows of the subscription manager, started activities, broadcasts and
        // notifications below all hang off this Application.
        Application app = (Application) Host.context();
        // A dual-SIM phone: SIM 1 of a carrier the exchange does not take, SIM 2 Viettel.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setMcc("452").setMnc("05")
                        .setDisplayName("Vietnamobile").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setMcc("452").setMnc("04")
                        .setDisplayName("Viettel").buildSubscriptionInfo());
        // Before the phone permission is granted, a SIM tapped has nothing to match yet.
        open("0918000001", "com.peltelix.exchange.buyCard").findViewById(R.id.exchange_radio_sim1).performClick();
        // The permissions are granted only after the first visit, so the second open below is the
        // first one that can read the SIMs and preselect one.
        Host.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE);
        // SIMs whose ICC ids can't be read still tell apart.
        DeviceInfo sims = DeviceInfoCollector.collectDeviceInfo(app);
        // Both parts must hold: the collector sees two SIMs, and it gives them different ids.
        assertTrue(sims.isDualSim() && !sims.getFirstSimId().equals(sims.getSecondSimId()));
        Activity buy = open("0918000001", "com.peltelix.exchange.buyCard");
        // Waits up to 5 seconds for the six denominations to arrive from the server; clicking a
        // child before then would find none.
        assertTrue(Host.await(() -> ((RecyclerView) buy.findViewById(R.id.exchange_denomination)).getChildCount() == 6, 5000));
        // SIM 1's carrier is not taken by the exchange, so the screen is expected to check SIM 2
        // on its own.
        assertEquals(R.id.exchange_radio_sim2, ((RadioGroup) buy.findViewById(R.id.exchange_radio)).getCheckedRadioButtonId());
        ((RecyclerView) buy.findViewById(R.id.exchange_denomination)).getChildAt(2).performClick();
        // Child 2 is the third entry, the 50.000 đ card, and the screen states 49.000 đ as the
        // airtime taken from the SIM for it.
        assertTrue(Host.texts(buy).contains("Số tiền trừ trong tài khoản SIM: 49.000 đ"));

        // A wrong wallet password is refused: no order.
        int user = Host.server().accounts.byPhone("0918000001").id;
        // The wrong password 1111 must bring the toast and leave the user with no order.
        buy(buy, "1111");
        assertTrue(Host.await(() -> "Mật khẩu ví không đúng".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(orders(user).isEmpty());

        // With the matching password the order reaches the server; the await polls orders() until
        // the list is not empty or 5 seconds pass.
        buy(buy, "2468");
        assertTrue(Host.await(() -> !orders(user).isEmpty(), 5000));
        CardExchangeCalls.Exchange order = orders(user).get(0);
        // The order records the SIM the screen had checked and the value of the denomination
        // clicked above.
        assertEquals("SIM2", order.sim);
        assertEquals(50000, order.value);
        // The order's USSD is dialled on SIM 2 to send the airtime.
        assertTrue(Touch.shows(buy, "Đơn #" + order.id));
        // The next activity the app started after the order is the call that sends the airtime.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The data string is decoded before comparing because characters such as * and # in a USSD
        // code are percent-encoded in a tel: URI.
        assertEquals("tel:" + order.ussd, Uri.decode(call.getDataString()));
        // The extra holds the zero-based slot, so 1 is SIM 2, matching setSimSlotIndex(1) above.
        assertEquals(1, call.getIntExtra("simSlot", -1));

        // Closing the message opens the exchange history, which lists the waiting order.
        Touch.tap(DialogAction.POSITIVE);
        // The positive tap on the order message starts the history activity.
        Activity history = Host.next(buy);
        assertTrue(Host.await(() -> Host.texts(history).contains("Thẻ VTT 50.000 đ"), 5000));

        // The carrier reports the airtime: the card is issued and a push tells the app, which
        // shows the card in a notification whose tap opens the history with the card.
        CardExchangeCalls.Card card = exchanges().airtimeArrived(order.id).card;
        // setPackage limits the push broadcast to this app; the type extra CARD_EXCHANGE tells the
        // app which kind of push it is.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("type", "CARD_EXCHANGE"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Exactly one notification is expected, so a second one for the same push would fail this
        // wait.
        assertTrue(Host.await(() -> shadowOf(notifications).getAllNotifications().size() == 1, 5000));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue(shadowOf(notification).getBigText().toString().contains(card.code));
        // The notification's content intent is started as a tap would start it, and the screen it
        // opens must show the card's serial.
        Activity tapped = Host.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(Host.await(() -> String.join(" ", Host.texts(tapped)).contains(card.serial), 5000));
    }

    @Test
    public void soldCardCreditsTheWalletAndIsListed() {
        // issueCard creates an unused 100.000 đ VMS card on the server, which the test then sells
        // with its real serial and code.
        CardExchangeCalls.Card card = exchanges().issueCard("VMS", 100000);
        Activity sell = open("0918000002", "com.peltelix.exchange.sellCard");
        // Waits for the three carrier buttons to load; child 1 is the carrier checked, and the
        // history text at the end shows it is VMS.
        assertTrue(Host.await(() -> ((RadioGroup) sell.findViewById(R.id.exchange_sell_telco)).getChildCount() == 3, 5000));
        ((RadioButton) ((RadioGroup) sell.findViewById(R.id.exchange_sell_telco)).getChildAt(1)).setChecked(true);
        // A short pause lets the screen react to the carrier change before a denomination is
        // clicked.
        Host.settle(100);
        ((RecyclerView) sell.findViewById(R.id.exchange_sell_denomination)).getChildAt(3).performClick();
        ((EditText) sell.findViewById(R.id.exchange_sell_serial)).setText(card.serial);

        // A wrong code is refused.
        ((EditText) sell.findViewById(R.id.exchange_sell_code)).setText("123");
        // Each submit first asks for confirmation, and only the positive tap on that dialog sends
        // the card.
        sell.findViewById(R.id.exchange_sell_submit).performClick();
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> "Mã thẻ hoặc số seri không đúng".equals(ShadowToast.getTextOfLatestToast()), 5000));

        ((EditText) sell.findViewById(R.id.exchange_sell_code)).setText(card.code);
        sell.findViewById(R.id.exchange_sell_submit).performClick();
        Touch.tap(DialogAction.POSITIVE);
        // The server marks the card used once the sale goes through; the await polls that flag.
        assertTrue(Host.await(() -> card.used, 5000));
        // Selling the 100.000 đ card leaves the seller's wallet at 83.000 đ.
        assertEquals(83000, Host.server().accounts.byPhone("0918000002").balance);

        // The history opened from the sell screen must list the card sold, with its carrier and
        // value.
        sell.findViewById(R.id.exchange_sell_history).performClick();
        Activity history = Host.next(sell);
        assertTrue(Host.await(() -> Host.texts(history).contains("Thẻ VMS 100.000 đ"), 5000));
    }
}
