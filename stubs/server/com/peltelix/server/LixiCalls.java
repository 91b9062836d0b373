/*
 * Part of the back end's stand-in (see StandInServer): lucky money ("lì xì"), lixi/* (screen/lixi).
 * - lixi/create?type=PERSONAL&name&content&amount&group&theme&password: takes the amount from the
 *   sender's wallet into a lixi shared by "group" people; answers its from_user and token, which
 *   make its link.
 * - lixi/update-public-lixi?name&content&theme&password: creates or edits the user's public lixi,
 *   a greeting without money that anyone may open.
 * - lixi/list: the theme, wish and amount suggestions (config), the user's public lixi, the lixi
 *   the user created (personal_lixi) and those the user opened (lixi_received).
 * - lixi/get-info?user_id&token: the lixi behind a link as the signed-in user sees it (opened by
 *   them or not, and what they got); lixi/open?user_id&token: opens it, moving an equal share of
 *   what is left (the last opener takes the rest) into the opener's wallet;
 *   lixi/detail?id: its group size, what is left and who opened it.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

class LixiCalls {

    private static final int[] THEMES = {1, 2, 3, 4};
    private static final String[] WISHES = {
            "Chúc mừng năm mới, an khang thịnh vượng!",
            "Năm mới vạn sự như ý, tiền vào như nước!",
            "Chúc cả nhà mạnh khỏe, hạnh phúc, phát tài phát lộc!",
    };
    /** The amounts suggested to the sender: label, amount. */
    private static final String[][] LUCKY_NUMBERS = {
            {"68.000 đ", "68000"}, {"86.000 đ", "86000"}, {"168.000 đ", "168000"}, {"888.000 đ", "888000"},
    };

    private final StandInServer server;
    /**
     * The lixi, oldest first: id, from_user (the sender's id), token, type, display_name, content,
     * theme, amount, group, remain, create_time, and the openers (receivers by user id).
     */
    private final List<JSONObject> lixis = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;
    private int lastOpenId;

    private LixiCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        LixiCalls calls = new LixiCalls(server);
        server.api("lixi/create", calls::create);
        server.api("lixi/update-public-lixi", calls::updatePublic);
        server.api("lixi/list", calls::list);
        server.api("lixi/get-info", calls::info);
        server.api("lixi/open", calls::open);
        server.api("lixi/detail", calls::detail);
    }

    private synchronized JSONObject create(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        long amount = call.number("amount");
        long group = call.number("group");
        if (call.param("name").trim().isEmpty() || call.param("content").trim().isEmpty()) {
            return StandInServer.reply(0, "Vui lòng nhập tên người gửi và lời chúc");
        }
        if (group <= 0) return StandInServer.reply(0, "Số người nhận không hợp lệ");
        if (amount < group * 1000) {
            return StandInServer.reply(0, "Mỗi người nhận ít nhất 1.000 đ: số tiền tối thiểu là "
                    + BillCalls.money(group * 1000) + " đ");
        }
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        JSONObject lixi = newLixi(user, "PERSONAL", call);
        JSONObject moved = server.accounts.move(user, -amount, new JSONObject()
                .put("trans_type", "LIXI_SEND")
                .put("display_type", "Lì xì")
                .put("message", "Tạo lì xì " + BillCalls.money(amount) + " đ cho " + group + " người")
                .put("display_id", lixi.optInt("id"))
                .put("amount", amount)
                .put("price", -amount)
                .put("transaction_fee", 0));
        if (moved == null) {
            return StandInServer.reply(0, "Số dư ví không đủ để tạo lì xì " + BillCalls.money(amount) + " đ");
        }
        lixi.put("amount", amount).put("group", group).put("remain", amount);
        lixis.add(lixi);
        return StandInServer.reply(1, "Tạo lì xì thành công").put("data", view(lixi, user));
    }

    private synchronized JSONObject updatePublic(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        JSONObject lixi = publicLixi(user);
        if (lixi == null) {
            lixi = newLixi(user, "PUBLIC", call).put("amount", 0).put("group", 0).put("remain", 0);
            lixis.add(lixi);
        } else {
            lixi.put("display_name", call.param("name"))
                    .put("content", call.param("content"))
                    .put("theme", (int) call.number("theme"));
        }
        return StandInServer.reply(1, "Đã cập nhật lì xì").put("data", view(lixi, user));
    }

    private synchronized JSONObject list(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONArray themes = new JSONArray();
        for (int theme : THEMES) themes.put(theme);
        JSONArray wishes = new JSONArray();
        for (String wish : WISHES) wishes.put(wish);
        JSONObject lucky = new JSONObject();
        for (String[] number : LUCKY_NUMBERS) lucky.put(number[0], number[1]);
        JSONObject data = new JSONObject().put("config", new JSONObject()
                .put("themes", themes).put("wish", wishes).put("lucky_number", lucky));
        JSONObject own = publicLixi(user);
        if (own != null) data.put("public_lixi", view(own, user));
        JSONArray personal = new JSONArray();
        JSONArray received = new JSONArray();
        for (int i = lixis.size() - 1; i >= 0; i--) {
            JSONObject lixi = lixis.get(i);
            if (lixi.optInt("from_user") == user.id) {
                if (lixi.optString("type").equals("PERSONAL")) personal.put(view(lixi, user));
            } else if (lixi.getJSONObject("receivers").has(String.valueOf(user.id))) {
                received.put(view(lixi, user));
            }
        }
        return StandInServer.reply(1, "").put("data", data
                .put("personal_lixi", personal)
                .put("lixi_received", received));
    }

    private synchronized JSONObject info(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject lixi = byLink(call);
        if (lixi == null) return StandInServer.reply(0, "Lì xì không tồn tại");
        return StandInServer.reply(1, "").put("data", new JSONObject().put("data", view(lixi, user)));
    }

    private synchronized JSONObject open(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject lixi = byLink(call);
        if (lixi == null) return StandInServer.reply(0, "Lì xì không tồn tại");
        if (lixi.optInt("from_user") == user.id) {
            return StandInServer.reply(0, "Bạn không thể tự mở lì xì của mình");
        }
        JSONObject receivers = lixi.getJSONObject("receivers");
        String key = String.valueOf(user.id);
        if (!receivers.has(key)) {
            boolean personal = lixi.optString("type").equals("PERSONAL");
            long left = lixi.optLong("group") - receivers.length();
            if (personal && left <= 0) return StandInServer.reply(0, "Lì xì đã được mở hết");
            long share = 0;
            if (personal) {
                long remain = lixi.optLong("remain");
                share = left == 1 ? remain : remain / left;
                Accounts.User sender = sender(lixi);
                server.accounts.move(user, share, new JSONObject()
                        .put("trans_type", "LIXI_RECEIVE")
                        .put("display_type", "Lì xì")
                        .put("message", "Nhận lì xì " + BillCalls.money(share) + " đ từ "
                                + lixi.optString("display_name") + " (" + sender.phone + ")")
                        .put("number", sender.phone)
                        .put("display_id", lixi.optInt("id"))
                        .put("amount", share)
                        .put("price", share)
                        .put("transaction_fee", 0));
                lixi.put("remain", remain - share);
            }
            receivers.put(key, new JSONObject()
                    .put("id", ++lastOpenId)
                    .put("amount", share)
                    .put("user", IntermediaryCalls.name(user))
                    .put("fb_id", "")
                    .put("open_time", System.currentTimeMillis() / 1000));
        }
        return StandInServer.reply(1, "Mở lì xì thành công")
                .put("data", new JSONObject().put("data", view(lixi, user)));
    }

    private synchronized JSONObject detail(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        JSONObject lixi = null;
        for (JSONObject item : lixis) {
            if (String.valueOf(item.optInt("id")).equals(call.param("id"))) lixi = item;
        }
        if (lixi == null) return StandInServer.reply(0, "Lì xì không tồn tại");
        return StandInServer.reply(1, "").put("data", new JSONObject().put("data", new JSONObject()
                .put("lixi", new JSONObject()
                        .put("group", String.valueOf(lixi.optLong("group")))
                        .put("remain", lixi.optLong("remain")))
                .put("receiver", lixi.getJSONObject("receivers"))));
    }

    private JSONObject newLixi(Accounts.User user, String type, StandInServer.Call call) throws Exception {
        StringBuilder token = new StringBuilder();
        String letters = "abcdefghijkmnpqrstuvwxyz23456789";
        for (int i = 0; i < 10; i++) token.append(letters.charAt(random.nextInt(letters.length())));
        return new JSONObject()
                .put("id", ++lastId)
                .put("from_user", user.id)
                .put("token", token.toString())
                .put("type", type)
                .put("display_name", call.param("name"))
                .put("content", call.param("content"))
                .put("theme", (int) call.number("theme"))
                .put("status", 1)
                .put("create_time", System.currentTimeMillis() / 1000)
                .put("receivers", new JSONObject());
    }

    /**
     * The lixi as LixiInfo reads it, seen by the given user: to its sender, open_count is how many
     * opened it and amount its total; to anyone else, open_count is 1 once they opened it and
     * amount what they got.
     */
    private JSONObject view(JSONObject lixi, Accounts.User user) throws Exception {
        JSONObject receivers = lixi.getJSONObject("receivers");
        boolean own = lixi.optInt("from_user") == user.id;
        JSONObject mine = receivers.optJSONObject(String.valueOf(user.id));
        return new JSONObject()
                .put("id", lixi.optInt("id"))
                .put("from_user", lixi.optInt("from_user"))
                .put("to_user", own ? 0 : user.id)
                .put("token", lixi.optString("token"))
                .put("type", lixi.optString("type"))
                .put("display_name", lixi.optString("display_name"))
                .put("content", lixi.optString("content"))
                .put("wish", lixi.optString("content"))
                .put("avatar", "")
                .put("theme", lixi.optInt("theme"))
                .put("open_count", own ? receivers.length() : mine != null ? 1 : 0)
                .put("open_time", mine != null ? mine.optLong("open_time") : 0)
                .put("amount", own ? lixi.optLong("amount") : mine != null ? mine.optLong("amount") : 0)
                .put("remain", lixi.optLong("remain"))
                .put("create_time", lixi.optLong("create_time"))
                .put("status", lixi.optInt("status"));
    }

    private JSONObject byLink(StandInServer.Call call) {
        for (JSONObject lixi : lixis) {
            if (String.valueOf(lixi.optInt("from_user")).equals(call.param("user_id"))
                    && lixi.optString("token").equals(call.param("token"))) {
                return lixi;
            }
        }
        return null;
    }

    private JSONObject publicLixi(Accounts.User user) {
        for (JSONObject lixi : lixis) {
            if (lixi.optInt("from_user") == user.id && lixi.optString("type").equals("PUBLIC")) return lixi;
        }
        return null;
    }

    private Accounts.User sender(JSONObject lixi) {
        for (Accounts.User user : server.accounts.all()) {
            if (user.id == lixi.optInt("from_user")) return user;
        }
        return null;
    }
}
