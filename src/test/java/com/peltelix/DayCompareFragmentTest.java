package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.provider.CallLog;
import android.widget.TextView;

import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.json.JSONObject;
import org.junit.Test;

public class DayCompareFragmentTest extends HostedTest {

    private static String snapshot(long main, long time) throws Exception {
        return new JSONObject().put("account_1", main + " đồng").put("account_10", "0 đồng")
                .put("account_22", "0 đồng").put("account_34", "0 đồng").put("time", time).toString();
    }

    @Test
    public void theCarrierBalanceDropAgainstTheCostComputedBetweenTheTwoChecks() throws Exception {
        long now = System.currentTimeMillis();
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 120, now - 4000);   // Viettel: 3180
        DeviceLog.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 60, now - 3000);    // VinaPhone: 1790
        HomeCostFragmentTest.choosePackage();
        // Two balance checks of the carrier account, as the carrier sign-in screen keeps them: the
        // older one before the calls, the newer one after.
        AppPreferences.saveOldValue(Host.context(), snapshot(50000, now - 10000));
        AppPreferences.saveNewValue(Host.context(), snapshot(44000, now - 1000));

        // With both checks kept, the carrier sign-in screen goes on to the comparison.
        Activity login = Host.open(CarrierLoginFragment.class.getName(), null);
        Activity compare = Host.next(login);
        TextView result = compare.findViewById(R.id.txt_result);
        assertTrue(Host.await(() -> result.getText().length() > 0, 5000));
        assertEquals("6.000 Đ", ((TextView) compare.findViewById(R.id.txt_acc_result)).getText().toString());
        assertEquals("4.970 VNĐ", ((TextView) compare.findViewById(R.id.txt_peltelix_result)).getText().toString());
        // The carrier took 1030 more than the calls cost: more than 1000, so in red.
        assertEquals("-1.030 Đ", result.getText().toString());
        assertEquals(Color.parseColor("#FFFF0000"), result.getCurrentTextColor());
        assertEquals("3.180 đ gọi nội mạng", ((TextView) compare.findViewById(R.id.intra_call_cost)).getText().toString());
        assertEquals("1.790 đ gọi ngoại mạng", ((TextView) compare.findViewById(R.id.extra_call_cost)).getText().toString());
    }
}
