/*
 * Tests the lixi screens: a user creates a lixi from the wallet, shares its link through the
 * chooser, and a second user pastes the link into the received tab, which opens the lixi and
 * credits a share. openLixi reaches the screen from home for whichever user is signed in, and
 * paste() drives the received tab's dialog. A link that is not a lixi link must start nothing and
 * show an error.
 */
package com.peltelix.screen.lixi;

import static com.peltelix.host.Touch.next;
import static com.peltelix.host.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.Accounts;
import com.peltelix.utils.AppUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class LixiTest extends HostedTest {

    /** Opens the lixi screen from the home screen's wallet functions. */
    static Activity openLixi() {
        // Launching home each time makes the lixi screen open for the user signed in at that
        // moment.
        Activity home = Host.launch();
        tap(home, "Lì xì");
        return next(home);
    }

    /** Pastes the link into the received tab's dialog, as a user who got it in a message does. */
    static void paste(Activity lixi, String link) {
        // The float button is in the received tab's fragment view, so it is found through that
        // fragment.
        Touch.fragment(lixi, LixiReceivedFragment.class).getView().findViewById(R.id.lixi_float_button).performClick();
        // The pause lets the dialog show, so getLatestDialog returns this one.
        Host.settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_phone_number)).setText(link);
        dialog.findViewById(R.id.tv_login).performClick();
        Host.settle(100);
    }

    @Test
    public void createdLixiIsOpenedFromItsLinkByAnotherUser() {
        // Registered directly on the server with a name, which the create screen fills in, and a
        // balance to pay the lixi from.
        Accounts.User sender = Host.server().accounts.register("0917000001", "hai@example.vn", AppUtils.md5("secret1"));
        sender.name = "Anh Hai";
        sender.balance = 500_000;
        Host.signIn("0917000001", "secret1");
        Activity lixi = openLixi();
        lixi.findViewById(R.id.lixi_float_create).performClick();
        Activity create = next(lixi);
        // The sender's name is filled in from the account.
        assertEquals("Anh Hai", ((EditText) create.findViewById(R.id.lixi_sender_name)).getText().toString());
        ((EditText) create.findViewById(R.id.lixi_wish)).setText("Năm mới phát tài");
        ((EditText) create.findViewById(R.id.lixi_amount)).setText("100000");
        ((EditText) create.findViewById(R.id.lixi_groups)).setText("2");
        // Create first asks for confirmation, and only the positive tap makes the lixi.
        create.findViewById(R.id.lixi_create_btn).performClick();
        Host.settle(100);
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> Host.texts(create).contains("Tạo lì xì thành công"), 5000));
        // 500.000 minus the 100.000 lixi leaves 400.000.
        assertEquals(400_000, sender.balance);
        // Shared through the chooser; the link opens the lixi viewer.
        Touch.tap(DialogAction.POSITIVE);
        Intent chooser = shadowOf(create).getNextStartedActivity();
        // The chooser wraps the share intent, whose text is the link.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // A VIEW intent for the link must resolve to OpenAndViewLixi, so the link is one the app
        // itself opens.
        assertEquals(OpenAndViewLixi.class.getName(), Host.context().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name);
        // Back on the lixi screen, the list of created lixi has it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(lixi);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(lixi);
        ListView created = Touch.fragment(lixi, LixiListFragment.class).getView().findViewById(R.id.swipe_refresh_list);
        assertTrue(Host.await(() -> created.getAdapter().getCount() > 0, 5000));

        // A second user signs in, so the lixi is opened by someone other than its sender.
        Accounts.User receiver = Host.signIn("0917000002", "secret2");
        Activity second = openLixi();
        paste(second, link);
        Activity open = next(second);
        assertTrue(open instanceof OpenAndViewLixi);
        // 100.000 split between 2 people gives each 50.000 đ, which lands in the receiver's
        // wallet.
        assertTrue(Host.await(() -> Host.texts(open).contains("Lì xì chia cho 2 người"), 5000));
        assertTrue(Host.texts(open).containsAll(Arrays.asList("Anh Hai", "Năm mới phát tài", "50.000 đ")));
        assertEquals(50_000, receiver.balance);
    }

    @Test
    public void aLinkThatIsNoLixiLinkIsRefused() {
        Host.signIn("0917000003", "secret3");
        Activity lixi = openLixi();
        // A link of another shape than the one created above.
        paste(lixi, "https://wallet.example/vi/3/abcdef");
        // No viewer is started for it.
        assertNull(shadowOf(lixi).getNextStartedActivity());
        assertTrue(Host.texts(lixi).contains("Đường dẫn lì xì không hợp lệ."));
    }
}
