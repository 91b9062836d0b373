/*
 * Part of the back end's stand-in (see StandInServer): bus tickets, vexere/* (TicketRepository).
 * The cities, routes (with their companies, fares, departure times and stops), coach layouts and
 * coupons are small tables; a trip is a route's departure on a day, its code "VX" + route + date
 * + time (e.g. VX01202501150600).
 * - get-cities; search-route?from&to&date (dd-MM-yyyy): the trips still to leave that day.
 * - get-seat-map?trip_code: fare, stops and the coaches with their seats; a seat booked by anyone
 *   is not available. canceling-policy?trip_code: the refund rules that get-refund applies.
 * - check-coupon?trip_code&code&seats (JSON [{seat_code}]): the coupon with its discount.
 * - reserve?trip_code&seats (seat keys code|coach|row|col, comma separated)&customer_*&pickup&
 *   arrive_drop_off&coupon&from&to&password: books the seats (at most 6). Paid from the wallet
 *   when the balance covers it (status "2"); otherwise the seats are held unpaid (status "1") and
 *   the amount still needed is sent (deposit).
 * - list: the user's tickets still to travel, the held unpaid ones ("new") and the paid ones
 *   ("processed"); history: all the user's tickets, latest departure first.
 * - get-refund?code: the cancel fee and refund of a ticket; refund?code&password&canceled_reason:
 *   cancels it (status "9"), frees its seats and pays the refund back into the wallet.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class TicketCalls {

    private static final int MAX_SEATS = 6;

    /** City: id, name, code. */
    private static final Object[][] CITIES = {
            {1, "Hà Nội", "HN"}, {2, "TP. Hồ Chí Minh", "HCM"}, {3, "Đà Nẵng", "DN"}, {4, "Hải Phòng", "HP"},
            {5, "Đà Lạt", "DL"}, {6, "Nha Trang", "NT"}, {7, "Sa Pa", "SP"}, {8, "Vũng Tàu", "VT"},
    };

    /** Stop: city id, stop id, name, address. */
    private static final Object[][] STOPS = {
            {1, 101, "Bến xe Mỹ Đình", "20 Phạm Hùng, Nam Từ Liêm, Hà Nội"},
            {1, 102, "Bến xe Giáp Bát", "Giải Phóng, Hoàng Mai, Hà Nội"},
            {2, 201, "Bến xe Miền Đông", "292 Đinh Bộ Lĩnh, Bình Thạnh, TP. Hồ Chí Minh"},
            {2, 202, "Văn phòng Quận 1", "272 Đề Thám, Quận 1, TP. Hồ Chí Minh"},
            {3, 301, "Bến xe Trung tâm Đà Nẵng", "Tôn Đức Thắng, Liên Chiểu, Đà Nẵng"},
            {4, 401, "Bến xe Niệm Nghĩa", "Trần Nguyên Hãn, Lê Chân, Hải Phòng"},
            {4, 402, "Văn phòng Lạch Tray", "45 Lạch Tray, Ngô Quyền, Hải Phòng"},
            {5, 501, "Bến xe Liên tỉnh Đà Lạt", "1 Tô Hiến Thành, Đà Lạt"},
            {6, 601, "Bến xe phía Nam Nha Trang", "58 đường 23/10, Nha Trang"},
            {7, 701, "Bến xe Sa Pa", "Điện Biên Phủ, Sa Pa, Lào Cai"},
            {8, 801, "Bến xe Vũng Tàu", "192 Nam Kỳ Khởi Nghĩa, Vũng Tàu"},
    };

    /**
     * Route: id, from city, to city, duration (minutes), vehicle, company, rating, fare, discounted
     * fare (0 for none), layout, departure times.
     */
    private static final Object[][] ROUTES = {
            {1, 1, 4, 150, "Limousine 9 chỗ", "Hoàng Long", "4.5", 220000, 200000, "LIMO9",
                    new String[]{"06:00", "08:30", "14:00", "17:30"}},
            {2, 4, 1, 150, "Limousine 9 chỗ", "Hoàng Long", "4.5", 220000, 200000, "LIMO9",
                    new String[]{"07:00", "10:30", "15:00", "18:30"}},
            {3, 1, 7, 330, "Giường nằm 40 chỗ", "Sao Việt", "4.7", 300000, 280000, "SLEEPER40",
                    new String[]{"07:00", "21:30"}},
            {4, 7, 1, 330, "Giường nằm 40 chỗ", "Sao Việt", "4.7", 300000, 280000, "SLEEPER40",
                    new String[]{"13:00", "22:00"}},
            {5, 2, 5, 420, "Giường nằm 40 chỗ", "Phương Trang", "4.4", 280000, 0, "SLEEPER40",
                    new String[]{"08:00", "13:00", "22:00"}},
            {6, 5, 2, 420, "Giường nằm 40 chỗ", "Phương Trang", "4.4", 280000, 0, "SLEEPER40",
                    new String[]{"07:30", "12:30", "23:00"}},
            {7, 2, 6, 480, "Giường nằm 40 chỗ", "Hạnh Café", "4.2", 320000, 300000, "SLEEPER40",
                    new String[]{"09:00", "20:00"}},
            {8, 6, 2, 480, "Giường nằm 40 chỗ", "Hạnh Café", "4.2", 320000, 300000, "SLEEPER40",
                    new String[]{"08:00", "21:00"}},
            {9, 2, 8, 150, "Limousine 9 chỗ", "Hoa Mai", "4.6", 180000, 160000, "LIMO9",
                    new String[]{"06:30", "09:00", "15:00"}},
            {10, 8, 2, 150, "Limousine 9 chỗ", "Hoa Mai", "4.6", 180000, 160000, "LIMO9",
                    new String[]{"07:30", "11:00", "16:30"}},
            {11, 1, 3, 840, "Giường nằm 40 chỗ", "Sao Việt", "4.3", 450000, 420000, "SLEEPER40",
                    new String[]{"17:00"}},
            {12, 3, 1, 840, "Giường nằm 40 chỗ", "Sao Việt", "4.3", 450000, 420000, "SLEEPER40",
                    new String[]{"16:00"}},
            {13, 1, 4, 180, "Giường nằm 40 chỗ", "Hải Âu", "4.1", 230000, 150000, "SLEEPER40",
                    new String[]{"07:15", "12:00"}},
    };

    /** Coupon: code, name, unit (1 percent, 2 amount), value, max discount, min order, max tickets. */
    private static final Object[][] COUPONS = {
            {"VEXE10", "Giảm 10% tối đa 50.000 đ", 1, 10, 50000, 100000, MAX_SEATS},
            {"GIAM30K", "Giảm 30.000 đ cho đơn từ 200.000 đ", 2, 30000, 30000, 200000, MAX_SEATS},
    };

    private final StandInServer server;
    /** Seats taken, by trip code: coach number|seat code. */
    private final Map<String, Set<String>> taken = new LinkedHashMap<>();
    /** The tickets, oldest first (with "user", the buyer's phone, and "seats", the seats taken). */
    private final List<JSONObject> tickets = new ArrayList<>();
    private int lastCode = 240000;

    private TicketCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        TicketCalls calls = new TicketCalls(server);
        server.api("vexere/get-cities", call -> calls.cities());
        server.api("vexere/search-route", calls::searchRoute);
        server.api("vexere/get-seat-map", calls::seatMap);
        server.api("vexere/canceling-policy", calls::cancelingPolicy);
        server.api("vexere/check-coupon", calls::checkCoupon);
        server.api("vexere/reserve", calls::reserve);
        server.api("vexere/list", calls::list);
        server.api("vexere/history", calls::history);
        server.api("vexere/get-refund", calls::getRefund);
        server.api("vexere/refund", calls::refund);
    }

    private JSONObject cities() throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] city : CITIES) list.put(city(city));
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("cities", list)
                .put("districts", new JSONArray()));
    }

    private synchronized JSONObject searchRoute(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        Date day;
        try {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            format.setLenient(false);
            day = format.parse(call.param("date"));
        } catch (Exception e) {
            return StandInServer.reply(0, "Ngày đi không hợp lệ");
        }
        String date = new SimpleDateFormat("yyyyMMdd").format(day);
        JSONArray trips = new JSONArray();
        for (Object[] route : ROUTES) {
            if (!String.valueOf(route[1]).equals(call.param("from"))
                    || !String.valueOf(route[2]).equals(call.param("to"))) {
                continue;
            }
            for (String time : (String[]) route[10]) {
                String code = tripCode(route, date, time);
                if (departure(code) <= System.currentTimeMillis() / 1000) continue;
                trips.put(trip(route, code, day, time));
            }
        }
        return StandInServer.reply(1, trips.length() == 0 ? "Không có chuyến xe nào trong ngày này" : "")
                .put("data", trips);
    }

    private synchronized JSONObject seatMap(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        String code = call.param("trip_code");
        Object[] route = route(code);
        if (route == null) return StandInServer.reply(0, "Chuyến xe không tồn tại");
        if (departure(code) <= System.currentTimeMillis() / 1000) {
            return StandInServer.reply(0, "Chuyến xe đã khởi hành");
        }
        JSONArray coaches = coaches(route, code);
        int total = 0;
        int available = 0;
        for (int i = 0; i < coaches.length(); i++) {
            JSONArray seats = coaches.getJSONObject(i).getJSONArray("seats");
            for (int j = 0; j < seats.length(); j++) {
                total++;
                if (seats.getJSONObject(j).getBoolean("is_available")) available++;
            }
        }
        int duration = (Integer) route[3];
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("fare", fare(route))
                .put("total_seats", total)
                .put("total_available_seats", available)
                .put("num_coaches", coaches.length())
                .put("pickup_points", stops((Integer) route[1], 0))
                .put("transfer_points", new JSONArray())
                .put("drop_off_points_at_arrive", stops((Integer) route[2], duration))
                .put("transfer_points_at_arrive", new JSONArray())
                .put("coach_seat_template", coaches));
    }

    private JSONObject cancelingPolicy(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        Object[] route = route(call.param("trip_code"));
        if (route == null) return StandInServer.reply(0, "Chuyến xe không tồn tại");
        return StandInServer.reply(1, "").put("data", "<p><b>Chính sách hủy vé của " + route[5] + "</b></p>"
                + "<p>- Hủy trước giờ khởi hành từ 24 giờ trở lên: phí hủy 10% giá vé.</p>"
                + "<p>- Hủy trong vòng 24 giờ trước giờ khởi hành: phí hủy 30% giá vé.</p>"
                + "<p>- Không hủy được vé sau giờ khởi hành.</p>"
                + "<p>Tiền hoàn được trả về ví ngay khi hủy.</p>");
    }

    private synchronized JSONObject checkCoupon(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        String code = call.param("trip_code");
        Object[] route = route(code);
        if (route == null) return StandInServer.reply(0, "Chuyến xe không tồn tại");
        JSONArray seats;
        try {
            seats = new JSONArray(call.param("seats"));
        } catch (Exception e) {
            return StandInServer.reply(0, "Bạn chưa chọn ghế");
        }
        long total = seats.length() * fare(route);
        Object[] coupon = coupon(call.param("code"));
        if (coupon == null) return StandInServer.reply(0, "Mã giảm giá không hợp lệ");
        String refusal = couponRefusal(coupon, seats.length(), total);
        if (refusal != null) return StandInServer.reply(0, refusal);
        return StandInServer.reply(1, "Áp dụng mã giảm giá thành công")
                .put("data", couponData(coupon, discount(coupon, total)));
    }

    private synchronized JSONObject reserve(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        String code = call.param("trip_code");
        Object[] route = route(code);
        if (route == null) return StandInServer.reply(0, "Chuyến xe không tồn tại");
        if (departure(code) <= System.currentTimeMillis() / 1000) {
            return StandInServer.reply(0, "Chuyến xe đã khởi hành");
        }
        Set<String> wanted = new HashSet<>();
        JSONArray seatCodes = new JSONArray();
        for (String key : call.param("seats").split(",")) {
            if (key.trim().isEmpty()) continue;
            String[] parts = key.trim().split("\\|");
            if (parts.length < 2 || !seatExists(route, parts[1], parts[0])) {
                return StandInServer.reply(0, "Ghế " + parts[0] + " không có trên chuyến xe này");
            }
            wanted.add(parts[1] + "|" + parts[0]);
            seatCodes.put(parts[0]);
        }
        if (wanted.isEmpty()) return StandInServer.reply(0, "Bạn chưa chọn ghế");
        if (wanted.size() > MAX_SEATS) return StandInServer.reply(0, "Mỗi lần chỉ đặt được tối đa " + MAX_SEATS + " ghế");
        Set<String> booked = seatsTaken(code);
        for (String seat : wanted) {
            if (booked.contains(seat)) {
                return StandInServer.reply(0, "Ghế " + seat.substring(seat.indexOf('|') + 1)
                        + " đã có người đặt, vui lòng chọn ghế khác");
            }
        }
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        long total = wanted.size() * fare(route);
        long discount = 0;
        if (!call.param("coupon").isEmpty()) {
            Object[] coupon = coupon(call.param("coupon"));
            if (coupon == null) return StandInServer.reply(0, "Mã giảm giá không hợp lệ");
            String refusal = couponRefusal(coupon, wanted.size(), total);
            if (refusal != null) return StandInServer.reply(0, refusal);
            discount = discount(coupon, total);
        }
        long price = total - discount;
        String ticketCode = "VX" + (++lastCode);
        Object[] from = city((Integer) route[1]);
        Object[] to = city((Integer) route[2]);
        JSONObject ticket = new JSONObject()
                .put("code", ticketCode)
                .put("booking_code", "BK" + code.substring(2) + lastCode % 1000)
                .put("trip_code", code)
                .put("price", price)
                .put("pickup_date", departure(code))
                .put("company", route[5])
                .put("from", call.param("from").isEmpty() ? city(from).toString() : call.param("from"))
                .put("to", call.param("to").isEmpty() ? city(to).toString() : call.param("to"))
                .put("pickup", call.param("pickup"))
                .put("arrive_drop_off", call.param("arrive_drop_off"))
                .put("customer_name", call.param("customer_name"))
                .put("customer_phone", call.param("customer_phone"))
                .put("customer_email", call.param("customer_email"))
                .put("seat_codes", seatCodes)
                .put("seats", new JSONArray(wanted))
                .put("coupon", call.param("coupon"))
                .put("discount", discount)
                .put("user", user.phone);
        booked.addAll(wanted);
        tickets.add(ticket);
        String seatsText = seatCodes.join(", ").replace("\"", "");
        JSONObject paid = server.accounts.move(user, -price, new JSONObject()
                .put("trans_type", "BUS_TICKET")
                .put("display_type", "Vé xe khách")
                .put("message", "Vé xe " + route[5] + " " + from[1] + " - " + to[1] + ", ghế " + seatsText
                        + ", mã vé " + ticketCode)
                .put("number", ticketCode)
                .put("display_id", lastCode)
                .put("amount", price)
                .put("price", -price)
                .put("quantity", wanted.size())
                .put("transaction_fee", 0));
        if (paid == null) {
            long need = price - user.balance;
            ticket.put("status", "1");
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("code", ticketCode)
                    .put("booking_code", ticket.optString("booking_code"))
                    .put("deposit", need)
                    .put("message", "Đã giữ ghế " + seatsText + " (mã vé " + ticketCode + "). Số dư ví chưa đủ,"
                            + " vui lòng nạp thêm " + BillCalls.money(need) + " đ để thanh toán vé."));
        }
        ticket.put("status", "2");
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("code", ticketCode)
                .put("booking_code", ticket.optString("booking_code"))
                .put("deposit", 0)
                .put("message", "Đặt vé thành công. Mã vé " + ticketCode + ", ghế " + seatsText + ", "
                        + BillCalls.money(price) + " đ đã được trừ từ ví."));
    }

    private synchronized JSONObject list(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONArray fresh = new JSONArray();
        JSONArray processed = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (int i = tickets.size() - 1; i >= 0; i--) {
            JSONObject ticket = tickets.get(i);
            if (!ticket.optString("user").equals(user.phone) || ticket.optLong("pickup_date") <= now) continue;
            if (ticket.optString("status").equals("1")) fresh.put(ticket);
            if (ticket.optString("status").equals("2")) processed.put(ticket);
        }
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("new", fresh)
                .put("processed", processed));
    }

    private synchronized JSONObject history(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        List<JSONObject> own = new ArrayList<>();
        for (JSONObject ticket : tickets) {
            if (ticket.optString("user").equals(user.phone)) own.add(ticket);
        }
        own.sort((a, b) -> Long.compare(b.optLong("pickup_date"), a.optLong("pickup_date")));
        return StandInServer.reply(1, "").put("data", new JSONArray(own));
    }

    private synchronized JSONObject getRefund(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject ticket = ticket(user, call.param("code"));
        if (ticket == null) return StandInServer.reply(0, "Vé không tồn tại");
        String refusal = refundRefusal(ticket);
        if (refusal != null) return StandInServer.reply(0, refusal);
        long fee = cancelFee(ticket);
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("cancel_fee", fee)
                .put("refund", paid(ticket) - fee));
    }

    private synchronized JSONObject refund(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject ticket = ticket(user, call.param("code"));
        if (ticket == null) return StandInServer.reply(0, "Vé không tồn tại");
        String refusal = refundRefusal(ticket);
        if (refusal != null) return StandInServer.reply(0, refusal);
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        long fee = cancelFee(ticket);
        long back = paid(ticket) - fee;
        JSONArray seats = ticket.getJSONArray("seats");
        for (int i = 0; i < seats.length(); i++) seatsTaken(ticket.optString("trip_code")).remove(seats.getString(i));
        ticket.put("status", "9").put("canceled_reason", call.param("canceled_reason"));
        if (back > 0) {
            server.accounts.move(user, back, new JSONObject()
                    .put("trans_type", "BUS_TICKET_REFUND")
                    .put("display_type", "Hoàn tiền vé xe")
                    .put("message", "Hoàn tiền vé " + ticket.optString("code") + " (phí hủy "
                            + BillCalls.money(fee) + " đ)")
                    .put("number", ticket.optString("code"))
                    .put("display_id", Integer.parseInt(ticket.optString("code").substring(2)))
                    .put("amount", back)
                    .put("price", back)
                    .put("transaction_fee", fee));
        }
        return StandInServer.reply(1, "Đã hủy vé " + ticket.optString("code")).put("data", new JSONObject()
                .put("cancel_fee", fee)
                .put("refund", back));
    }

    private String refundRefusal(JSONObject ticket) {
        String status = ticket.optString("status");
        if (!status.equals("1") && !status.equals("2")) return "Vé đã được hủy";
        if (ticket.optLong("pickup_date") <= System.currentTimeMillis() / 1000) {
            return "Xe đã khởi hành, không thể hủy vé";
        }
        return null;
    }

    /** What was paid for the ticket (nothing for one held unpaid). */
    private static long paid(JSONObject ticket) {
        return ticket.optString("status").equals("2") ? ticket.optLong("price") : 0;
    }

    /** 10% of the price from 24 hours before departure, 30% after that. */
    private static long cancelFee(JSONObject ticket) {
        long left = ticket.optLong("pickup_date") - System.currentTimeMillis() / 1000;
        return paid(ticket) * (left >= 24 * 3600 ? 10 : 30) / 100;
    }

    private JSONObject ticket(Accounts.User user, String code) {
        for (JSONObject ticket : tickets) {
            if (ticket.optString("code").equals(code) && ticket.optString("user").equals(user.phone)) return ticket;
        }
        return null;
    }

    private Set<String> seatsTaken(String tripCode) {
        return taken.computeIfAbsent(tripCode, code -> new HashSet<>());
    }

    /** A trip as TicketTrip reads it: the route with this one departure, and the company. */
    private JSONObject trip(Object[] route, String code, Date day, String time) throws Exception {
        String[] hm = time.split(":");
        return new JSONObject()
                .put("route", new JSONObject()
                        .put("id", route[0])
                        .put("name", city((Integer) route[1])[1] + " - " + city((Integer) route[2])[1])
                        .put("departure_date", new SimpleDateFormat("dd-MM-yyyy").format(day))
                        .put("duration", route[3])
                        .put("vehicle_type", route[4])
                        .put("departure_times", new JSONArray().put(new JSONObject()
                                .put("trip_code", code)
                                .put("hour", Integer.parseInt(hm[0]))
                                .put("minute", Integer.parseInt(hm[1]))))
                        .put("fare", new JSONObject().put("original", route[7]).put("discount", route[8]))
                        .put("from", city(city((Integer) route[1])))
                        .put("to", city(city((Integer) route[2]))))
                .put("company", new JSONObject()
                        .put("name", route[5])
                        .put("ratings", new JSONObject().put("overall", route[6])));
    }

    /** The coaches of the trip with their seats, those booked not available. */
    private JSONArray coaches(Object[] route, String code) throws Exception {
        Set<String> booked = seatsTaken(code);
        long fare = fare(route);
        JSONArray coaches = new JSONArray();
        for (Object[] coach : layout((String) route[9])) {
            JSONArray seats = new JSONArray();
            int number = 0;
            for (int[] place : (int[][]) coach[4]) {
                String seatCode = seatCode(coach, place, ++number);
                seats.put(new JSONObject()
                        .put("seat_type", coach[5])
                        .put("seat_number", number)
                        .put("seat_code", seatCode)
                        .put("row_num", place[0])
                        .put("col_num", place[1])
                        .put("row_span", 1)
                        .put("col_span", 1)
                        .put("seat_group", coach[1])
                        .put("is_available", !booked.contains(coach[0] + "|" + seatCode))
                        .put("fare", fare));
            }
            coaches.put(new JSONObject()
                    .put("coach_num", coach[0])
                    .put("coach_name", coach[1])
                    .put("num_rows", coach[2])
                    .put("num_cols", coach[3])
                    .put("seats", seats));
        }
        return coaches;
    }

    private boolean seatExists(Object[] route, String coachNum, String seatCode) {
        for (Object[] coach : layout((String) route[9])) {
            if (!String.valueOf(coach[0]).equals(coachNum)) continue;
            int number = 0;
            for (int[] place : (int[][]) coach[4]) {
                if (seatCode(coach, place, ++number).equals(seatCode)) return true;
            }
        }
        return false;
    }

    /** A seat's code: the coach's letter and its number (A01, B12), or row letter and place (B2). */
    private static String seatCode(Object[] coach, int[] place, int number) {
        if (coach[6] != null) return coach[6] + String.format("%02d", number);
        return String.valueOf((char) ('A' + place[0] - 1)) + place[2];
    }

    /** Coach: number, name, rows, columns, places {row, column, place in row}, seat type, letter. */
    private static List<Object[]> layout(String kind) {
        List<Object[]> coaches = new ArrayList<>();
        if (kind.equals("LIMO9")) {
            coaches.add(new Object[]{1, "Xe", 4, 3, new int[][]{
                    {1, 3, 1}, {2, 1, 1}, {2, 2, 2}, {2, 3, 3}, {3, 1, 1}, {3, 2, 2}, {3, 3, 3}, {4, 1, 1}, {4, 3, 2}},
                    1, null});
        } else {
            for (int floor = 1; floor <= 2; floor++) {
                List<int[]> places = new ArrayList<>();
                for (int row = 1; row <= 7; row++) {
                    for (int col = 1; col <= 3; col++) {
                        if (row == 7 && col == 2) continue;
                        places.add(new int[]{row, col, col});
                    }
                }
                coaches.add(new Object[]{floor, floor == 1 ? "Tầng dưới" : "Tầng trên", 7, 3,
                        places.toArray(new int[0][]), 2, floor == 1 ? "A" : "B"});
            }
        }
        return coaches;
    }

    private static JSONArray stops(int cityId, int offset) throws Exception {
        JSONArray list = new JSONArray();
        int extra = 0;
        for (Object[] stop : STOPS) {
            if ((Integer) stop[0] != cityId) continue;
            list.put(new JSONObject()
                    .put("id", stop[1])
                    .put("name", stop[2])
                    .put("address", stop[3])
                    .put("time", offset + extra));
            extra += 20;
        }
        return list;
    }

    private static String couponRefusal(Object[] coupon, int seats, long total) {
        if (seats > (Integer) coupon[6]) return "Mã giảm giá chỉ áp dụng cho tối đa " + coupon[6] + " vé";
        if (total < (Integer) coupon[5]) {
            return "Mã giảm giá áp dụng cho đơn từ " + BillCalls.money((Integer) coupon[5]) + " đ";
        }
        return null;
    }

    private static long discount(Object[] coupon, long total) {
        long value = (Integer) coupon[2] == 1 ? total * (Integer) coupon[3] / 100 : (Integer) coupon[3];
        return Math.min(value, (Integer) coupon[4]);
    }

    private static JSONObject couponData(Object[] coupon, long discount) throws Exception {
        return new JSONObject()
                .put("name", coupon[1])
                .put("type", coupon[2])
                .put("code", coupon[0])
                .put("unit", coupon[2])
                .put("unit_description", (Integer) coupon[2] == 1 ? "%" : "đ")
                .put("value", coupon[3])
                .put("max_discount_value", coupon[4])
                .put("min_apply_value", coupon[5])
                .put("max_ticket_number", coupon[6])
                .put("discount", discount);
    }

    private static Object[] coupon(String code) {
        for (Object[] coupon : COUPONS) {
            if (((String) coupon[0]).equalsIgnoreCase(code.trim())) return coupon;
        }
        return null;
    }

    private static long fare(Object[] route) {
        return (Integer) route[8] > 0 ? (Integer) route[8] : (Integer) route[7];
    }

    private static String tripCode(Object[] route, String date, String time) {
        return String.format("VX%02d%s%s", (Integer) route[0], date, time.replace(":", ""));
    }

    /** The route of a trip code that names one of its departure times, or null. */
    private static Object[] route(String code) {
        if (code.length() != 16 || !code.startsWith("VX")) return null;
        for (Object[] route : ROUTES) {
            if (!code.startsWith(String.format("VX%02d", (Integer) route[0]))) continue;
            for (String time : (String[]) route[10]) {
                if (code.endsWith(time.replace(":", ""))) return route;
            }
        }
        return null;
    }

    /** A trip's departure, in seconds. */
    private static long departure(String code) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(code.substring(4)));
            return calendar.getTimeInMillis() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static Object[] city(int id) {
        for (Object[] city : CITIES) {
            if ((Integer) city[0] == id) return city;
        }
        return null;
    }

    private static JSONObject city(Object[] city) throws Exception {
        return new JSONObject().put("id", city[0]).put("name", city[1]).put("code", city[2]);
    }
}
