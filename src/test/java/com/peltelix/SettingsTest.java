package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;

import org.junit.Test;

public class SettingsTest extends HostedTest {

    private static void choose(Activity settings, int toggle, int which) {
        settings.findViewById(toggle).performClick();
        Touch.dialog().setSelectedIndex(which);
        Touch.tap(DialogAction.POSITIVE);
    }

    @Test
    public void togglesAreSavedAndThePackageIsShown() {
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Activity settings = Host.open(SettingsFragment.class.getName(), null);
        assertEquals("VIETTEL - Tomato", ((TextView) settings.findViewById(R.id.package_name)).getText().toString());

        choose(settings, R.id.show_after_call, 1);
        Touch.tap(DialogAction.POSITIVE);
        choose(settings, R.id.show_after_sms, 1);
        Touch.tap(DialogAction.POSITIVE);
        choose(settings, R.id.warn_before_call, 0);
        AppState saved = AppPreferences.getAppState(Host.context());
        assertFalse(saved.getEnabled());
        assertFalse(saved.getPendingSync());
        assertTrue(saved.getSyncEnabled());
        assertEquals("Tắt", ((TextView) settings.findViewById(R.id.show_after_call)).getText().toString());

        settings.findViewById(R.id.package_name).performClick();
        Activity select = Host.next(settings);
        assertTrue(Touch.hosted(select) instanceof PackageSelectFragment);
    }
}
