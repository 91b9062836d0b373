/*
 * Checks that each carrier service screen builds the right outgoing intent for the carrier and
 * package stored before it opens. Each test first stores a choice with PackageSelectTest.chosen.
 * It then opens a fragment through Host.open, clicks its action view and inspects the intent that
 * Touch.sent reports. assertSms expects a VIEW intent on an sms: URI with the text in the sms_body
 * extra. assertDial expects a DIAL intent carrying the code. The VINA case in the second test
 * shows that what a screen offers depends on the stored subscriber type.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.simconfig.VasMenuFragment;

import org.junit.Test;

/** The carrier service screens: each sends its carrier's SMS or dials its carrier's code. */
public class CarrierServicesTest extends HostedTest {

    /**
     * Opens the fragment by its class name with no extras and returns the activity that hosts it.
     */
    private static Activity open(Class<?> fragment) {
        return Host.open(fragment.getName(), null);
    }

    private static void assertSms(Intent sent, String number, String text) {
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("sms:" + number, sent.getDataString());
        assertEquals(text, sent.getStringExtra("sms_body"));
    }

    private static void assertDial(Intent sent, String code) {
        assertEquals(Intent.ACTION_DIAL, sent.getAction());
        // Compares the decoded part after the scheme, so a code containing '#' matches the plain
        // "*911#" whether or not the URI encoded it.
        assertEquals(code, sent.getData().getSchemeSpecificPart());
    }

    @Test
    public void viettelPrepaidServicesSendTheirMessages() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Activity menu = open(VasMenuFragment.class);
        // The popular VAS entry starts a further screen, which Host.next returns; that screen's
        // action sends the SMS.
        menu.findViewById(R.id.ripple_popular_vas).performClick();
        Activity vas = Host.next(menu);
        vas.findViewById(R.id.ripple_view).performClick();
        assertSms(Touch.sent(vas), "1228", "TC");

        Activity advance = open(CashAdvanceFragment2.class);
        advance.findViewById(R.id.action).performClick();
        assertDial(Touch.sent(advance), "*911#");

        Activity info = open(SubscriptionInfoFragment.class);
        info.findViewById(R.id.ripple_view).performClick();
        assertSms(Touch.sent(info), "1414", "TTTB");

        Activity callMe = open(CallMeBackFragment.class);
        ((TextView) callMe.findViewById(R.id.number)).setText("0912000101");
        ((TextView) callMe.findViewById(R.id.name)).setText("An");
        callMe.findViewById(R.id.ripple_view).performClick();
        // The body is the typed number and name joined by one space.
        assertSms(Touch.sent(callMe), "9119", "0912000101 An");

        Activity recharge = open(RechargeMeFragment.class);
        ((TextView) recharge.findViewById(R.id.number)).setText("0912000102");
        ((TextView) recharge.findViewById(R.id.money)).setText("20000");
        recharge.findViewById(R.id.action).performClick();
        // The body is "CT", then the typed number, then the amount, separated by spaces.
        assertSms(Touch.sent(recharge), "5858", "CT 0912000102 20000");
    }

    @Test
    public void theSubscriberTypeChoosesTheCheckOrNone() {
        // A MOBI subscriber with prepaid flag 0 still gets a check message.
        PackageSelectTest.chosen("MOBI", 10, "MobiGold", 0);
        Activity postpaid = open(CheckVasFragment.class);
        postpaid.findViewById(R.id.ripple_view).performClick();
        assertSms(Touch.sent(postpaid), "994", "KT");

        // A postpaid VINA subscriber has no VAS check.
        PackageSelectTest.chosen("VINA", 25, "VinaPhone", 0);
        Activity none = open(CheckVasFragment.class);
        assertTrue(Host.texts(none).contains("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng"));
        none.findViewById(R.id.ripple_view).performClick();
        // Clicking on the unsupported screen starts nothing.
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void check3gSendsItsChecksAndFindsTheDataPackageFromTheCarriersReply() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        HistoryDatabase history = new HistoryDatabase(Host.context());
        history.open();
        CallRecord reply = new CallRecord();
        reply.setId(9120001);
        reply.setNumber("191");
        // A received message (type 3, direction 0) from the carrier's number, dated a minute ago,
        // stands for the carrier's reply.
        reply.setType(3);
        reply.setDirection(0);
        reply.setDate(System.currentTimeMillis() - 60000);
        reply.setContent("Quy khach dang su dung goi MI30, con 150MB");
        history.insertCall(reply);
        history.close();

        Activity check = open(Check3gFragment.class);
        // The screen finds the package from the stored reply off the main thread, so the test
        // waits up to 3 seconds for the text naming it.
        assertTrue(Host.await(() -> Host.texts(check).stream().anyMatch(t -> t.startsWith("Bạn đang sử dụng gói MI30")), 3000));
        assertEquals("MI30", AppPreferences.getAppState(Host.context()).getDataPackageName());
        // The found package is written both to the stored preferences and to the in-memory state
        // that the application holds.
        assertEquals("MI30", ApplicationController.getInstance().getAppState().getDataPackageName());
        check.findViewById(R.id.ripple_view).performClick();
        assertSms(Touch.sent(check), "191", "KTMI");
        check.findViewById(R.id.ripple_view2).performClick();
        assertDial(Touch.sent(check), "*102#");
    }
}
