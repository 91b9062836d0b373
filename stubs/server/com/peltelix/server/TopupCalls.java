/*
 * Part of the back end's stand-in (see StandInServer): phone top-ups (topup/*) and the processed
 * top-up history (transaction/history).
 * - topup/get-config-v3: amounts, top-up types, prices with discounts, the carriers' prefixes.
 * - topup/get-config-price: the price and latest time of a scheduled or postpaid top-up.
 * - topup/request-topup: checks the wallet password, records the order and pays it from the
 *   wallet (a fast top-up is done at once, the others are scheduled), or leaves it waiting for a
 *   deposit when the balance is short (require_deposit).
 * - topup/topup-request-list, topup/delete-topup-request: the orders, and cancelling a waiting one
 *   (or a waiting bill reminder, which the wallet cancels the same way).
 * - topup/deposit-topup-list, topup/confirm-scheduler: the orders that wait for a deposit, and
 *   keeping or dropping them (then paying those the balance covers); the bill reminders that
 *   wait too (see TopupOrders.alsoWaiting) are listed and confirmed with them.
 * - transaction/history: the top-ups and card purchases carried out.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

class TopupCalls {

    /** Carriers: code, name, number pattern (0 or 84 then the carrier's prefixes). */
    static final String[][] TELCOS = {
            {"VTT", "Viettel", "^(\\+?84|0)(86|96|97|98|32|33|34|35|36|37|38|39)\\d{7}$"},
            {"VMS", "Mobifone", "^(\\+?84|0)(89|90|93|70|76|77|78|79)\\d{7}$"},
            {"VNP", "Vinaphone", "^(\\+?84|0)(88|91|94|81|82|83|84|85)\\d{7}$"},
            {"VNM", "Vietnamobile", "^(\\+?84|0)(92|56|58)\\d{7}$"},
    };

    static final long[] VALUES = {10000, 20000, 30000, 50000, 100000, 200000, 300000, 500000};

    /** Top-up types of the phone screen: key, name, description, days to the latest time. */
    private static final Object[][] TYPES = {
            {TopupOrders.NAP_NHANH, "Nạp ngay", "Tiền vào tài khoản ngay sau khi thanh toán", 0},
            {TopupOrders.NAP_CHAM, "Nạp chậm", "Nạp trong vòng 24 giờ, giảm giá nhiều hơn", 1},
            {TopupOrders.NAP_VAO_KM, "Nạp vào KM", "Nạp vào ngày khuyến mại thẻ nạp của nhà mạng", 3},
    };

    /** Discount (%) by type and carrier; NAP_CHAM is priced the same for every carrier. */
    private static final Object[][] DISCOUNTS = {
            {TopupOrders.NAP_NHANH, "VTT", 2.0}, {TopupOrders.NAP_NHANH, "VMS", 2.5},
            {TopupOrders.NAP_NHANH, "VNP", 2.5}, {TopupOrders.NAP_NHANH, "VNM", 3.0},
            {TopupOrders.NAP_CHAM, null, 5.0},
            {TopupOrders.NAP_VAO_KM, "VTT", 3.0}, {TopupOrders.NAP_VAO_KM, "VMS", 3.0},
            {TopupOrders.NAP_VAO_KM, "VNP", 3.0},
            {TopupOrders.NAP_CHAM_TRASAU, null, 4.0},
    };

    /** Type and carrier pairs the back end does not serve, with the reason. */
    private static final String[][] BLOCKED = {
            {TopupOrders.NAP_VAO_KM, "VNM", "Vietnamobile chưa hỗ trợ nạp vào ngày khuyến mại"},
    };

    /** Postpaid top-ups: smallest and largest amount, rounded up to this step. */
    private static final long POSTPAID_MIN = 50000, POSTPAID_MAX = 5000000, POSTPAID_STEP = 10000;

    static String typeName(String type) {
        for (Object[] row : TYPES) {
            if (row[0].equals(type)) return (String) row[1];
        }
        return TopupOrders.NAP_CHAM_TRASAU.equals(type) ? "Nạp trả sau" : type;
    }

    static String[] telcoOf(String number) {
        for (String[] telco : TELCOS) {
            if (Pattern.matches(telco[2], number)) return telco;
        }
        return null;
    }

    /** The discount of the type for the carrier, or null when the back end does not serve it. */
    static Double discount(String type, String telco) {
        for (String[] blocked : BLOCKED) {
            if (blocked[0].equals(type) && blocked[1].equals(telco)) return null;
        }
        for (Object[] row : DISCOUNTS) {
            if (row[0].equals(type) && (row[1] == null || telco == null || row[1].equals(telco))) {
                return (Double) row[2];
            }
        }
        return null;
    }

    static long price(long value, double discount) {
        return Math.round(value * (100 - discount) / 100);
    }

    static String percent(double discount) {
        return discount == Math.floor(discount) ? String.valueOf((long) discount) : String.valueOf(discount);
    }

    private static boolean isValue(long value) {
        for (long v : VALUES) {
            if (v == value) return true;
        }
        return false;
    }

    private static int days(String type) {
        for (Object[] row : TYPES) {
            if (row[0].equals(type)) return (Integer) row[3];
        }
        return 2;
    }

    /** A postpaid amount as the back end tops it up: rounded up to the step. */
    private static long postpaidValue(long amount) {
        return (amount + POSTPAID_STEP - 1) / POSTPAID_STEP * POSTPAID_STEP;
    }

    /** Adds the other waiting orders (bills) to the list and gives their total. */
    static long otherTotal(TopupOrders state, StandInServer.Call call, JSONArray list) throws Exception {
        StandInServer.Route other = state.otherList();
        JSONObject data = other == null ? null : other.handle(call).optJSONObject("data");
        if (data == null) return 0;
        JSONArray rows = data.optJSONArray("list");
        for (int i = 0; rows != null && i < rows.length(); i++) list.put(rows.get(i));
        return data.optLong("total");
    }

    /**
     * Drops the other waiting order (a bill reminder) that the call's id names, through its own
     * confirm, as cancelling it from the wallet does; false when no such order waits.
     */
    private static boolean dropOther(TopupOrders state, StandInServer.Call call, Accounts.User user) throws Exception {
        JSONArray rows = new JSONArray();
        otherTotal(state, call, rows);
        boolean waiting = false;
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optLong("id") == call.number("id")) waiting = true;
        }
        if (!waiting || state.otherConfirm() == null) return false;
        Map<String, String> query = new LinkedHashMap<>(call.query);
        query.put("data", new JSONArray().put(new JSONObject().put("id", call.number("id"))
                .put("status", TopupOrders.CANCELLED)).toString());
        // A cancel needs no wallet password: the confirm is given the one it checks.
        query.put("password", user.walletPassword == null ? "" : user.walletPassword);
        return state.otherConfirm().handle(new StandInServer.Call(call.method, call.path, query, call.body, call.token))
                .optInt("status") == 1;
    }

    static void register(StandInServer server) {
        TopupOrders state = TopupOrders.of(server);

        server.api("topup/get-config-v3", call -> {
            JSONArray prices = new JSONArray();
            for (String[] blocked : BLOCKED) {
                prices.put(new JSONObject().put("type", blocked[0] + "-" + blocked[1]).put("status", 0)
                        .put("message", blocked[2]));
            }
            for (Object[] row : DISCOUNTS) {
                if (TopupOrders.NAP_CHAM_TRASAU.equals(row[0])) continue;
                double discount = (Double) row[2];
                for (long value : VALUES) {
                    String key = row[0] + "-" + value + (row[1] == null ? "" : "-" + row[1]);
                    prices.put(new JSONObject().put("type", key).put("status", 1)
                            .put("price", price(value, discount)).put("discount", percent(discount))
                            .put("message", ""));
                }
            }
            JSONArray types = new JSONArray();
            for (Object[] row : TYPES) {
                types.put(new JSONObject().put("key", row[0]).put("name", row[1])
                        .put("default", row[0].equals(TopupOrders.NAP_NHANH)).put("desc", row[2]));
            }
            JSONArray regexes = new JSONArray();
            for (String[] telco : TELCOS) {
                regexes.put(new JSONObject().put("regex", telco[2]).put("telco", telco[0]).put("name", telco[1]));
            }
            JSONArray values = new JSONArray();
            for (long value : VALUES) values.put(value);
            return StandInServer.reply(1, "").put("data", new JSONObject().put("prices", prices)
                    .put("values", values).put("types", types).put("telco_regex", regexes));
        });

        server.api("topup/get-config-price", call -> {
            String type = call.param("type");
            long value = call.number("value");
            JSONObject data = new JSONObject().put("link", "");
            if (TopupOrders.NAP_CHAM_TRASAU.equals(type)) {
                if (value < POSTPAID_MIN || value > POSTPAID_MAX) {
                    return StandInServer.reply(0, "Số tiền nạp trả sau từ " + TopupOrders.vnd(POSTPAID_MIN)
                            + " đến " + TopupOrders.vnd(POSTPAID_MAX)).put("data", data);
                }
                value = postpaidValue(value);
            } else if (!isValue(value)) {
                return StandInServer.reply(0, "Không hỗ trợ mệnh giá " + TopupOrders.vnd(value)).put("data", data);
            }
            Double discount = discount(type, null);
            if (discount == null) {
                return StandInServer.reply(0, "Không hỗ trợ hình thức nạp này").put("data", data);
            }
            return StandInServer.reply(1, "").put("data", data.put("price", price(value, discount))
                    .put("value", value).put("message", "giảm " + percent(discount) + "%")
                    .put("time", TopupOrders.now() + days(type) * 24L * 3600));
        });

        server.api("topup/request-topup", call -> {
            Accounts.User user = server.signedIn(call);
            if (!Accounts.walletPasswordOk(user, call.param("password"))) return Accounts.wrongWalletPassword("thanh toán");
            String type = call.param("type");
            String number = call.param("number");
            long value = call.number("value");
            String[] telco = telcoOf(number);
            if (telco == null) return StandInServer.reply(0, "Số điện thoại không hợp lệ");
            if (TopupOrders.NAP_CHAM_TRASAU.equals(type)) {
                if (value < POSTPAID_MIN || value > POSTPAID_MAX) {
                    return StandInServer.reply(0, "Số tiền nạp trả sau từ " + TopupOrders.vnd(POSTPAID_MIN)
                            + " đến " + TopupOrders.vnd(POSTPAID_MAX));
                }
                value = postpaidValue(value);
            } else if (!isValue(value)) {
                return StandInServer.reply(0, "Không hỗ trợ mệnh giá " + TopupOrders.vnd(value));
            }
            Double discount = discount(type, telco[0]);
            if (discount == null) {
                for (String[] blocked : BLOCKED) {
                    if (blocked[0].equals(type) && blocked[1].equals(telco[0])) {
                        return StandInServer.reply(0, blocked[2]);
                    }
                }
                return StandInServer.reply(0, "Không hỗ trợ hình thức nạp này");
            }
            synchronized (state) {
                TopupOrders.Order order = state.newOrder(user, type);
                order.value = value;
                order.price = price(value, discount);
                order.number = number;
                order.telco = telco[0];
                order.telcoName = telco[1];
                order.prepaid = (int) call.number("prepaid");
                order.repeat = (int) call.number("repeat");
                int days = days(type);
                order.time = days == 0 ? 0 : TopupOrders.now() + days * 24L * 3600;
                return state.place(order, "Yêu cầu nạp thẻ thành công");
            }
        });

        server.api("topup/topup-request-list", call -> {
            Accounts.User user = server.signedIn(call);
            state.runDue();
            boolean active = call.number("active") == 1;
            JSONArray list = new JSONArray();
            for (TopupOrders.Order order : state.orders(user)) {
                if (order.isCard()) continue;
                if (active == (order.status != TopupOrders.CANCELLED)) list.put(order.toJson());
            }
            return StandInServer.reply(1, "").put("data", list);
        });

        server.api("topup/delete-topup-request", call -> {
            Accounts.User user = server.signedIn(call);
            TopupOrders.Order order = state.order(user, call.number("id"));
            if (!(order == null ? dropOther(state, call, user) : state.cancel(order))) {
                return StandInServer.reply(0, "Không thể hủy yêu cầu này").put("data", new JSONObject().put("success", 0));
            }
            // What still waits: the top-ups and the bills, as topup/deposit-topup-list counts them.
            long total = state.unpaidTotal(user) + otherTotal(state, call, new JSONArray());
            return StandInServer.reply(1, "Đã hủy").put("data", new JSONObject().put("success", 1)
                    .put("total", total).put("require_deposit", Math.max(0, total - user.balance)));
        });

        server.api("topup/deposit-topup-list", call -> {
            Accounts.User user = server.signedIn(call);
            JSONArray list = new JSONArray();
            long total = otherTotal(state, call, list);
            for (TopupOrders.Order order : state.unpaid(user)) list.put(order.toJson());
            total += state.unpaidTotal(user);
            long require = Math.max(0, total - user.balance);
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("total", total).put("balance", user.balance)
                    .put("require_deposit", require).put("list", list)
                    .put("message", list.length() == 0 ? "Bạn không có yêu cầu nào chờ thanh toán"
                            : "Nạp thêm " + TopupOrders.vnd(require) + " vào ví để thực hiện các yêu cầu"));
        });

        server.api("topup/confirm-scheduler", call -> {
            Accounts.User user = server.signedIn(call);
            if (!Accounts.walletPasswordOk(user, call.param("password"))) return Accounts.wrongWalletPassword("thanh toán");
            JSONArray items;
            try {
                items = new JSONArray(call.param("data"));
            } catch (Exception e) {
                return StandInServer.reply(0, "Không có yêu cầu nào");
            }
            // The choices that name the orders kept here are done here, the others (bills) by
            // their own confirm.
            JSONArray others = new JSONArray();
            synchronized (state) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    TopupOrders.Order order = state.order(user, item.optLong("id"));
                    if (order == null || order.paid || order.status != TopupOrders.WAITING) {
                        others.put(item);
                    } else if (item.optInt("status") == TopupOrders.CANCELLED) {
                        state.cancel(order);
                    }
                }
            }
            StandInServer.Route confirm = state.otherConfirm();
            if (confirm != null && others.length() > 0) {
                Map<String, String> query = new LinkedHashMap<>(call.query);
                query.put("data", others.toString());
                JSONObject reply = confirm.handle(new StandInServer.Call(call.method, call.path, query, call.body, call.token));
                if (reply.optInt("status") != 1) return reply;
            }
            state.settle(user);
            long require = Math.max(0, otherTotal(state, call, new JSONArray()) + state.unpaidTotal(user) - user.balance);
            return StandInServer.reply(1, require > 0 ? "Hãy nạp thêm " + TopupOrders.vnd(require) + " vào ví"
                    : "Đã thanh toán các yêu cầu").put("data", new JSONObject().put("require_deposit", require));
        });

        server.api("transaction/history", call -> {
            Accounts.User user = server.signedIn(call);
            state.runDue();
            JSONArray list = new JSONArray();
            for (TopupOrders.Order order : state.orders(user)) {
                if (order.status != TopupOrders.DONE) continue;
                list.put(order.toJson().put("topup_time", order.topupTime));
            }
            return StandInServer.reply(1, "").put("data", list);
        });
    }
}
