/*
 * Part of the back end's stand-in (see StandInServer): the home screen's data.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeCalls {

    static void register(StandInServer server) {
        server.api("home", call -> {
            Accounts.User user = server.accounts.byToken(call.token);
            JSONObject wallet = new JSONObject().put("status", user == null ? 0 : 1);
            if (user != null) {
                wallet.put("info", new JSONObject().put("balance", user.balance));
            }
            return StandInServer.reply(1, "").put("wallet_section", wallet)
                    .put("payment_section", new JSONObject().put("items", new JSONArray()))
                    .put("banners", new JSONArray())
                    .put("promotions", new JSONArray());
        });
    }
}
