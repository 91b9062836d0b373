package com.peltelix;

import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;

import com.peltelix.host.DeviceLog;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

public class CallBroadcastReceiverTest extends HostedTest {

    /** The texts of the app's windows shown over other apps. */
    private static List<String> overlays() {
        List<String> texts = new ArrayList<>();
        for (View overlay : Touch.overlays()) texts.addAll(Host.texts(overlay));
        return texts;
    }

    /** Delivers the broadcast as the system does to the receivers that the manifest declares for it. */
    static void deliver(Intent intent) {
        for (ResolveInfo info : Host.context().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            try {
                ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(Host.context(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Host.settle(100);
    }

    @Test
    public void theCostOfACallThatEndsAndAWarningBeforeAPaidServiceNumber() {
        HomeCostFragmentTest.choosePackage();
        ShadowSettings.setCanDrawOverlays(true);

        // A call starts: the phone goes off hook; when it ends, the call log gets its row.
        deliver(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        DeviceLog.call("0987654321", CallLog.Calls.OUTGOING_TYPE, 90, System.currentTimeMillis());
        assertTrue(Host.await(() -> overlays().contains("Cuộc gọi tới 0987654321"), 5000));
        assertTrue(overlays().toString(), overlays().contains("2.385 đ"));     // 1.5 min x 1590
        assertTrue(overlays().contains("1 phút 30 giây"));

        // Dialling a paid service number warns of its price first.
        deliver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "1900 1001"));
        assertTrue(Host.await(() -> overlays().contains("Đầu số dịch vụ 19001001 giá cước"), 5000));
        assertTrue(overlays().contains("1.000 đ/phút"));
    }
}
