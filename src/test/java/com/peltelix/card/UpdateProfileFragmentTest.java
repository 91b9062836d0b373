/*
 * Drives the profile-update screen end to end against the in-process server: sign in, open the
 * profile, move to the update screen, and edit the name and e-mail. A wrong old wallet password is
 * refused. The right one saves the new details on the server account and in local preferences, and
 * a reopened profile shows them. submit only works once the update screen is open and its fields
 * are filled. The last part asks for a forgotten wallet password and checks that the stored hash
 * now matches the code the server sent to the new e-mail.
 */
package com.peltelix.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.screen.login.ProfileFragment;
import com.peltelix.server.Accounts;
import com.peltelix.server.SecurityCalls;
import com.peltelix.utils.AppUtils;

import org.junit.Test;

public class UpdateProfileFragmentTest extends HostedTest {

    /**
     * Types the old password, presses submit, then taps the positive button of the confirmation
     * dialog that the click is expected to open.
     */
    private static void submit(Activity update, String oldPassword) {
        ((EditText) update.findViewById(R.id.old_password)).setText(oldPassword);
        update.findViewById(R.id.submit).performClick();
        Touch.tap(DialogAction.POSITIVE);
    }

    @Test
    public void profileUpdateChangesNameAndEmailWithTheWalletPassword() {
        String phone = "0910000011";
        // The account's wallet password is later compared with the md5 of this last argument, so
        // it is the wallet password, not the login one.
        Accounts.User account = Host.signIn(phone, "matkhau1", 0, "Vi3tNam!x");
        Activity profile = Host.open(ProfileFragment.class.getName(), null);
        profile.findViewById(R.id.txt_update_info).performClick();
        Activity update = Host.next(profile);
        // The form fills only after the profile arrives, so the test polls for up to 5000 ms until
        // the phone number appears among the screen's texts.
        assertTrue(Host.await(() -> Host.texts(update).contains(phone), 5000));
        // The old-password field must be shown and the phone field disabled: the phone cannot be
        // edited here, and the wallet password is needed to save.
        assertEquals(View.VISIBLE, update.findViewById(R.id.old_password_layout).getVisibility());
        assertEquals(false, update.findViewById(R.id.phone).isEnabled());
        ((EditText) update.findViewById(R.id.name)).setText("Giang Nguyen");
        ((EditText) update.findViewById(R.id.email)).setText("giang@example.vn");

        // A wrong password comes first: the error text must appear and the account e-mail must
        // stay empty, so the refused request changed nothing on the server.
        submit(update, "Sai!mk99");
        assertTrue(Host.await(() -> Host.texts(update).contains("Mật khẩu cũ không đúng"), 5000));
        assertEquals("", account.email);

        // The same filled form is sent again, now with the wallet password given at sign-in.
        submit(update, "Vi3tNam!x");
        assertTrue(Host.await(() -> "giang@example.vn".equals(account.email), 5000));
        assertEquals("Giang Nguyen", account.name);
        // The server keeps the wallet password as an md5 hash, and a profile update leaves it as
        // it was.
        assertEquals(AppUtils.md5("Vi3tNam!x"), account.walletPassword);
        // A short settle lets the saved user reach local preferences before they are read.
        Host.settle(100);
        assertEquals("giang@example.vn", AppPreferences.getUser(Host.context()).getEmail());
        // A freshly opened profile must show the new values, so they come from the stored data and
        // not from the edited form.
        Activity again = Host.open(ProfileFragment.class.getName(), null);
        assertTrue(Host.texts(again).contains("Giang Nguyen"));
        assertTrue(Host.texts(again).contains("giang@example.vn"));

        // A forgotten wallet password: a new one goes to that e-mail.
        again.findViewById(R.id.txt_forget_pass).performClick();
        // Confirms the reset dialog raised by the forgotten-password link.
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> Host.texts(again).stream().anyMatch(t -> t.startsWith("Mật khẩu mới đã được gửi vào email giang@example.vn")), 5000));
        // The new wallet password is the md5 of the code the server recorded as sent to that
        // address, so the previous password no longer matches.
        assertEquals(AppUtils.md5(SecurityCalls.of(Host.server()).codeSentTo("giang@example.vn")), account.walletPassword);
    }
}
