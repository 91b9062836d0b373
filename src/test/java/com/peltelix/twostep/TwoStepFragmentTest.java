/*
 * Runs the two-step sign-in settings of a signed-in account against the test server. The tests
 * turn the feature on and off, add a TOTP key whose device code then completes a fresh login, and
 * add a phone verified by SMS code and an e-mail verified by its link. They also change the
 * default, delete an option, and check the request sent when a phone is added. Every test reaches
 * the screen from the profile through twoStepScreen, then waits on shown texts with await, because
 * each action takes effect only after a server reply.
 */
package com.peltelix.twostep;

import static com.peltelix.host.Touch.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.screen.login.LoginActivity;
import com.peltelix.screen.login.ProfileFragment;
import com.peltelix.server.SecurityCalls;
import com.peltelix.topt.TotpFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A tall screen, so that every section of the list is laid out at once. */
@Config(qualifiers = "h2000dp")
public class TwoStepFragmentTest extends HostedTest {

    /** Lets the main looper run with its clock moving, for the screen's 2-second success notes. */
    private static boolean await(BooleanSupplier condition) {
        // Runs up to 250 rounds of 100 ms on the main looper's clock, about 25 seconds in all. The
        // condition is first checked after 100 ms, and false comes back on timeout so the caller's
        // assert fails.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Host.settle(20);
        }
        return false;
    }

    private static boolean shows(Activity activity, String text) {
        return Host.texts(activity).contains(text);
    }

    /** The row of an option: a tap opens its menu, where the item with the title is chosen. */
    private static void choose(Activity activity, String label, String item) {
        // The short settle lets the option's menu open before its item is tapped by title.
        Touch.row(activity, label).performClick();
        Host.settle(50);
        tap(activity, item);
    }

    private static Activity twoStepScreen() {
        Activity profile = Host.open(ProfileFragment.class.getName(), null);
        profile.findViewById(R.id.txt_2step).performClick();
        Activity screen = Host.next(profile);
        // The wait accepts either button, since the account may start with two-step sign-in on or
        // off.
        assertTrue(await(() -> shows(screen, "BẬT XÁC THỰC 2 LỚP") || shows(screen, "TẮT XÁC THỰC 2 LỚP")));
        return screen;
    }

    @Test
    public void twoStepOnWithATotpKeyWhoseDeviceCodeSignsIn() {
        String phone = "0910000021";
        Host.signIn(phone, "matkhau1");
        Activity screen = twoStepScreen();
        tap(screen, "BẬT XÁC THỰC 2 LỚP");
        assertTrue(await(() -> shows(screen, "TẮT XÁC THỰC 2 LỚP") && shows(screen, "THÊM KHÓA")));
        tap(screen, "THÊM KHÓA");
        // Once the key exists, the add-key button is gone and the key shows without the unverified
        // label.
        assertTrue(await(() -> shows(screen, "Khóa TOTP") && !shows(screen, "THÊM KHÓA")));
        assertFalse(shows(screen, "Chưa xác minh"));
        String key = AppPreferences.getTotpKey(Host.context());
        assertEquals(16, key.length());
        choose(screen, "Khóa TOTP", "Xem mã khóa");
        // The key is shown in groups of four: the regex adds a space after every four characters
        // except the last group, so ABCDEFGHIJKLMNOP appears as ABCD EFGH IJKL MNOP. The copy
        // button puts the ungrouped key on the clipboard.
        assertTrue(await(() -> shows(screen, key.replaceAll("(.{4})(?!$)", "$1 "))));
        tap(screen, "SAO CHÉP");
        ClipboardManager clipboard = (ClipboardManager) Host.context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(key, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Signing in again now asks for the code that this device makes from the key.
        Activity login = Host.start(new android.content.Intent(Host.context(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText("matkhau1");
        login.findViewById(R.id.login).performClick();
        // With two-step sign-in on, the login shows a dialog holding v_otp. The wait looks for
        // that view in the latest dialog for up to 5000 ms.
        assertTrue(Host.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.v_otp) != null, 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.v_otp).performClick();
        Activity totp = Host.next(login);
        assertTrue(totp.getIntent().getStringExtra("fragment").equals(TotpFragment.class.getName()));
        // The TOTP screen opened from the dialog shows the device code first, so its first six
        // characters are typed back into the same dialog.
        String code = ((TextView) totp.findViewById(R.id.txt_content)).getText().toString().substring(0, 6);
        ((EditText) dialog.findViewById(R.id.edt_phone_number)).setText(code);
        dialog.findViewById(R.id.tv_login).performClick();
        // Success is seen as the login screen finishing within 5000 ms.
        assertTrue(Host.await(login::isFinishing, 5000));
    }

    @Test
    public void phoneAndEmailOptionsAreVerifiedMadeDefaultAndDeleted() throws Exception {
        String phone = "0910000022";
        Host.signIn(phone, "matkhau1");
        Activity screen = twoStepScreen();
        tap(screen, "BẬT XÁC THỰC 2 LỚP");
        assertTrue(await(() -> shows(screen, "THÊM KHÓA")));
        tap(screen, "THÊM KHÓA");
        // The key, as the only option so far, shows as default, with the mark on a second line of
        // the section title.
        assertTrue(await(() -> shows(screen, "XÁC THỰC TOTP\n(Mặc định)")));
        // SecurityCalls reads the SMS codes and mails the test server sent, so the options can be
        // verified with no real phone or mailbox.
        SecurityCalls security = SecurityCalls.of(Host.server());

        // A phone: the code sent by SMS verifies it.
        tap(screen, "THÊM ĐIỆN THOẠI");
        MaterialDialog add = Touch.dialog();
        ((EditText) add.getCustomView().findViewById(R.id.edt_phone_number)).setText("0910000122");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        // The confirm button appears once the server has sent the SMS code. The code sent to that
        // number is then typed into the latest dialog.
        assertTrue(await(() -> shows(screen, "XÁC NHẬN")));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_phone_number)).setText(security.codeSentTo("0910000122"));
        tap(screen, "XÁC NHẬN");
        assertTrue(await(() -> shows(screen, "0910000122") && !shows(screen, "Chưa xác minh")));

        // An e-mail: verified through the link mailed to it.
        tap(screen, "THÊM EMAIL");
        add = Touch.dialog();
        ((EditText) add.getCustomView().findViewById(R.id.edt_phone_number)).setText("hoa@example.vn");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait is for exactly one mail, which carries its link from the first "http" to its
        // end. Opening that URL verifies the address on the server, after which the app shows a
        // dialog that the positive action closes.
        assertTrue(await(() -> security.messagesTo("hoa@example.vn").size() == 1));
        String mail = security.messagesTo("hoa@example.vn").get(0);
        new java.net.URL(mail.substring(mail.indexOf("http"))).openStream().close();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(await(() -> shows(screen, "hoa@example.vn") && !shows(screen, "Chưa xác minh")));

        // The default goes first in the list; each section keeps its own buttons.
        choose(screen, "hoa@example.vn", "Đặt làm mặc định");
        // Making the e-mail the default moves its section up with the default mark. The add-email
        // button stays, and add-key stays hidden, as it has been since the key was added.
        assertTrue(await(() -> shows(screen, "XÁC THỰC QUA EMAIL\n(Mặc định)")));
        assertTrue(shows(screen, "THÊM EMAIL"));
        assertFalse(shows(screen, "THÊM KHÓA"));

        choose(screen, "0910000122", "Xóa");
        // Deletion is confirmed here with the negative dialog action. Afterwards the number is
        // gone and the add-phone button remains.
        Touch.tap(DialogAction.NEGATIVE);
        assertTrue(await(() -> shows(screen, "THÊM ĐIỆN THOẠI") && !shows(screen, "0910000122")));

        tap(screen, "TẮT XÁC THỰC 2 LỚP");
        // Turning the feature off takes the positive action, and the on button returns.
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(await(() -> shows(screen, "BẬT XÁC THỰC 2 LỚP")));
    }

    @Test
    public void aPhoneAddedAfterTheListReloadsIsSentWithThePhonesPlaceInTheList() {
        Host.signIn("0910000023", "matkhau1");
        Activity screen = twoStepScreen();
        List<String> sent = new ArrayList<>();
        // Every finished request's URL is recorded from before the feature is turned on, so the
        // add-phone request is among them.
        ApplicationController.getInstance().getRequestQueue().addRequestFinishedListener(request -> sent.add(request.getUrl()));
        tap(screen, "BẬT XÁC THỰC 2 LỚP");
        assertTrue(await(() -> shows(screen, "THÊM KHÓA")));
        // The key, once added, reloads the list.
        tap(screen, "THÊM KHÓA");
        assertTrue(await(() -> shows(screen, "XÁC THỰC TOTP\n(Mặc định)")));

        tap(screen, "THÊM ĐIỆN THOẠI");
        MaterialDialog add = Touch.dialog();
        ((EditText) add.getCustomView().findViewById(R.id.edt_phone_number)).setText("0910000123");
        add.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(await(() -> shows(screen, "XÁC NHẬN")));
        // Phones are third in the list, after the key and the e-mails.
        assertTrue(sent.toString(), sent.stream().anyMatch(url -> url.contains("add-two-step-verification?type=SMS&identification=0910000123&priority=3&")));
    }
}
