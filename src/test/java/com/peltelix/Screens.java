package com.peltelix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.host.Host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What the tests of the carrier, package and SIM screens do on the device, as a user would. */
public final class Screens {

    private Screens() {
    }

    public static Fragment hosted(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public static void grantSmsAndContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** Runs the main looper's clock forward, so that animations end. */
    public static void animate(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.settle(50);
    }

    /** The material dialog on top, which must be showing. */
    public static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        return (MaterialDialog) dialog;
    }

    /** Taps the given button of the dialog on top. */
    public static void tap(DialogAction action) {
        dialog().getActionButton(action).performClick();
        Host.settle(50);
    }

    /** The carrier and tariff package the user has chosen, as the package screen stores them. */
    public static void chosen(String network, int packageId, String code, int prepaid) {
        AppState state = ApplicationController.getInstance().getAppState();
        state.setName(network);
        state.setPackageId(packageId);
        state.setCode(code);
        state.setPrepaidFlag(prepaid);
        AppPreferences.saveAppState(Host.context(), state);
    }

    /** The message or call the screen handed to the phone's SMS or dialer app. */
    public static Intent sent(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing sent", intent);
        return intent;
    }
}
