/*
 * Tests the package selection screen. It covers the first-run choice from the home, repricing of
 * the stored call history when the package changes, and skipping during the second SIM's first
 * setup. chosen writes a carrier and package straight into the app state and preferences; other
 * tests call it to skip the selection screens. firstPackage and history help find list rows and
 * read the history database.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryDatabase;
import com.peltelix.database.PackageDao;
import com.peltelix.database.PackageInfo2;
import com.peltelix.utils.AppUtils;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;

public class PackageSelectTest extends HostedTest {

    /** The carrier and tariff package the user has chosen, as the package screen stores them. */
    public static void chosen(String network, int packageId, String code, int prepaid) {
        // The state is the one ApplicationController holds, changed in place and then saved, so
        // the running app and the stored preferences agree.
        AppState state = ApplicationController.getInstance().getAppState();
        state.setNetwork(network);
        state.setPackageId(packageId);
        state.setPackageName(code);
        // 1 marks a prepaid subscriber; the tests use 0 for postpaid.
        state.setPrepaidFlag(prepaid);
        AppPreferences.saveAppState(Host.context(), state);
    }

    /**
     * The adapter mixes PackageInfo2 rows with other items; this returns the first package row's
     * position, or -1 when there is none.
     */
    static int firstPackage(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof PackageInfo2) return i;
        }
        return -1;
    }

    @Test
    public void firstRunPicksCarrierThenTariff() {
        Host.grant(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Activity home = Host.launch();
        assertTrue(home instanceof MainActivity2 && Touch.hosted(home) instanceof HomeCostFragment);
        // The setup prompt shows while no package has been chosen.
        assertTrue(Host.texts(home).contains("CÀI ĐẶT NGAY"));
        home.findViewById(R.id.cost_setup_button).performClick();
        Activity select = Host.next(home);
        assertTrue(Touch.hosted(select) instanceof PackageSelectFragment);

        select.findViewById(R.id.vina).performClick();
        // Waits out the carrier switch animation so that the list holds that carrier's packages.
        Touch.animate(1500);
        ListView list = select.findViewById(R.id.listpackages);
        int position = firstPackage(list);
        PackageInfo2 chosen = (PackageInfo2) list.getAdapter().getItem(position);
        assertEquals("VINA", chosen.getNetwork());
        // Clicks with no view, using the position as the id.
        list.performItemClick(null, position, position);
        Touch.tap(DialogAction.POSITIVE);

        AppState state = AppPreferences.getAppState(Host.context());
        assertEquals("VINA", state.getNetwork());
        assertEquals(chosen.getId(), state.getPackageId());
        assertEquals(chosen.getName(), state.getPackageName());
        Activity main = Host.next(select);
        assertTrue(main instanceof MainActivity2);
        // Once a package is chosen, the setup prompt is gone.
        assertFalse(Host.texts(main).contains("CÀI ĐẶT NGAY"));
    }

    /**
     * Opens a fresh connection on each call, so repeated reads inside Host.await see rows the app
     * has updated.
     */
    private static List<CallRecord> history() {
        HistoryDatabase history = new HistoryDatabase(Host.context());
        history.open();
        List<CallRecord> records = history.getCallRecords(0, 0);
        history.close();
        return records;
    }

    @Test
    public void reselectingRepricesTheCallHistoryWithTheNewTariff() {
        Host.grant(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        chosen("VIETTEL", 1, "Tomato", 1);
        HistoryDatabase history = new HistoryDatabase(Host.context());
        history.open();
        CallRecord call = new CallRecord();
        call.setId(9120301);
        call.setNumber("0981234567");
        call.setType(0);
        // An outgoing call (type 0, direction 1) of 125 seconds, an hour ago, whose cost the app
        // should rewrite.
        call.setDirection(1);
        call.setDuration(125);
        call.setDate(System.currentTimeMillis() - 3600000);
        history.insertCall(call);
        history.close();
        PackageDao packages = new PackageDao(Host.context());
        packages.open();
        PackageInfo2 tomato = packages.findById(1);
        PackageInfo2 economy = packages.findById(2);
        packages.close();
        // Uses the same AppUtils.calcCost as the app, so the exact float comparison below holds.
        float expected = AppUtils.calcCost(history().get(0), economy, Host.context(), false);
        // The costs on Economy and Tomato must differ; otherwise the repricing could not be told
        // from no change.
        assertTrue(expected != AppUtils.calcCost(history().get(0), tomato, Host.context(), false));

        Activity home = Host.launch();
        home.findViewById(R.id.function_info).performClick();
        Activity detail = Host.next(home);
        assertTrue(Host.await(() -> Host.texts(detail).contains("Giá cước Gói Tomato"), 3000));
        // ripple_view on the detail screen opens the package selection.
        detail.findViewById(R.id.ripple_view).performClick();
        Activity select = Host.next(detail);
        select.findViewById(R.id.viettel).performClick();
        Touch.animate(1500);
        ListView list = select.findViewById(R.id.listpackages);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keeps the position of the row with package id 2 (Economy); it stays -1 if no such
            // row exists.
            if (list.getAdapter().getItem(i) instanceof PackageInfo2
                    && ((PackageInfo2) list.getAdapter().getItem(i)).getId() == 2) position = i;
        }
        list.performItemClick(null, position, position);
        Touch.tap(DialogAction.POSITIVE);
        // Repricing runs asynchronously, so the test waits for the stored cost to change.
        assertTrue(Host.await(() -> history().get(0).getCost() == expected, 3000));
        assertEquals("Economy", AppPreferences.getAppState(Host.context()).getPackageName());
        Touch.animate(2500);
        // The selection screen finishes after its closing animation.
        assertTrue(select.isFinishing());
    }

    @Test
    public void skippingOnTheSecondSimsFirstSetupGivesItTheDefaultAndKeepsTheFirstSims() {
        Host.grant(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // The first SIM already has VINA's package 25 before the second SIM's setup.
        chosen("VINA", 25, "VinaPhone", 0);
        Bundle extras = new Bundle();
        // The SIM is passed as the string "2", not as an int.
        extras.putString("sim", "2");
        Activity select = Host.open(PackageSelectFragment.class.getName(), extras);
        select.findViewById(R.id.skip).performClick();
        Touch.tap(DialogAction.POSITIVE);

        AppState state = AppPreferences.getAppState(Host.context());
        assertEquals("VINA", state.getNetwork());
        assertEquals(25, state.getPackageId());
        assertEquals("VinaPhone", state.getPackageName());
        assertEquals("VIETTEL", state.getNetwork2());
        // Skip gives the second SIM Viettel's first package, Tomato, and leaves the first SIM's
        // choice untouched.
        assertEquals("Tomato", state.getPackageName2());
    }
}
