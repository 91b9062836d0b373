/*
 * Part of the back end's stand-in (see StandInServer): escrow payments between wallets,
 * intermediary-payment/* (screen/intermediary).
 * - get-user-info?id=: the receiving wallet (by its phone number) with the escrow fee (fixed part
 *   and share of the amount).
 * - transfer?id&amount&title&message&password: takes the amount and the fee from the sender's
 *   wallet and holds the amount for the receiver.
 * - list?type=WALLET_SEND|WALLET_RECEIVE&last_id=: the user's sent or received escrow payments,
 *   newest first, 10 a page after last_id ("0" for the first page). A sent one has status 1 and
 *   confirm_status 0 until the sender releases it (then 1) and ref_id 0 until then (then the id of
 *   the release, which the app reads as confirmed); a received one has status 2 while held and 1
 *   once released.
 * - confirm?id&password: the sender releases the held amount to the receiver's wallet.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class IntermediaryCalls {

    private static final long FEE_FIXED = 1000;
    private static final double FEE_PERCENT = 0.005;
    private static final int PAGE = 10;

    private final StandInServer server;
    /** The escrow payments, oldest first: id, sender and receiver phones, amount, fee, texts, state. */
    private final List<JSONObject> payments = new ArrayList<>();
    private int lastId = 5000;

    private IntermediaryCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        IntermediaryCalls calls = new IntermediaryCalls(server);
        server.api("intermediary-payment/get-user-info", calls::userInfo);
        server.api("intermediary-payment/transfer", calls::transfer);
        server.api("intermediary-payment/list", calls::list);
        server.api("intermediary-payment/confirm", calls::confirm);
    }

    private JSONObject userInfo(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        Accounts.User receiver = wallet(call.param("id"));
        if (receiver == null) return StandInServer.reply(0, "Không tìm thấy ví " + call.param("id"));
        if (receiver == user) return StandInServer.reply(0, "Không thể chuyển tiền cho chính ví của bạn");
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("id", receiver.phone)
                .put("user_name", name(receiver))
                .put("ip_fee_fixed", FEE_FIXED)
                .put("ip_fee_percent", FEE_PERCENT));
    }

    private synchronized JSONObject transfer(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        Accounts.User receiver = wallet(call.param("id"));
        if (receiver == null || receiver == user) return StandInServer.reply(0, "Ví nhận không hợp lệ");
        long amount = call.number("amount");
        if (amount <= 0) return StandInServer.reply(0, "Số tiền không hợp lệ");
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        long fee = FEE_FIXED + (long) (amount * FEE_PERCENT);
        int id = ++lastId;
        JSONObject moved = server.accounts.move(user, -(amount + fee), new JSONObject()
                .put("trans_type", "INTERMEDIARY_SEND")
                .put("display_type", "Thanh toán trung gian")
                .put("message", "Tạm giữ " + BillCalls.money(amount) + " đ cho " + name(receiver)
                        + " (" + receiver.phone + "), mã GD " + id)
                .put("number", receiver.phone)
                .put("display_id", id)
                .put("amount", amount)
                .put("price", -(amount + fee))
                .put("transaction_fee", fee));
        if (moved == null) {
            lastId--;
            return StandInServer.reply(0, "Số dư ví không đủ. Cần " + BillCalls.money(amount + fee)
                    + " đ (gồm phí " + BillCalls.money(fee) + " đ)");
        }
        payments.add(new JSONObject()
                .put("id", id)
                .put("sender", user.phone)
                .put("receiver", receiver.phone)
                .put("amount", amount)
                .put("fee", fee)
                .put("title", call.param("title"))
                .put("description", call.param("message"))
                .put("confirmed", false)
                .put("create_date", System.currentTimeMillis() / 1000));
        return StandInServer.reply(1, "Đã tạo giao dịch trung gian mã " + id);
    }

    private synchronized JSONObject list(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        boolean sent = call.param("type").equals("WALLET_SEND");
        long lastShown = call.number("last_id");
        JSONArray rows = new JSONArray();
        for (int i = payments.size() - 1; i >= 0 && rows.length() < PAGE; i--) {
            JSONObject payment = payments.get(i);
            if (lastShown > 0 && payment.optLong("id") >= lastShown) continue;
            if (!payment.optString(sent ? "sender" : "receiver").equals(user.phone)) continue;
            Accounts.User partner = server.accounts.byPhone(payment.optString(sent ? "receiver" : "sender"));
            boolean confirmed = payment.optBoolean("confirmed");
            rows.put(new JSONObject()
                    .put("id", String.valueOf(payment.optInt("id")))
                    .put("trans_type", sent ? "WALLET_SEND" : "WALLET_RECEIVE")
                    .put("amount", payment.optLong("amount"))
                    .put("fee", sent ? payment.optLong("fee") : 0)
                    .put("status", sent ? 1 : confirmed ? 1 : 2)
                    .put("confirm_status", confirmed ? 1 : 0)
                    .put("ref_id", payment.optInt("ref_id"))
                    .put("title", payment.optString("title"))
                    .put("description", payment.optString("description"))
                    .put("username", name(partner))
                    .put("partner_rid", partner.phone)
                    .put("create_date", payment.optLong("create_date")));
        }
        return StandInServer.reply(1, "").put("data", rows);
    }

    private synchronized JSONObject confirm(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject payment = null;
        for (JSONObject item : payments) {
            if (String.valueOf(item.optInt("id")).equals(call.param("id"))
                    && item.optString("sender").equals(user.phone)) {
                payment = item;
            }
        }
        if (payment == null) return StandInServer.reply(0, "Giao dịch không tồn tại");
        if (payment.optBoolean("confirmed")) return StandInServer.reply(0, "Giao dịch đã được xác nhận");
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        Accounts.User receiver = server.accounts.byPhone(payment.optString("receiver"));
        long amount = payment.optLong("amount");
        JSONObject released = server.accounts.move(receiver, amount, new JSONObject()
                .put("trans_type", "INTERMEDIARY_RECEIVE")
                .put("display_type", "Thanh toán trung gian")
                .put("message", "Nhận " + BillCalls.money(amount) + " đ từ " + name(user) + " (" + user.phone
                        + "), mã GD " + payment.optInt("id"))
                .put("number", user.phone)
                .put("display_id", payment.optInt("id"))
                .put("amount", amount)
                .put("price", amount)
                .put("transaction_fee", 0));
        payment.put("confirmed", true).put("ref_id", released.getInt("id"));
        return StandInServer.reply(1, "Đã chuyển " + BillCalls.money(amount) + " đ cho " + name(receiver));
    }

    /** The wallet of a phone number as typed (spaces, dots, +84 or 84 in front). */
    private Accounts.User wallet(String typed) {
        String digits = typed.replaceAll("[^0-9]", "");
        if (digits.startsWith("84") && digits.length() > 10) digits = "0" + digits.substring(2);
        Accounts.User user = server.accounts.byPhone(digits);
        if (user == null && !digits.startsWith("0")) user = server.accounts.byPhone("0" + digits);
        return user;
    }

    static String name(Accounts.User user) {
        return user.name == null || user.name.isEmpty() ? user.phone : user.name;
    }
}
