/*
 * Robolectric tests for the settings screen, each opening SettingsFragment through Host.open and
 * reading the saved state back through AppPreferences or the server's DeviceCalls view. Toggles
 * are driven through the choose helper, which clicks a row, sets an index on the dialog that opens
 * and confirms it, so the dialog must be open before the index is set. The promotion-network test
 * also restarts ApplicationController with and without phone-state permission. It polls the server
 * with Host.await because registration and uploads finish in the background.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.notify.GcmManager;
import com.peltelix.server.DeviceCalls;

import org.junit.Test;

import java.util.Map;

public class SettingsTest extends HostedTest {

    /**
     * Clicks the toggle row, then sets the index on the dialog Touch.dialog returns and confirms
     * it with the positive action; the click must have opened that dialog before the index is set.
     */
    private static void choose(Activity settings, int toggle, int which) {
        settings.findViewById(toggle).performClick();
        Touch.dialog().setSelectedIndex(which);
        Touch.tap(DialogAction.POSITIVE);
    }

    @Test
    public void togglesAreSavedAndThePackageIsShown() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Activity settings = Host.open(SettingsFragment.class.getName(), null);
        // The package row joins the chosen carrier code and package name with " - ".
        assertEquals("VIETTEL - Tomato", ((TextView) settings.findViewById(R.id.package_name)).getText().toString());

        // For show_after_call and show_after_sms, index 1 is followed by a second positive tap,
        // while warn_before_call with index 0 needs only the one inside choose.
        choose(settings, R.id.show_after_call, 1);
        Touch.tap(DialogAction.POSITIVE);
        choose(settings, R.id.show_after_sms, 1);
        Touch.tap(DialogAction.POSITIVE);
        choose(settings, R.id.warn_before_call, 0);
        // Read back from preferences after all three choices: index 1 leaves both show toggles
        // false, and index 0 leaves the warning true.
        AppState saved = AppPreferences.getAppState(Host.context());
        assertFalse(saved.isShowAfterCall());
        assertFalse(saved.isShowAfterSms());
        assertTrue(saved.isWarnBeforeCall());
        // The row's own text follows the saved choice, not only the stored flag.
        assertEquals("Tắt", ((TextView) settings.findViewById(R.id.show_after_call)).getText().toString());

        // Clicking the package row starts a new activity; Host.next returns it, and it must host
        // PackageSelectFragment.
        settings.findViewById(R.id.package_name).performClick();
        Activity select = Host.next(settings);
        assertTrue(Touch.hosted(select) instanceof PackageSelectFragment);
    }

    @Test
    public void aVietnamobileSimStartsWithItsOwnNetworkForPromotions() {
        PackageSelectTest.chosen("VIETNAM_MOBILE", 1, "Tomato", 1);
        Activity settings = Host.open(SettingsFragment.class.getName(), null);
        // The carrier code chosen at setup decides which network the promotion list starts with;
        // the row shows that network's display name, not the code.
        assertEquals("Vietnamobile", ((TextView) settings.findViewById(R.id.txt_list_promotion)).getText().toString());
    }

    @Test
    public void promotionNetworksAreSavedUnderThisDevicesId() {
        String imei = "356938035643809";
        // Permission is granted and the device id set before the app starts, so its start can read
        // the id through TelephonyManager.
        Host.grant(Manifest.permission.READ_PHONE_STATE);
        shadowOf(Host.context().getSystemService(TelephonyManager.class)).setDeviceId(imei);
        // The app starts, the phone's id readable: its push registration is saved under the id.
        ApplicationController.getInstance().onCreate();
        DeviceCalls devices = DeviceCalls.of(Host.server());
        // Registration runs in the background, so the server's device table is polled for up to
        // 5000 ms until a record exists under the id.
        assertTrue(Host.await(() -> devices.device(imei) != null, 5000));

        // Viettel (the default) and Vinaphone.
        Activity settings = Host.open(SettingsFragment.class.getName(), null);
        settings.findViewById(R.id.ll_register_promotion).performClick();
        // Indices 0 and 2 are expected to reach the server as one comma-joined value in index
        // order, with index 1 left out.
        Touch.dialog().setSelectedIndices(new Integer[]{0, 2});
        Touch.tap(DialogAction.POSITIVE);
        // devices.device(imei) is looked up again on each poll, so the check passes once the
        // upload has stored the new field.
        assertTrue(Host.await(() -> "Viettel,Vinaphone".equals(devices.device(imei).get("other_network")), 5000));

        // The next start, the id no longer readable, sends the same id.
        shadowOf((Application) Host.context()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // The registration id is read before the restart, and last keeps the record object stored
        // under it at that moment.
        String regId = GcmManager.getStoredRegistrationId(Host.context());
        Map<String, String> last = devices.device(regId);
        ApplicationController.getInstance().onCreate();
        // The wait compares by reference, so it ends only when the server stores a new map under
        // the registration id, even if its values are unchanged.
        assertTrue(Host.await(() -> devices.device(regId) != last, 5000));
        // With the permission denied, the id reported under the registration id still equals the
        // one read on the first start.
        assertEquals(imei, devices.device(regId).get("device_id"));
    }
}
