/*
 * Checks the rate-the-app prompt on the main screen by presetting the opening counter in the
 * "vote" preferences and relaunching through Host.launch. The prompt helper looks the dialog up
 * among Robolectric's shown dialogs, so each assertion reflects what is on screen after the latest
 * launch and button tap.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class VoteDialogTest extends HostedTest {

    /** The prompt to rate the app, when it shows. */
    private static AlertDialog prompt() {
        // Returns the first AlertDialog still showing, or null; dismissed dialogs stay in
        // ShadowDialog's list, so isShowing separates the current prompt from earlier ones.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void theEighthOpeningAsksForARatingUntilTheUserAnswers() {
        // The main screen was opened six times before.
        Host.context().getSharedPreferences("vote", Context.MODE_PRIVATE).edit().putLong("CountView", 6).commit();
        // With CountView at 6, this launch is the seventh opening and shows no prompt; the next
        // launch, the eighth, shows it.
        Host.launch();
        assertNull(prompt());
        Host.launch();
        assertEquals("Bạn thấy ứng dụng hữu ích? Hãy dành một phút đánh giá ứng dụng trên cửa hàng nhé!",
                ((TextView) prompt().findViewById(android.R.id.message)).getText().toString());
        // "Later" asks again at the next opening; "No" ends the prompts.
        prompt().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // settle lets the button's dismissal and its saved answer finish before the next launch
        // reads them.
        Host.settle(50);
        Host.launch();
        assertNotNull(prompt());
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.settle(50);
        Host.launch();
        assertNull(prompt());
    }
}
