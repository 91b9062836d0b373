/*
 * Part of the back end's stand-in (see StandInServer): flight and hotel bookings, gotadi/*
 * (GotadiService), and the booking site that the app shows in a WebView.
 * - gotadi/login?type=flight|hotel: opens a booking session for the signed-in user and answers
 *   the site's address (redirectURL) with the inner status "00".
 * - The site (/gotadi-site/offers?session=: the flights or hotels on offer, a small table, each
 *   with its booking address; /gotadi-site/book?session&offer=: books the offer for the session's
 *   user). A booking becomes an order and the site hands it back to the app through the link
 *   intent://payment?data={"OrderId","IsAllowHold"}#Intent;scheme=whypayapp;end ("link"), the
 *   one that GoTadiWebFragment catches. The site answers in JSON.
 * - gotadi/order-detail?type&order_id: the order (amount, PNR code, hotel and dates, Itineraries).
 * - gotadi/create?type&order_id&is_hold&password: pays the order from the wallet. When the
 *   balance is short, an order that may be held is held (the amount still needed is sent as
 *   deposit); any other is refused with status 2.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class GotadiCalls {

    private static final long DAY = 24 * 3600 * 1000L;

    /** Flight: id, airline, flight number, from, to, days from today, time, minutes, price, may be held. */
    private static final Object[][] FLIGHTS = {
            {"VN213", "Vietnam Airlines", "VN213", "Hà Nội (HAN)", "TP. Hồ Chí Minh (SGN)", 7, "06:00", 130, 1890000, true},
            {"VJ121", "Vietjet Air", "VJ121", "TP. Hồ Chí Minh (SGN)", "Đà Nẵng (DAD)", 10, "09:15", 85, 1150000, false},
            {"QH1521", "Bamboo Airways", "QH1521", "Hà Nội (HAN)", "Phú Quốc (PQC)", 14, "13:40", 135, 2350000, true},
    };

    /** Hotel: id, name, days from today to check-in, nights, price a night, may be held. */
    private static final Object[][] HOTELS = {
            {"DN01", "Khách sạn Mường Thanh Luxury Đà Nẵng", 7, 2, 1200000, true},
            {"NT01", "Vinpearl Resort Nha Trang", 20, 3, 2500000, false},
            {"HN01", "Khách sạn Metropole Hà Nội", 3, 1, 5200000, true},
    };

    private final StandInServer server;
    /** Booking sessions: token → {user (phone), type}. */
    private final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    /** Orders by id. */
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastOrder = 730000;

    private GotadiCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        GotadiCalls calls = new GotadiCalls(server);
        server.api("gotadi/login", calls::login);
        server.path("/gotadi-site/offers", calls::offers);
        server.path("/gotadi-site/book", calls::book);
        server.api("gotadi/order-detail", calls::orderDetail);
        server.api("gotadi/create", calls::create);
    }

    private synchronized JSONObject login(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        String type = call.param("type").toLowerCase();
        if (!type.equals("flight") && !type.equals("hotel")) {
            return StandInServer.reply(0, "Loại dịch vụ không hỗ trợ");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new JSONObject().put("user", user.phone).put("type", type));
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("status", "00")
                .put("redirectURL", server.url() + "/gotadi-site/offers?session=" + token));
    }

    private synchronized JSONObject offers(StandInServer.Call call) throws Exception {
        JSONObject session = sessions.get(call.param("session"));
        if (session == null) return StandInServer.reply(0, "Phiên đặt chỗ đã hết hạn");
        boolean hotel = session.optString("type").equals("hotel");
        JSONArray list = new JSONArray();
        for (Object[] offer : hotel ? HOTELS : FLIGHTS) {
            JSONObject item = hotel ? hotelOffer(offer) : flightOffer(offer);
            list.put(item.put("book", server.url() + "/gotadi-site/book?session=" + call.param("session")
                    + "&offer=" + offer[0]));
        }
        return StandInServer.reply(1, "").put("type", session.optString("type")).put("offers", list);
    }

    private synchronized JSONObject book(StandInServer.Call call) throws Exception {
        JSONObject session = sessions.get(call.param("session"));
        if (session == null) return StandInServer.reply(0, "Phiên đặt chỗ đã hết hạn");
        boolean hotel = session.optString("type").equals("hotel");
        Object[] offer = null;
        for (Object[] row : hotel ? HOTELS : FLIGHTS) {
            if (row[0].equals(call.param("offer"))) offer = row;
        }
        if (offer == null) return StandInServer.reply(0, "Lựa chọn không còn");
        String orderId = "GTD" + (++lastOrder);
        JSONObject order = (hotel ? hotelOffer(offer) : flightOffer(offer))
                .put("orderId", orderId)
                .put("type", session.optString("type"))
                .put("user", session.optString("user"))
                .put("currencyCode", "VND")
                .put("pnrCode", pnr())
                .put("status", "NEW");
        orders.put(orderId, order);
        String data = new JSONObject().put("OrderId", orderId)
                .put("IsAllowHold", order.optBoolean("allowHold")).toString();
        return StandInServer.reply(1, "").put("data", new JSONObject(data))
                .put("link", "intent://payment?data=" + URLEncoder.encode(data, "UTF-8")
                        + "#Intent;scheme=whypayapp;end");
    }

    private synchronized JSONObject orderDetail(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject order = order(user, call.param("order_id"));
        if (order == null) return StandInServer.reply(0, "Không tìm thấy đơn hàng " + call.param("order_id"));
        return StandInServer.reply(1, "").put("data", order);
    }

    private synchronized JSONObject create(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject order = order(user, call.param("order_id"));
        if (order == null) return StandInServer.reply(0, "Không tìm thấy đơn hàng " + call.param("order_id"));
        if (order.optString("status").equals("PAID")) return StandInServer.reply(0, "Đơn hàng đã được thanh toán");
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        long amount = order.optLong("amount");
        boolean hotel = order.optString("type").equals("hotel");
        JSONObject paid = server.accounts.move(user, -amount, new JSONObject()
                .put("trans_type", hotel ? "HOTEL" : "FLIGHT")
                .put("display_type", hotel ? "Đặt phòng khách sạn" : "Vé máy bay")
                .put("message", (hotel ? "Đặt phòng " + order.optString("hotelName")
                        : "Vé máy bay " + order.optString("title")) + ", đơn " + order.optString("orderId")
                        + ", mã " + order.optString("pnrCode"))
                .put("number", order.optString("orderId"))
                .put("display_id", Integer.parseInt(order.optString("orderId").substring(3)))
                .put("amount", amount)
                .put("price", -amount)
                .put("transaction_fee", 0));
        if (paid != null) {
            order.put("status", "PAID");
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("deposit", 0)
                    .put("message", "Thanh toán đơn hàng " + order.optString("orderId") + " thành công"));
        }
        long need = amount - user.balance;
        if (call.param("is_hold").equals("true") && order.optBoolean("allowHold")) {
            order.put("status", "HOLD");
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("deposit", need)
                    .put("message", "Đơn hàng " + order.optString("orderId") + " đã được giữ chỗ. Vui lòng nạp thêm "
                            + BillCalls.money(need) + " đ để thanh toán."));
        }
        return StandInServer.reply(2, "Số dư ví không đủ để thanh toán đơn hàng. Cần nạp thêm "
                + BillCalls.money(need) + " đ.");
    }

    private JSONObject order(Accounts.User user, String orderId) {
        JSONObject order = orders.get(orderId);
        return order != null && order.optString("user").equals(user.phone) ? order : null;
    }

    private static JSONObject flightOffer(Object[] flight) throws Exception {
        String[] hm = ((String) flight[6]).split(":");
        long day = startOfToday() + (Integer) flight[5] * DAY;
        long departs = day + (Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1])) * 60000L;
        long arrives = departs + (Integer) flight[7] * 60000L;
        return new JSONObject()
                .put("title", flight[1] + " " + flight[2] + ": " + flight[3] + " - " + flight[4])
                .put("amount", flight[8])
                .put("hotelName", "")
                .put("allowHold", flight[9])
                .put("Itineraries", new JSONArray().put(new JSONObject()
                        .put("airline", flight[1])
                        .put("flightNumber", flight[2])
                        .put("departure", flight[3])
                        .put("arrival", flight[4])
                        .put("departureTime", departs)
                        .put("arrivalTime", arrives)));
    }

    private static JSONObject hotelOffer(Object[] hotel) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        long checkin = startOfToday() + (Integer) hotel[2] * DAY;
        long checkout = checkin + (Integer) hotel[3] * DAY;
        return new JSONObject()
                .put("title", hotel[1] + ", " + hotel[3] + " đêm")
                .put("amount", (long) (Integer) hotel[3] * (Integer) hotel[4])
                .put("hotelName", hotel[1])
                .put("checkin", format.format(new Date(checkin)))
                .put("checkout", format.format(new Date(checkout)))
                .put("allowHold", hotel[5]);
    }

    private static long startOfToday() {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        calendar.set(java.util.Calendar.MINUTE, 0);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private String pnr() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(letters.charAt(random.nextInt(letters.length())));
        return code.toString();
    }
}
