/*
 * Drives the tariff setup on a phone with two active SIMs. It checks that the second SIM can be
 * given its own package, that this choice is saved to AppState and shown on the setup screen, and
 * that the second SIM's package list follows that SIM's carrier when no network is passed. Both
 * tests build the same two subscriptions and grant the same four permissions before any screen
 * opens.
 */
package com.peltelix.simconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.telephony.SubscriptionManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.AppPreferences;
import com.peltelix.AppState;
import com.peltelix.PackageSelectFragment;
import com.peltelix.R;
import com.peltelix.database.PackageInfo2;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

public class SimConfigTest extends HostedTest {

    /** A phone with a VIETTEL SIM in slot 1 and a MOBI SIM in slot 2. */
    private static void dualSimPhone() {
        // Slot index 0 is SIM 1 and slot index 1 is SIM 2. The two subscriptions differ in ICC id
        // and network code, and the package list for SIM 2 is expected to follow the second one.
        SubscriptionManager subscriptions = (SubscriptionManager) Host.context()
                .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setIccId("8984041209120001").setSimSlotIndex(0)
                        .setDisplayName("Viettel").setMcc("452").setMnc("04").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setIccId("8984011209120002").setSimSlotIndex(1)
                        .setDisplayName("Mobifone").setMcc("452").setMnc("01").buildSubscriptionInfo());
    }

    private static PackageInfo2 pickFirst(Activity select) {
        ListView list = select.findViewById(R.id.listpackages);
        // Skips any adapter item that is not a PackageInfo2, clicks the first package and returns
        // it. With no package listed it fails the test with a message instead of returning null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PackageInfo2) {
                list.performItemClick(null, i, i);
                return (PackageInfo2) list.getAdapter().getItem(i);
            }
        }
        throw new AssertionError("no package listed");
    }

    @Test
    public void dualSimPhoneChoosesATariffForEachSim() {
        dualSimPhone();
        Host.grant(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Activity home = Host.launch();
        home.findViewById(R.id.cost_setup_button).performClick();
        Activity config = Host.next(home);
        assertTrue(Touch.hosted(config) instanceof SimConfigFragment);
        assertTrue(Host.texts(config).contains("Tính theo gói cước của SIM 1"));

        ((SwitchCompat) config.findViewById(R.id.sim_dual_mode)).setChecked(true);
        config.findViewById(R.id.sim2_row).performClick();
        Activity select = Host.next(config);
        assertTrue(Touch.hosted(select) instanceof PackageSelectFragment);
        PackageInfo2 picked = pickFirst(select);
        assertEquals("MOBI", picked.getNetwork());
        // The positive dialog action confirms the choice, after which the package screen is
        // finishing.
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(select.isFinishing());

        // The second SIM's choice is checked in saved preferences rather than on screen: dual
        // mode, its network and its package id.
        AppState state = AppPreferences.getAppState(Host.context());
        assertTrue(state.isDualSim());
        assertEquals("MOBI", state.getNetwork2());
        assertEquals(picked.getId(), state.getPackageId2());
        // The result is delivered to the setup screen through its shadow. Settle then gives it 50
        // ms to redraw the SIM 2 row as network, a dash and the package name.
        shadowOf(config).receiveResult(select.getIntent(), Activity.RESULT_OK, null);
        Host.settle(50);
        assertTrue(Host.texts(config).contains("MOBI - " + picked.getName()));
    }

    @Test
    public void secondSimWithoutANetworkArgumentListsItsOwnCarrier() {
        dualSimPhone();
        Host.grant(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Bundle extras = new Bundle();
        // Only the SIM number and the reselect flag are passed, with no network, so the list has
        // to take the carrier from SIM 2's subscription.
        extras.putString("sim", "2");
        extras.putBoolean("reselect", true);
        Activity select = Host.open(PackageSelectFragment.class.getName(), extras);
        assertEquals("MOBI", pickFirst(select).getNetwork());
    }
}
