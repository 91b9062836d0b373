/*
 * Watches incoming SMS for the carrier's low-balance notice once a package is chosen and overlays
 * are allowed. Only that notice raises an overlay; its advance-cash button opens the cash-advance
 * screen and removes the overlay.
 */
package com.peltelix.charge;

import static com.peltelix.host.Touch.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.peltelix.CashAdvanceFragment2;
import com.peltelix.HomeCostFragmentTest;
import com.peltelix.R;
import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class OutOfMoneyPopupTest extends HostedTest {

    @Test
    public void theCarriersLowBalanceMessageOffersACashAdvance() {
        HomeCostFragmentTest.choosePackage();
        ShadowSettings.setCanDrawOverlays(true);

        // A harmless message from the same sender is sent first; after a 200 ms settle there must
        // be no overlay, so it is the wording that triggers it.
        DeviceLog.sms("Viettel", 1, "Xin chao", System.currentTimeMillis());
        Host.settle(200);
        assertEquals(0, overlays().size());
        DeviceLog.sms("Viettel", 1, "Tai khoan goc cua Quy khach hien tai chi con duoi 5.000d. Nap the ngay!",
                System.currentTimeMillis());
        // The low-balance notice is handled asynchronously, so the test waits up to 3000 ms for
        // exactly one overlay.
        assertTrue(Host.await(() -> overlays().size() == 1, 3000));

        overlays().get(0).findViewById(R.id.advancecash).performClick();
        Host.settle(50);
        // The started activity names CashAdvanceFragment2 in its "fragment" extra, and the overlay
        // is gone after the click.
        assertEquals(CashAdvanceFragment2.class.getName(),
                shadowOf((Application) Host.context()).getNextStartedActivity().getStringExtra("fragment"));
        assertEquals(0, overlays().size());
    }
}
