package com.peltelix.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.peltelix.CarrierLoginFragment;
import com.peltelix.CouponFragment;
import com.peltelix.OptimizeCostFragment;
import com.peltelix.PackageDetailFragment;
import com.peltelix.card.BalanceManagerFragment;
import com.peltelix.card.BuyCardFragmentV2;
import com.peltelix.card.DepositFragment;
import com.peltelix.card.PostpaidTopUpFragment;
import com.peltelix.card.TopupRequestFragment;
import com.peltelix.card.TransferMoneyFragment;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.promotion.PromotionFragment;
import com.peltelix.screen.bill.BillRemindFragment;
import com.peltelix.screen.bill.BillServiceFragment;
import com.peltelix.screen.bill.BillSubServiceFragment;
import com.peltelix.screen.contact.ConvertContactFragment;
import com.peltelix.screen.contact.ConvertContactFragment2;
import com.peltelix.screen.exchange.ExchangeBuyCardFragment;
import com.peltelix.screen.exchange.ExchangeSellCardFragment;
import com.peltelix.screen.gotadi.GoTadiActivity;
import com.peltelix.screen.intermediary.IntermediaryMainFragment;
import com.peltelix.screen.lixi.LixiMainFragment;
import com.peltelix.screen.login.LoginActivity;
import com.peltelix.screen.ticket.TicketActivity;
import com.peltelix.screen.transfer.MainFragment;
import com.peltelix.screen.webview.WebViewActivity;
import com.peltelix.simconfig.VasMenuFragment;

import org.junit.Test;

public class DeepLinkRouterTest extends HostedTest {

    /** Opens the link from the home screen, as a banner does, and starts what it opens. */
    private static Activity follow(Activity home, String link) {
        // The router only queues a start on the home activity's shadow. Nothing runs until the
        // queued intent is taken and started here, and a route that starts nothing yields null.
        DeepLinkRouter.getInstance().openLink(home, link);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : Host.start(intent);
    }

    /** The screen shown: the activity, or the fragment it hosts. */
    private static Class<?> screen(Activity activity, Class<?> expected) {
        // When the expected screen is itself an activity, the activity class is compared;
        // otherwise the fragment shown inside the host is compared. For example, WebViewActivity
        // is checked as an activity, and TopupRequestFragment as the fragment inside whichever
        // host the router picked.
        if (activity == null || Activity.class.isAssignableFrom(expected)) return activity == null ? null : activity.getClass();
        Fragment fragment = Touch.hosted(activity);
        return fragment == null ? null : fragment.getClass();
    }

    private static final Object[][] ROUTES = {
            {"com.peltelix.card", TopupRequestFragment.class},
            {"com.peltelix.optimize", OptimizeCostFragment.class},
            {"com.peltelix.vas", VasMenuFragment.class},
            {"com.peltelix.package", PackageDetailFragment.class},
            {"com.peltelix.card.postpaid", PostpaidTopUpFragment.class},
            {"com.peltelix.card.game", BuyCardFragmentV2.class},
            {"com.peltelix.card.wallet", BalanceManagerFragment.class},
            {"com.peltelix.card.deposit", DepositFragment.class},
            {"com.peltelix.card.transferMoney", TransferMoneyFragment.class},
            {"com.peltelix.coupon", CouponFragment.class},
            {"com.peltelix.promotion", PromotionFragment.class},
            {"com.peltelix.bill", BillServiceFragment.class},
            {"com.peltelix.bill.subservice?type=TTDIEN&number=PD0001&telco=1", BillSubServiceFragment.class},
            {"com.peltelix.compare", CarrierLoginFragment.class},
            {"com.peltelix.bill.remind", BillRemindFragment.class},
            {"com.peltelix.transfer.main", MainFragment.class},
            {"com.peltelix.contact.convert", ConvertContactFragment.class},
            {"com.peltelix.ticket.car", TicketActivity.class},
            {"com.peltelix.webView?url=https%3A%2F%2Fwallet.example%2F&title=Ví", WebViewActivity.class},
            {"com.peltelix.gotadi?type=flight", GoTadiActivity.class},
            {"com.peltelix.intermediary", IntermediaryMainFragment.class},
            {"com.peltelix.exchange.buyCard", ExchangeBuyCardFragment.class},
            {"com.peltelix.exchange.sellCard", ExchangeSellCardFragment.class},
            {"com.peltelix.lixi", LixiMainFragment.class},
            {ConvertContactFragment2.class.getName(), ConvertContactFragment2.class},
    };

    @Test
    public void eachRouteOpensItsScreen() {
        // Signing in first keeps the routes that need a login from detouring to the sign-in
        // screen.
        Host.signIn("0918000004", "123456");
        Activity home = Host.launch();
        // Failures are collected instead of asserted one by one, so a single run reports every
        // broken route, each as "route -> shown class" or "route threw ...".
        StringBuilder failed = new StringBuilder();
        for (Object[] route : ROUTES) {
            // Catching Throwable keeps an exception on one screen from stopping the remaining
            // routes.
            try {
                Class<?> shown = screen(follow(home, "peltelix://" + route[0]), (Class<?>) route[1]);
                if (shown != route[1]) failed.append(route[0]).append(" -> ").append(shown).append('\n');
            } catch (Throwable t) {
                failed.append(route[0]).append(" threw ").append(t).append('\n');
            }
        }
        // An empty report means every route showed exactly its class; the identity comparison also
        // rejects subclasses.
        assertEquals("", failed.toString());
    }

    @Test
    public void signedOutTheLoginRequiredRoutesOpenSignInFirst() {
        Activity home = Host.launch();
        // Signed out, the wallet route yields the sign-in activity while the contact converter
        // still opens directly, so only some routes demand a login.
        assertEquals(LoginActivity.class, screen(follow(home, "peltelix://com.peltelix.card.wallet"), LoginActivity.class));
        assertEquals(ConvertContactFragment.class, screen(follow(home, "peltelix://com.peltelix.contact.convert"), ConvertContactFragment.class));
        // A route this version does not know sends the user to the store for a newer one.
        DeepLinkRouter.getInstance().openLink(home, "peltelix://com.peltelix.unknown");
        Intent store = shadowOf(home).getNextStartedActivity();
        // The store intent is recognised only by its VIEW action; its target is not checked.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // So does a class that is no screen of the app's own.
        for (String other : new String[]{"com.peltelix.User", "android.support.v4.app.ListFragment"}) {
            DeepLinkRouter.getInstance().openLink(home, "peltelix://" + other);
            // The class name is the assertion message, so a failure says which name was accepted.
            assertEquals(other, Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        }
    }
}
