/*
 * Part of the back end's stand-in (see StandInServer): money between users (ctv/*).
 * - ctv/get-user-info: the user that an account number (user id) or phone names.
 * - ctv/transfer: checks the wallet password and moves wallet money to that user.
 * - ctv/history: the transfers sent and received, newest first, paged by last_id.
 * - ctv/enter-ctv-code: records the user (account number or phone) who referred the caller.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

class CtvCalls {

    private static final int PAGE = 15;

    /** The user that the account number (id) or phone names. */
    static Accounts.User find(Accounts accounts, String key) {
        key = key == null ? "" : key.trim();
        if (key.isEmpty()) return null;
        Accounts.User user = accounts.byPhone(key);
        if (user != null) return user;
        for (Accounts.User each : accounts.all()) {
            if (String.valueOf(each.id).equals(key)) return each;
        }
        return null;
    }

    static void register(StandInServer server) {
        TopupOrders state = TopupOrders.of(server);

        server.api("ctv/get-user-info", call -> {
            server.signedIn(call);
            Accounts.User user = find(server.accounts, call.param("id"));
            if (user == null) return StandInServer.reply(0, "Không tìm thấy người nhận");
            return StandInServer.reply(1, "").put("data", new JSONObject().put("id", user.id)
                    .put("user_name", TopupOrders.name(user)).put("phone", user.phone));
        });

        server.api("ctv/transfer", call -> {
            Accounts.User user = server.signedIn(call);
            Accounts.User to = find(server.accounts, call.param("id"));
            long amount = call.number("amount");
            if (to == null) return StandInServer.reply(0, "Không tìm thấy người nhận");
            if (to == user) return StandInServer.reply(0, "Không thể chuyển tiền cho chính mình");
            if (amount <= 0) return StandInServer.reply(0, "Số tiền không hợp lệ");
            if (!Accounts.walletPasswordOk(user, call.param("password"))) return Accounts.wrongWalletPassword("thanh toán");
            TopupOrders.Transfer transfer = state.transfer(user, to, amount, call.param("message"));
            if (transfer == null) return StandInServer.reply(0, "Số dư không đủ");
            return StandInServer.reply(1, "Chuyển tiền thành công").put("data", new JSONObject()
                    .put("id", transfer.id).put("amount", amount).put("balance", user.balance));
        });

        server.api("ctv/history", call -> {
            Accounts.User user = server.signedIn(call);
            long lastId = call.number("last_id");
            JSONArray page = new JSONArray();
            synchronized (state) {
                for (int i = state.transfers.size() - 1; i >= 0 && page.length() < PAGE; i--) {
                    TopupOrders.Transfer transfer = state.transfers.get(i);
                    if (lastId > 0 && transfer.id >= lastId) continue;
                    boolean sent = transfer.from == user;
                    if (!sent && transfer.to != user) continue;
                    String desc = (sent ? "Chuyển " + TopupOrders.vnd(transfer.amount) + " cho " + TopupOrders.name(transfer.to)
                            : "Nhận " + TopupOrders.vnd(transfer.amount) + " từ " + TopupOrders.name(transfer.from))
                            + (transfer.message.isEmpty() ? "" : ": " + transfer.message);
                    page.put(new JSONObject().put("id", String.valueOf(transfer.id))
                            .put("amount", sent ? -transfer.amount : transfer.amount)
                            .put("request_id", "CT" + transfer.id)
                            .put("response_desc", desc)
                            .put("share", desc + " (mã giao dịch CT" + transfer.id + ")")
                            .put("create_date", transfer.time));
                }
            }
            return StandInServer.reply(1, "").put("data", page);
        });

        server.api("ctv/enter-ctv-code", call -> {
            Accounts.User user = server.signedIn(call);
            Accounts.User referrer = find(server.accounts, call.param("id"));
            if (referrer == null) return StandInServer.reply(0, "Mã không hợp lệ");
            if (referrer == user) return StandInServer.reply(0, "Không thể nhập mã của chính bạn");
            synchronized (state) {
                if (state.referrers.containsKey(user)) return StandInServer.reply(0, "Bạn đã nhập mã trước đây");
                state.referrers.put(user, referrer);
            }
            return StandInServer.reply(1, "Thành công").put("data", new JSONObject().put("success", 1));
        });
    }
}
