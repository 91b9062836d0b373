/*
 * Part of the back end's stand-in (see StandInServer): sign-in, registration and the profile
 * (user/*: loginv2, register (with Facebook), request-register, registerv2, forget-password,
 * reset-password, update-info, get-user-info, logout, verify-login). The second step of a
 * sign-in and the e-mails and SMS it sends are SecurityCalls'.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class UserCalls {

    private final StandInServer server;
    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    /** What Facebook answers for an access token: {id, name, email}. */
    private final Map<String, JSONObject> facebookTokens = new HashMap<>();
    /** Users who came through Facebook, by Facebook id, and their Facebook ids. */
    private final Map<String, Accounts.User> byFacebookId = new HashMap<>();
    private final Map<Accounts.User, String> facebookIds = new HashMap<>();

    private UserCalls(StandInServer server) {
        this.server = server;
        this.accounts = server.accounts;
    }

    /** The user calls' state of the given server. */
    public static UserCalls of(StandInServer server) {
        return server.part(UserCalls.class, () -> new UserCalls(server));
    }

    static void register(StandInServer server) {
        UserCalls calls = of(server);
        server.api("user/loginv2", calls::login);
        server.api("user/register", calls::facebookSignIn);
        server.api("user/request-register", calls::requestRegister);
        server.api("user/registerv2", calls::register);
        server.api("user/forget-password", calls::forgetPassword);
        server.api("user/reset-password", calls::resetPassword);
        server.api("user/update-info", calls::updateInfo);
        server.api("user/get-user-info", calls::userInfo);
        server.api("user/logout", calls::logout);
        server.api("user/verify-login", calls::verifyLogin);
    }

    /** Sets what Facebook answers for an access token (the account a test signed in with). */
    public synchronized void facebookAccount(String accessToken, String id, String name, String email) {
        try {
            facebookTokens.put(accessToken, new JSONObject().put("id", id).put("name", name).put("email", email));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject login(StandInServer.Call call) throws Exception {
        Accounts.User user = accounts.byPhone(call.param("mobile"));
        if (user == null || user.password == null || !user.password.equals(call.param("password"))) {
            return StandInServer.reply(0, "Số điện thoại hoặc mật khẩu không đúng");
        }
        return signIn(user, call);
    }

    /** user/register?facebook_token: signs in the Facebook account, registering it the first time. */
    private JSONObject facebookSignIn(StandInServer.Call call) throws Exception {
        Accounts.User user;
        synchronized (this) {
            JSONObject account = facebookTokens.get(call.param("facebook_token"));
            if (account == null) {
                return StandInServer.reply(0, "Không xác thực được tài khoản Facebook");
            }
            String id = account.getString("id");
            user = byFacebookId.get(id);
            if (user == null) {
                // Accounts keys users by phone; a Facebook user has none until the profile gives one.
                user = accounts.register("facebook:" + id, account.optString("email"), null);
                user.phone = "";
                user.name = account.optString("name");
                byFacebookId.put(id, user);
                facebookIds.put(user, id);
            }
        }
        return signIn(user, call);
    }

    private JSONObject requestRegister(StandInServer.Call call) throws Exception {
        String mobile = call.param("mobile").trim();
        if (!mobile.matches("\\+?[0-9]{9,12}")) {
            return StandInServer.reply(0, "Số điện thoại không hợp lệ");
        }
        if (accounts.byPhone(mobile) != null) {
            return StandInServer.reply(0, "Số điện thoại đã được đăng ký");
        }
        String code = accounts.newCode(mobile);
        SecurityCalls.of(server).send(mobile, code, "Ma dang ky cua ban la " + code);
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("message", "Mã xác thực đã được gửi tới số " + mobile + " qua tin nhắn."));
    }

    private JSONObject register(StandInServer.Call call) throws Exception {
        String mobile = call.param("mobile").trim();
        synchronized (this) {
            if (accounts.byPhone(mobile) != null) {
                return StandInServer.reply(0, "Số điện thoại đã được đăng ký");
            }
            if (call.param("password").isEmpty()) {
                return StandInServer.reply(0, "Vui lòng nhập mật khẩu");
            }
            if (!accounts.useCode(mobile, call.param("code").trim())) {
                return StandInServer.reply(0, "Mã xác thực không đúng");
            }
            accounts.register(mobile, call.param("email").trim(), call.param("password"));
        }
        return StandInServer.reply(1, "Đăng ký thành công");
    }

    /** Sends a new sign-in password to the e-mail of the account, when phone and e-mail match. */
    private JSONObject forgetPassword(StandInServer.Call call) throws Exception {
        Accounts.User user = accounts.byPhone(call.param("mobile").trim());
        String email = call.param("email").trim();
        if (user == null || user.email.isEmpty() || !user.email.equalsIgnoreCase(email)) {
            return StandInServer.reply(0, "Số điện thoại và email không khớp với tài khoản nào");
        }
        String password = newPassword();
        user.password = md5(password);
        SecurityCalls.of(server).send(user.email, password, "Mật khẩu đăng nhập mới của bạn là " + password);
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("message", "Mật khẩu mới đã được gửi tới email " + user.email));
    }

    /** Sends a new wallet password to the signed-in user's e-mail. */
    private JSONObject resetPassword(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        if (user.email.isEmpty()) {
            return StandInServer.reply(0, "Tài khoản chưa có email").put("data", new JSONObject()
                    .put("success", 0).put("message", "Tài khoản chưa có email"));
        }
        String password = newPassword();
        user.walletPassword = md5(password);
        SecurityCalls.of(server).send(user.email, password, "Mật khẩu thanh toán mới của bạn là " + password);
        return StandInServer.reply(1, "").put("data", new JSONObject().put("success", 1)
                .put("message", "Mật khẩu mới đã được gửi tới email " + user.email));
    }

    /**
     * Name, e-mail, phone and wallet password. The old password is checked when one is set; an
     * empty new password (the app's md5 of nothing) keeps the password as it is, and empty
     * fields keep what they hold.
     */
    private JSONObject updateInfo(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        synchronized (this) {
            if (!Accounts.walletPasswordOk(user, call.param("old_password"))) {
                return StandInServer.reply(0, "Mật khẩu cũ không đúng");
            }
            String email = call.param("email").trim();
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return StandInServer.reply(0, "Email không hợp lệ");
            }
            String phone = call.param("phone").trim();
            if (!phone.isEmpty() && !phone.equals(user.phone)) {
                if (!user.phone.isEmpty()) {
                    return StandInServer.reply(0, "Không thể đổi số điện thoại đăng nhập");
                }
                if (!phone.matches("\\+?[0-9]{9,12}")) {
                    return StandInServer.reply(0, "Số điện thoại không hợp lệ");
                }
                user.phone = phone;
            }
            if (!email.isEmpty()) user.email = email;
            if (!call.param("user_name").trim().isEmpty()) user.name = call.param("user_name").trim();
            if (!call.param("new_password").isEmpty()) user.walletPassword = call.param("new_password");
        }
        return StandInServer.reply(1, "Cập nhật thành công").put("data", new JSONObject()
                .put("success", true)
                .put("user_name", user.name)
                .put("email", user.email)
                .put("phone", user.phone)
                .put("password", user.walletPassword != null));
    }

    private JSONObject userInfo(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("user_name", new JSONObject().put("value", user.name).put("editable", true))
                .put("mobile", new JSONObject().put("value", user.phone).put("editable", user.phone.isEmpty()))
                .put("email", new JSONObject().put("value", user.email).put("editable", true)));
    }

    private JSONObject logout(StandInServer.Call call) throws Exception {
        accounts.signOut(server.signedIn(call));
        return StandInServer.reply(1, "Đã đăng xuất");
    }

    /** The second step: the code of the chosen option completes the sign-in. */
    private JSONObject verifyLogin(StandInServer.Call call) throws Exception {
        return signedIn(SecurityCalls.of(server).completeSignIn(call), call);
    }

    /** Asks for the second step when the user has it on, or signs the user in. */
    private JSONObject signIn(Accounts.User user, StandInServer.Call call) throws Exception {
        JSONObject secondStep = SecurityCalls.of(server).secondStep(user, call.param("reg_id"));
        return secondStep != null ? secondStep : signedIn(user, call);
    }

    private JSONObject signedIn(Accounts.User user, StandInServer.Call call) throws Exception {
        accounts.signIn(user);
        SecurityCalls.of(server).deviceSignedIn(user, call.param("reg_id"),
                call.param("manufacturer") + " " + call.param("model"));
        String facebookId;
        synchronized (this) {
            facebookId = facebookIds.getOrDefault(user, "");
        }
        return StandInServer.reply(1, "Đăng nhập thành công").put("data", userData(user)
                .put("fb_id", facebookId).put("two_step_verify", 0));
    }

    /** The user as the sign-in reply carries it. */
    static JSONObject userData(Accounts.User user) throws Exception {
        return new JSONObject()
                .put("id", user.id)
                .put("user_name", user.name)
                .put("fb_id", "")
                .put("token", user.token)
                .put("balance", user.balance)
                .put("email", user.email)
                .put("phone", user.phone)
                .put("password", user.walletPassword != null)
                .put("is_ctv", 0)
                .put("ctv_refer", 0)
                .put("is_agent", user.agent ? 1 : 0)
                .put("options", new JSONArray());
    }

    private String newPassword() {
        return String.format("%08d", random.nextInt(100000000));
    }

    /** The md5 hex that the app sends for a password (AppUtils.md5). */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
