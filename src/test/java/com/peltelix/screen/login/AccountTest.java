/*
 * Tests signing in and account management through the login, profile and wallet-password screens
 * against the test server: registration with an emailed code, refused passwords and codes,
 * password reset by mail, Facebook sign-in, two-step sign-in confirmed from a second device, and
 * sign-out. Results are checked both on screen and in the stored user from AppPreferences or the
 * server's accounts. Host.otherDevice calls the server directly with a token, playing a second
 * phone without touching the app's own state.
 */
package com.peltelix.screen.login;

import static com.peltelix.host.Touch.tap;
import static com.peltelix.host.Touch.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.peltelix.AppPreferences;
import com.peltelix.R;
import com.peltelix.User;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.notify.GcmIntentService;
import com.peltelix.notify.GcmManager;
import com.peltelix.server.Accounts;
import com.peltelix.server.SecurityCalls;
import com.peltelix.server.UserCalls;
import com.peltelix.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class AccountTest extends HostedTest {

    static Activity loginScreen() {
        // Starts the login screen directly, without passing through home.
        return Host.start(new android.content.Intent(Host.context(), LoginActivity.class));
    }

    /** Asks for a registration code from the sign-in screen's registration form, as a user does. */
    private static void requestCode(Activity login, String email, String phone) {
        // The registration form is reached from the sign-in screen's register link.
        login.findViewById(R.id.txt_regiter).performClick();
        Host.settle(100);
        type(login, R.id.edt_email, email);
        type(login, R.id.edt_phone_number, phone);
        login.findViewById(R.id.action).performClick();
        // The code has been sent once the form moves on to its next step.
        assertTrue(Host.await(() -> Host.texts(login).contains("TIẾP THEO"), 5000));
        // The negative tap closes the message and leaves the form ready for the code.
        tap(DialogAction.NEGATIVE);
        Host.settle(100);
    }

    @Test
    public void newUserRegistersSignsInAndSeesTheProfile() {
        String phone = "0910000001";
        Activity home = Host.launch();
        home.findViewById(R.id.wallet_user_login_button).performClick();
        Activity login = Host.next(home);
        requestCode(login, "an@example.vn", phone);
        // The code is read from the server, which records the code sent to each phone.
        type(login, R.id.edt_otp, Host.server().accounts.codeSent(phone));
        type(login, R.id.edt_password, "matkhau1");
        type(login, R.id.edt_repeat_password, "matkhau1");
        login.findViewById(R.id.action).performClick();
        // Registration has succeeded once its OK message shows.
        assertTrue(Host.await(() -> Host.texts(login).contains("OK"), 5000));
        tap(DialogAction.NEGATIVE);
        Host.settle(100);
        // Back on the sign-in form alone, with the phone filled in.
        assertFalse(Host.texts(login).contains("ĐĂNG KÝ"));
        assertEquals(phone, ((EditText) login.findViewById(R.id.number)).getText().toString());
        type(login, R.id.password, "matkhau1");
        login.findViewById(R.id.login).performClick();
        // A successful sign-in finishes the login activity.
        assertTrue(Host.await(login::isFinishing, 5000));

        Accounts.User account = Host.server().accounts.byPhone(phone);
        User user = AppPreferences.getUser(Host.context());
        // The stored user carries the same token the server issued.
        assertEquals(account.token, user.getToken());
        assertEquals(phone, user.getPhone());

        // The signed-in home shows a wallet detail row that opens the profile.
        home.findViewById(R.id.wallet_detail_parent).performClick();
        Activity profile = Host.next(home);
        assertTrue(Host.texts(profile).contains("an@example.vn"));
        assertTrue(Host.texts(profile).contains(phone));
        // A new account has no wallet password yet, so the profile offers to set one.
        assertTrue(Host.texts(profile).contains("Đặt mật khẩu"));
    }

    @Test
    public void registrationRefusesAShortOrUnmatchedPasswordAndAWrongCode() {
        String phone = "0910000002";
        Activity login = loginScreen();
        requestCode(login, "binh@example.vn", phone);
        // The real code is kept so that the last step can type a different one.
        String code = Host.server().accounts.codeSent(phone);
        type(login, R.id.edt_otp, code);
        // abc12 has five characters, too short for a password.
        type(login, R.id.edt_password, "abc12");
        type(login, R.id.edt_repeat_password, "abc12");
        login.findViewById(R.id.action).performClick();
        assertTrue(Host.await(() -> Host.texts(login).contains("Mật khẩu quá ngắn."), 2000));
        // abc123x no longer matches the repeated abc12.
        type(login, R.id.edt_password, "abc123x");
        login.findViewById(R.id.action).performClick();
        assertTrue(Host.await(() -> Host.texts(login).contains("Mật khẩu xác nhận không khớp."), 2000));
        // Picks a code that differs from the real one whatever the real one is.
        type(login, R.id.edt_otp, code.equals("000000") ? "111111" : "000000");
        type(login, R.id.edt_repeat_password, "abc123x");
        login.findViewById(R.id.action).performClick();
        assertTrue(Host.await(() -> Host.texts(login).contains("Mã xác thực không đúng"), 5000));
        // None of the refused attempts created an account.
        assertNull(Host.server().accounts.byPhone(phone));
    }

    @Test
    public void wrongPasswordIsRefusedAndForgotPasswordMailsANewOne() {
        String phone = "0910000003";
        // The account exists with password matkhau1, so matkhau2 is wrong.
        Accounts.User account = Host.server().accounts.register(phone, "chi@example.vn", AppUtils.md5("matkhau1"));
        Activity login = loginScreen();
        type(login, R.id.number, phone);
        type(login, R.id.password, "matkhau2");
        login.findViewById(R.id.login).performClick();
        assertTrue(Host.await(() -> Host.texts(login).contains("Số điện thoại hoặc mật khẩu không đúng"), 5000));
        // A refused sign-in leaves the login screen open.
        assertFalse(login.isFinishing());

        login.findViewById(R.id.txt_forget_pass).performClick();
        Host.settle(100);
        MaterialDialog forgot = Touch.dialog();
        ((EditText) forgot.getCustomView().findViewById(R.id.edt_phone_number)).setText(phone);
        ((EditText) forgot.getCustomView().findViewById(R.id.edt_email)).setText("chi@example.vn");
        forgot.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Host.await(() -> Host.texts(login).contains("Mật khẩu mới đã được gửi tới email chi@example.vn"), 5000));
        // The server records the new password mailed to the address, and it signs in below.
        String mailed = SecurityCalls.of(Host.server()).codeSentTo("chi@example.vn");

        type(login, R.id.password, mailed);
        login.findViewById(R.id.login).performClick();
        assertTrue(Host.await(login::isFinishing, 5000));
        assertEquals(account.token, AppPreferences.getUser(Host.context()).getToken());
    }

    @Test
    public void facebookAccountSignsIn() {
        // The server knows this Facebook token and returns the account for it.
        UserCalls.of(Host.server()).facebookAccount("fb-token-1", "fb-91001", "Dung Facebook", "dung@example.vn");
        // LoginManager reports a Facebook user as already signed in, so the login button signs in
        // without a Facebook screen.
        LoginManager.setSignedInForTest("fb-91001", "Dung Facebook", "fb-token-1");
        try {
            Activity login = loginScreen();
            login.findViewById(R.id.login_button).performClick();
            assertTrue(Host.await(login::isFinishing, 5000));
            User user = AppPreferences.getUser(Host.context());
            assertEquals("Dung Facebook", user.getAccountName());
            assertEquals("fb-91001", user.getFacebookId());
            assertEquals("dung@example.vn", user.getEmail());
            assertTrue(user.getToken().length() > 0);
        } finally {
            // Cleared in finally so that a failure here does not leave the Facebook sign-in set
            // for other tests.
            LoginManager.setSignedInForTest(null, null, null);
        }
    }

    @Test
    public void twoStepSignInIsCompletedByTheLinkThatTheOtherDeviceConfirms() throws Exception {
        String phone = "0910000004";
        Host.server().accounts.register(phone, "", AppUtils.md5("matkhau1"));
        // The user's other phone is signed in and has two-step verification on.
        String otherToken = Host.otherDevice("user/loginv2?mobile=" + phone + "&password=" + AppUtils.md5("matkhau1")
                + "&reg_id=other-phone&manufacturer=Nokia&model=X", null).getJSONObject("data").getString("token");
        // Turns on two-step verification for the account from the other phone.
        assertEquals(1, Host.otherDevice("user-security/enable-two-steps-verify?enable=1", otherToken).getInt("status"));

        Activity login = loginScreen();
        // The push registration id must be stored before sign-in so the server can push this phone
        // later.
        assertTrue(Host.await(() -> GcmManager.getStoredRegistrationId(Host.context()).length() > 0, 5000));
        type(login, R.id.number, phone);
        type(login, R.id.password, "matkhau1");
        // With two-step on, sign-in stops and asks the other phone, naming it by the manufacturer
        // and model it signed in with.
        login.findViewById(R.id.login).performClick();
        SecurityCalls security = SecurityCalls.of(Host.server());
        assertTrue(Host.await(() -> Host.texts(login).contains(
                "Một yêu cầu xác nhận đã được gửi tới Nokia X. Hãy xác nhận trên thiết bị đó."), 5000));
        assertFalse(login.isFinishing());

        // The other phone confirms through the push's link; the back end then pushes this one.
        JSONObject ask = security.pushesTo("other-phone").get(0);
        String link = new String(Base64.decode(ask.getString("link_confirm"), Base64.DEFAULT), "UTF-8");
        // Opening the link as the other phone confirms the sign-in.
        assertEquals(1, Host.otherDevice(link, otherToken).getInt("status"));
        List<JSONObject> pushes = security.pushesTo(GcmManager.getStoredRegistrationId(Host.context()));
        // The last push to this phone is the one sent after the confirmation.
        JSONObject confirmed = pushes.get(pushes.size() - 1);
        Bundle push = new Bundle();
        push.putString("type", confirmed.getString("type"));
        push.putString("link_confirm", confirmed.getString("link_confirm"));
        // The push fields are passed to the messaging service as the platform would deliver them.
        Robolectric.buildService(GcmIntentService.class).create().get().processMessage(push);

        assertTrue(Host.await(login::isFinishing, 5000));
        // The confirmed sign-in finishes login and stores the account's token.
        assertEquals(Host.server().accounts.byPhone(phone).token, AppPreferences.getUser(Host.context()).getToken());
    }

    @Test
    public void walletPasswordIsSetThenChangedOnlyWithTheRightOldOne() {
        String phone = "0910000005";
        Accounts.User account = Host.signIn(phone, "matkhau1");
        Activity set = Host.open(ChangePasswordFragment.class.getName(), null);
        // Without a wallet password, the screen hides the old-password field.
        assertEquals(View.GONE, set.findViewById(R.id.old_password_layout).getVisibility());
        // Left empty, the new password is refused on the spot.
        set.findViewById(R.id.submit).performClick();
        // An empty password is refused before anything is sent.
        assertTrue(Host.texts(set).contains("Mật khẩu không hợp lệ"));
        type(set, R.id.password, "Vi3tNam!x");
        type(set, R.id.repeat_password, "Vi3tNam!x");
        set.findViewById(R.id.submit).performClick();
        tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> Host.texts(set).contains("Cập nhật thành công"), 5000));
        // The server keeps the hash of the new wallet password.
        assertEquals(AppUtils.md5("Vi3tNam!x"), account.walletPassword);

        Activity change = Host.open(ChangePasswordFragment.class.getName(), null);
        // Once a wallet password exists, the old one is asked for.
        assertEquals(View.VISIBLE, change.findViewById(R.id.old_password_layout).getVisibility());
        type(change, R.id.old_password, "Sai!mk99");
        type(change, R.id.password, "M0i!mk88");
        type(change, R.id.repeat_password, "M0i!mk88");
        change.findViewById(R.id.submit).performClick();
        tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> Host.texts(change).contains("Mật khẩu cũ không đúng"), 5000));
        // A wrong old password leaves the wallet password unchanged.
        assertEquals(AppUtils.md5("Vi3tNam!x"), account.walletPassword);

        // Only the old-password field changes; the new password fields keep what was typed.
        type(change, R.id.old_password, "Vi3tNam!x");
        change.findViewById(R.id.submit).performClick();
        tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> Host.texts(change).contains("Cập nhật thành công"), 5000));
        // With the right old password the new one is stored.
        assertEquals(AppUtils.md5("M0i!mk88"), account.walletPassword);
    }

    @Test
    public void signOutFromTheProfileEndsTheTokenAndHomeOffersSignIn() throws Exception {
        String token = Host.signIn("0910000006", "matkhau1").token;
        Activity home = Host.launch();
        home.findViewById(R.id.wallet_detail_parent).performClick();
        Activity profile = Host.next(home);
        // Signing out is a menu action of the profile.
        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertTrue(Host.await(profile::isFinishing, 5000));
        // The old token no longer works on the server.
        assertEquals("LOGIN_FAIL", Host.otherDevice("user/get-user-info", token).optString("code"));
        // Home goes back to offering sign-in.
        assertTrue(Host.await(() -> home.findViewById(R.id.wallet_user_login_button).isShown(), 5000));
        assertTrue(Touch.text(home, R.id.wallet_user_login_button).equalsIgnoreCase("Đăng nhập"));
    }
}
