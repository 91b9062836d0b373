/*
 * Logs two outgoing calls, chooses the package that prices them, and starts push setup as a fresh
 * app start would. It then checks that the average monthly spend is worked out from the recent
 * calls, sent to the server with the device's push id, and kept in the app state.
 */
package com.peltelix.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;

import com.peltelix.ApplicationController;
import com.peltelix.HomeCostFragmentTest;
import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.notify.GcmManager;
import com.peltelix.server.DeviceCalls;

import org.junit.Test;

import java.util.Map;

public class ChargeUsageTaskTest extends HostedTest {

    @Test
    public void theNextStartEstimatesTheMonthlySpendAndSendsIt() {
        long now = System.currentTimeMillis();
        // With the package chosen below, the trailing comments give each call's price: 3180 for
        // 120 s and 1790 for 60 s.
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 120, now - 4000);   // 3180
        DeviceLog.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 60, now - 3000);    // 1790
        HomeCostFragmentTest.choosePackage();
        // The stored push id is the key under which the server records what this device sent.
        String device = GcmManager.getStoredRegistrationId(Host.context());

        // The app's next start finds its push id and no estimate yet: 4970 đ in the last 45 days
        // make 4970 x 30 / 45 a month.
        GcmManager.getInstance(Host.context()).initGcm();
        DeviceCalls devices = DeviceCalls.of(Host.server());
        // The report is sent in the background, so the test polls up to 5000 ms for average_spent.
        assertTrue(Host.await(() -> devices.device(device).containsKey("average_spent"), 5000));
        Map<String, String> sent = devices.device(device);
        // 3180 + 1790 = 4970 over 45 days gives 4970 × 30 / 45 ≈ 3313.33 a month, compared within
        // 0.01.
        assertEquals(3313.33f, Float.parseFloat(sent.get("average_spent")), 0.01f);
        assertEquals(3313.33f, ApplicationController.getInstance().getAppState().getAverageSpent(), 0.01f);
    }
}
