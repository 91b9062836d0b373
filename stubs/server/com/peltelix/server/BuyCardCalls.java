/*
 * Part of the back end's stand-in (see StandInServer): scratch-card purchases (buy-card/*).
 * - buy-card/get-provider-list-v2: the card categories, providers, face values and prices.
 * - buy-card/request-topup: checks the wallet password, pays the cards from the wallet and makes
 *   their codes (mailed when an e-mail is given), or leaves the order waiting for a deposit.
 * - buy-card/topup-request-list, buy-card/card-topup-list (by scheduler_id or trans_id): the
 *   orders and their cards.
 * - buy-card/update-card: marks a card read or unread, or deletes it.
 * - buy-card/send-mail: e-mails an order's codes to the user (see TopupOrders.mails()).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

class BuyCardCalls {

    /** Categories: name, then providers of code, name, network of the top-up codes, discount %, face values. */
    private static final Object[][] CATEGORIES = {
            {"Thẻ điện thoại", new Object[][]{
                    {"VTT", "Viettel", "VIETTEL", 3.0, new long[]{10000, 20000, 50000, 100000, 200000, 500000}},
                    {"VMS", "Mobifone", "MOBI", 3.5, new long[]{10000, 20000, 50000, 100000, 200000, 500000}},
                    {"VNP", "Vinaphone", "VINA", 3.5, new long[]{10000, 20000, 50000, 100000, 200000, 500000}},
                    {"VNM", "Vietnamobile", "VIETNAM_MOBILE", 4.0, new long[]{10000, 20000, 50000, 100000, 200000}},
            }},
            {"Thẻ game", new Object[][]{
                    {"ZING", "VinaGame", "ZING", 4.0, new long[]{20000, 50000, 100000, 200000, 500000}},
                    {"VCOIN", "VTC", "VCOIN", 4.0, new long[]{20000, 50000, 100000, 200000, 500000}},
                    {"GATE", "FPT", "GATE", 4.0, new long[]{20000, 50000, 100000, 200000, 500000}},
                    {"GARENA", "Garena", "GARENA", 3.0, new long[]{20000, 50000, 100000, 200000}},
            }},
            {"Thẻ data", new Object[][]{
                    {"VMSDATA", "3G Mobi", "VMSDATA", 5.0, new long[]{10000, 20000, 50000}},
            }},
    };

    private static final int MAX_QUANTITY = 99;

    /** The provider row of the code, or null. */
    static Object[] provider(String code) {
        for (Object[] category : CATEGORIES) {
            for (Object[] provider : (Object[][]) category[1]) {
                if (provider[0].equals(code)) return provider;
            }
        }
        return null;
    }

    private static boolean offers(Object[] provider, long value) {
        for (long v : (long[]) provider[4]) {
            if (v == value) return true;
        }
        return false;
    }

    static void register(StandInServer server) {
        TopupOrders state = TopupOrders.of(server);

        server.api("buy-card/get-provider-list-v2", call -> {
            String images = server.url() + "/images/home/card-";
            JSONArray categories = new JSONArray();
            for (Object[] category : CATEGORIES) {
                JSONArray providers = new JSONArray();
                for (Object[] provider : (Object[][]) category[1]) {
                    JSONArray values = new JSONArray();
                    for (long value : (long[]) provider[4]) {
                        values.put(new JSONObject().put("name", value)
                                .put("price", TopupCalls.price(value, (Double) provider[3]))
                                .put("description", "Chiết khấu " + TopupCalls.percent((Double) provider[3]) + "%"));
                    }
                    providers.put(new JSONObject().put("name", provider[1]).put("code", provider[0])
                            .put("img", images + provider[0] + ".png").put("value", values));
                }
                categories.put(new JSONObject().put("name", category[0]).put("list", providers));
            }
            return StandInServer.reply(1, "").put("data", categories);
        });

        server.api("buy-card/request-topup", call -> {
            Accounts.User user = server.signedIn(call);
            if (!Accounts.walletPasswordOk(user, call.param("password"))) return Accounts.wrongWalletPassword("thanh toán");
            Object[] provider = provider(call.param("telco"));
            long value = call.number("value");
            long quantity = call.number("quantity");
            if (provider == null) return StandInServer.reply(0, "Nhà cung cấp không hợp lệ");
            if (!offers(provider, value)) {
                return StandInServer.reply(0, "Không có thẻ " + provider[1] + " mệnh giá " + TopupOrders.vnd(value));
            }
            if (quantity < 1 || quantity > MAX_QUANTITY) {
                return StandInServer.reply(0, "Số lượng thẻ từ 1 đến " + MAX_QUANTITY);
            }
            synchronized (state) {
                TopupOrders.Order order = state.newOrder(user, TopupOrders.TOPUP_CARD);
                order.telco = (String) provider[0];
                order.telcoName = (String) provider[1];
                order.cardProvider = (String) provider[2];
                order.value = value;
                order.quantity = (int) quantity;
                order.price = TopupCalls.price(value, (Double) provider[3]) * quantity;
                order.email = call.param("email").contains("@") ? call.param("email") : "";
                return state.place(order, "Mua thẻ thành công");
            }
        });

        server.api("buy-card/topup-request-list", call -> {
            Accounts.User user = server.signedIn(call);
            boolean active = call.number("active") == 1;
            JSONArray list = new JSONArray();
            for (TopupOrders.Order order : state.orders(user)) {
                if (!order.isCard()) continue;
                if (active == (order.status != TopupOrders.CANCELLED)) list.put(order.toJson());
            }
            return StandInServer.reply(1, "").put("data", list);
        });

        server.api("buy-card/card-topup-list", call -> {
            Accounts.User user = server.signedIn(call);
            TopupOrders.Order order = call.query.containsKey("trans_id")
                    ? state.orderByTransaction(user, call.number("trans_id"))
                    : state.order(user, call.number("scheduler_id"));
            if (order == null || !order.isCard()) return StandInServer.reply(0, "Không tìm thấy đơn mua thẻ");
            return StandInServer.reply(1, "").put("data", order.toJson().getJSONArray("list_card"));
        });

        server.api("buy-card/update-card", call -> {
            Accounts.User user = server.signedIn(call);
            TopupOrders.Card card = state.card(user, call.number("card_id"));
            if (card == null) return StandInServer.reply(0, "Không tìm thấy thẻ");
            synchronized (state) {
                card.isRead = (int) call.number("is_read");
                if (call.number("is_deleted") == 1) card.deleted = true;
            }
            return StandInServer.reply(1, card.deleted ? "Đã xóa thẻ" : "")
                    .put("data", new JSONObject().put("success", 1));
        });

        server.api("buy-card/send-mail", call -> {
            Accounts.User user = server.signedIn(call);
            TopupOrders.Order order = state.order(user, call.number("scheduler_id"));
            if (order == null || !order.isCard() || order.status != TopupOrders.DONE) {
                return StandInServer.reply(0, "Không tìm thấy đơn mua thẻ");
            }
            String to = user.email == null ? "" : user.email;
            if (!to.contains("@")) return StandInServer.reply(0, "Bạn chưa có email");
            state.mail(to, order);
            return StandInServer.reply(1, "Mã thẻ đã được gửi vào email " + to);
        });
    }
}
