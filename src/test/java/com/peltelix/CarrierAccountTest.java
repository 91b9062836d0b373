/*
 * Drives the carrier account screens end to end through Host, with CarrierCalls on Host.server()
 * used to create subscribers and to read back what the server recorded. One test signs in and buys
 * a data package; the other signs up with an OTP and a captcha.
 */
package com.peltelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;
import com.peltelix.host.Touch;
import com.peltelix.server.CarrierCalls;
import com.peltelix.simconfig.VasMenuFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The carrier's web account: sign-in, data packages, OTP and sign-up, against the stand-in. */
public class CarrierAccountTest extends HostedTest {

    /**
     * Wraps Host.server() anew on each call. The tests use it to add subscribers and to read the
     * OTP, captcha text and password the server holds.
     */
    private static CarrierCalls carrier() {
        return CarrierCalls.of(Host.server());
    }

    /**
     * Does not wait for the outcome, so callers then await a toast or the activity finishing.
     */
    private static void signIn(Activity login, String number, String password) {
        ((TextView) login.findViewById(R.id.number)).setText(number);
        ((TextView) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.action).performClick();
    }

    @Test
    public void signsInAndBuysADataPackageFromTheMainAccount() {
        // Main balance 20000 with a password, so only the second sign-in attempt matches.
        CarrierCalls.Subscriber sim = carrier().addSubscriber("0912000201", 20000);
        sim.password = "tk912201";
        PackageSelectTest.chosen("VIETTEL", 1, "Tomato", 1);
        Activity menu = Host.open(VasMenuFragment.class.getName(), null);
        menu.findViewById(R.id.ripple_check_scheduler).performClick();
        Activity login = Host.next(menu);

        // A wrong password must show the error toast and store no token.
        signIn(login, "0912000201", "wrong-pass");
        assertTrue(Host.await(() -> "Đã có lỗi xảy ra khi đăng nhập, vui lòng kiểm tra lại thông tin"
                .equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertTrue(AppPreferences.getMyVietteltoken(Host.context()).isEmpty());

        // On success the login screen finishes after sending an intent for DayCompareFragment, and
        // account_1 holds the subscriber's 20000 balance.
        signIn(login, "0912000201", "tk912201");
        assertTrue(Host.await(login::isFinishing, 5000));
        assertTrue(Touch.sent(login).getStringExtra("fragment").endsWith("DayCompareFragment"));
        assertEquals("20000 đồng", AppPreferences.getNewValue(Host.context()).optString("account_1"));
        // The number is kept for the form, the password is not.
        assertEquals("0912000201", AppPreferences.getUserAndPass(Host.context()).optString("acc"));
        assertFalse(AppPreferences.getUserAndPass(Host.context()).has("pass"));

        // Waits until the list has a row at index 1, then taps it and confirms. The package
        // becomes ST15K and the main balance falls from 20000 to 5000.
        Activity data = Host.open(DataPackageFragment.class.getName(), null);
        RecyclerView packages = data.findViewById(R.id.rc_data_pakage);
        assertTrue(Host.await(() -> packages.getChildCount() > 1, 3000));
        packages.getChildAt(1).performClick();
        Touch.tap(DialogAction.POSITIVE);
        TextView current = data.findViewById(R.id.txt_package_name);
        assertTrue(Host.await(() -> "ST15K".equals(current.getText().toString()), 3000));
        assertEquals(5000, sim.main);

        // Too little left on the main account for another one: refused, nothing charged.
        assertTrue(Host.await(() -> packages.getChildCount() > 1, 3000));
        // A second purchase with 5000 left is refused, and the balance stays 5000.
        packages.getChildAt(1).performClick();
        Touch.tap(DialogAction.POSITIVE);
        assertTrue(Host.await(() -> "Tài khoản gốc không đủ để đăng ký gói ST15K"
                .equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(5000, sim.main);
    }

    @Test
    public void signsUpWithTheOtpAndTheCaptcha() throws Exception {
        // The subscriber has no password yet, so a password appearing later proves the sign-up
        // reached the server.
        carrier().addSubscriber("0912000202", 10000);
        Activity login = Host.open(CarrierLoginFragment.class.getName(), null);
        login.findViewById(R.id.regiter).performClick();
        Activity otp = Host.next(login);
        ((TextView) otp.findViewById(R.id.account_number)).setText("0912000202");
        otp.findViewById(R.id.ripple_view).performClick();
        assertTrue(Host.await(otp::isFinishing, 3000));
        String code = carrier().otpSent("0912000202");
        assertNotNull(code);
        Activity register = Host.next(otp);

        // sessionId is a private field read by reflection. The server has a captcha for it once
        // captchaText returns non-null.
        Field sid = MyViettelRegisterFragment.class.getDeclaredField("sessionId");
        sid.setAccessible(true);
        Object fragment = Touch.hosted(register);
        assertTrue(Host.await(() -> carrier().captchaText(value(sid, fragment)) != null, 3000));
        ((TextView) register.findViewById(R.id.edt_captcha)).setText("00000");
        ((TextView) register.findViewById(R.id.edt_otp)).setText(code);
        ((TextView) register.findViewById(R.id.edt_password)).setText("mk912202");
        ((TextView) register.findViewById(R.id.edt_repeat_password)).setText("mk912202");
        // Kept so the test can see that the refusal brought a new session and captcha.
        String firstCaptcha = value(sid, fragment);
        register.findViewById(R.id.ripple_view).performClick();
        // A wrong captcha is refused and a new one is shown.
        assertTrue(Host.await(() -> !firstCaptcha.equals(value(sid, fragment))
                && carrier().captchaText(value(sid, fragment)) != null, 3000));
        // Still null, so the refused attempt registered nothing.
        assertNull(carrier().subscriber("0912000202").password);

        ((TextView) register.findViewById(R.id.edt_captcha)).setText(carrier().captchaText(value(sid, fragment)));
        register.findViewById(R.id.ripple_view).performClick();
        assertTrue(Host.await(() -> "mk912202".equals(carrier().subscriber("0912000202").password), 3000));
        assertTrue(Host.await(() -> Host.texts(register).contains("Đăng ký thành công, vui lòng đăng nhập lại để sử dụng chức năng."), 2000));
    }

    /**
     * Turns the checked IllegalAccessException into an unchecked one, so the lambdas given to
     * Host.await can call it.
     */
    private static String value(Field field, Object target) {
        try {
            return (String) field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
