/*
 * Part of the device's stand-in (see Host): the base of the start command and the tests. Runs
 * under Robolectric, the app's host here, with the back end's stand-in started before the app
 * boots so that its requests go there, and with the device's parts that Robolectric lacks: the
 * job scheduler running JobIntentService work (JobWork) and a paired receipt printer
 * (BluetoothPrinter). All tests share one Robolectric sandbox, so each starts as a fresh run of
 * the app: nothing that a test's app kept in static fields reaches the next test.
 */
package com.peltelix.host;

import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobWork.class, BluetoothPrinter.class})
public abstract class HostedTest {

    /**
     * What the app (and the stand-ins of the libraries it runs with) keeps in static fields: the
     * shared instances, which hold the Context and the state of the test's app, and the state
     * kept across calls. Each class, then its fields and the value that a fresh start of the app
     * has (null, 0 or false where none is given).
     */
    private static final Object[][] STATICS = {
            {"com.peltelix.AppPreferences", "instance"},
            {"com.peltelix.utils.AppUtils", "instance"},
            {"com.peltelix.utils.PhoneInfo", "instance"},
            {"com.peltelix.utils.ResponseHolder", "instance"},
            {"com.peltelix.database.PackageDatabaseHelper", "instance"},
            {"com.peltelix.database.HistoryItem", "selected"},
            {"com.peltelix.helper.AppFlags", "instance"},
            {"com.peltelix.helper.DeepLinkRouter", "instance"},
            {"com.peltelix.helper.NumberFormatter", "instance"},
            {"com.peltelix.helper.PermissionHelper", "instance"},
            {"com.peltelix.helper.printer.BluetoothPrinterManager", "instance"},
            {"com.peltelix.listener.HomeListenerManager", "instance"},
            {"com.peltelix.charge.ServicePriceTable", "instance", "smsPrices", "ussdPrices", "smsPatterns", "ussdPatterns"},
            {"com.peltelix.charge.promotion.Promotion", "current"},
            {"com.peltelix.promotion.PromotionPattern", "patterns"},
            {"com.peltelix.notify.GcmManager", "instance", "registrationId"},
            {"com.peltelix.notify.GcmIntentService", "notificationCounter", 1, "promoNow", "lastPromoTime"},
            {"com.peltelix.CallBroadcastReceiver", "lastCallCount", "offHookTime", "lastEventTime", "observerStartTime",
                    "lastObserverStartTime", "lastPopupTime", "isCalling"},
            {"com.peltelix.HomeCostFragment", "selectedTime"},
            {"com.peltelix.OptimizeCostFragment", "startDate", "endDate"},
            {"com.peltelix.balance.BalanceFragment", "lastBalance", "hasBalance"},
            {"com.peltelix.balance.GuideAlarmReceiver", "lastShownTime", "lastHiddenTime"},
            {"com.peltelix.simconfig.ServiceInfo", "selected"},
            {"com.peltelix.screen.mobiledata.CollectDataUsageAlarm", "launchCount"},
            {"com.peltelix.screen.contact.ConvertContactManager", "instance"},
            {"com.peltelix.screen.exchange.ExchangeCardManager", "instance"},
            {"com.peltelix.screen.gotadi.GotadiService", "instance"},
            {"com.peltelix.screen.ticket.TicketRepository", "instance"},
            {"com.tuenti.smsradar.SmsRadar", "resolver", "observer"},
            {"com.facebook.Profile", "current"},
    };

    @BeforeClass
    public static void backEnd() {
        Host.server();
    }

    /**
     * Tests place calls a few seconds ago, pick tomorrow and read today's and this month's
     * totals, in the time zone the app runs in; a test that ran across midnight would see two
     * days. One that would start in the last 90 seconds before midnight or the first 15 after it
     * waits until then.
     */
    @Before
    public void notAtMidnight() throws InterruptedException {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        long after = now - midnight.getTimeInMillis();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        long before = midnight.getTimeInMillis() - now;
        if (after < 15_000) Thread.sleep(15_000 - after);
        if (before < 90_000) Thread.sleep(before + 15_000);
    }

    /**
     * Drops what the test's app kept in static fields, as the end of the app's process does; and
     * the animations of the nineoldandroids library still listed as running, whose next frames
     * went with the test's main looper (the library would wait for them and run no new one).
     */
    @After
    public void endProcess() throws Exception {
        ValueAnimator.clearAllAnimations();
        for (Object[] statics : STATICS) {
            Class<?> type = Class.forName((String) statics[0]);
            for (int i = 1; i < statics.length; i++) {
                Field field = type.getDeclaredField((String) statics[i]);
                field.setAccessible(true);
                Object fresh = i + 1 < statics.length && !(statics[i + 1] instanceof String) ? statics[++i] : null;
                if (fresh == null && field.getType().isPrimitive()) {
                    fresh = field.getType() == boolean.class ? (Object) false : field.getType() == long.class ? (Object) 0L : 0;
                }
                field.set(null, fresh);
            }
        }
    }
}
