/*
 * With permission to draw over other apps, ChargePromptActivity finishes at once and leaves a
 * single overlay view behind. Tapping that overlay's card button starts MainActivity2 on the
 * promotion tab and marks in ApplicationController that the user came from the prompt.
 */
package com.peltelix.charge;

import static com.peltelix.host.Touch.overlays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.peltelix.ApplicationController;
import com.peltelix.MainActivity2;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

public class ChargePromptActivityTest extends HostedTest {

    @Test
    public void thePromptToTopUpShowsOverOtherAppsAndLeadsToThePromotions() {
        // Overlay permission is granted first; the assertions on the overlay rely on it.
        ShadowSettings.setCanDrawOverlays(true);
        Activity prompt = Host.start(new Intent(Host.context(), ChargePromptActivity.class));
        assertTrue(prompt.isFinishing());
        assertEquals(1, overlays().size());

        overlays().get(0).findViewById(R.id.card).performClick();
        Host.settle(50);
        // The overlay has no activity of its own, so the next screen is started from the
        // application context and read from there.
        Intent next = shadowOf((Application) Host.context()).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("promotion", next.getStringExtra("tab"));
        // The flag stays set on the application controller after the prompt's activity is gone.
        assertTrue(ApplicationController.getInstance().isFromChargePrompt());
    }
}
