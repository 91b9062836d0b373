/*
 * Part of the back end's stand-in (see StandInServer): sign-in and registration (user/*).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

class UserCalls {

    static void register(StandInServer server) {
        Accounts accounts = server.accounts;

        server.api("user/loginv2", call -> {
            Accounts.User user = accounts.byPhone(call.param("mobile"));
            if (user == null || !user.password.equals(call.param("password"))) {
                return StandInServer.reply(0, "Số điện thoại hoặc mật khẩu không đúng");
            }
            accounts.signIn(user);
            return StandInServer.reply(1, "Đăng nhập thành công").put("data", userData(user));
        });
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
                .put("is_agent", 0)
                .put("options", new JSONArray());
    }
}
