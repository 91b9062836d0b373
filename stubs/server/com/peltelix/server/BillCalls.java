/*
 * Part of the back end's stand-in (see StandInServer): bill payment from the wallet
 * (PeltelixApi's bill calls, BillServiceFragment, BillSubServiceFragment, BillRemindFragment).
 * - bill-paying-service/get-all: the bill services with their sub-services (a small table).
 * - bill-paying-service/get-service?service_code=: one service, with the customer codes that the
 *   signed-in user paid before ("history").
 * - bill-paying-service/query?service_code&customer_code&sub_service_id: the bill that the
 *   customer owes (the customers' bills are a small table; a paid bill is owed no more); for TV
 *   (TTTH) the packages to pay for.
 * - bill-paying-service/pay?service_code&customer_code&sub_service_id&amount&password&remind&key:
 *   pays the bill from the wallet. When the balance is short nothing is paid: the bill waits as a
 *   reminder, with the amount still needed (require_deposit).
 * - The waiting bill reminders (their total, the balance and what is still needed) and paying or
 *   dropping them with the password: topup/deposit-topup-list and topup/confirm-scheduler (see
 *   TopupCalls) merge them with the waiting top-up orders through TopupOrders.alsoWaiting; the
 *   home screen reminds of them (homeRemind, sent with HomeCalls' home).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class BillCalls {

    /** Service: id, code, name, description, then its sub-services {id, name, input label}. */
    private static final Object[][] SERVICES = {
            {1, "TTDIEN", "Thanh toán tiền điện", "Hóa đơn tiền điện hàng tháng", new Object[][]{
                    {11, "EVN Hà Nội", "Mã khách hàng (VD: PD01000123456)"},
                    {12, "EVN TP. Hồ Chí Minh", "Mã khách hàng (VD: PE05000111222)"},
                    {13, "EVN Miền Trung", "Mã khách hàng (VD: PC03000777888)"}}},
            {2, "TTNUOC", "Thanh toán tiền nước", "Hóa đơn tiền nước hàng tháng", new Object[][]{
                    {21, "Nước sạch Hà Nội", "Mã khách hàng (VD: HN2201234)"},
                    {22, "Cấp nước Sài Gòn", "Mã khách hàng (VD: SG0456789)"}}},
            {3, "TTINTERNET", "Thanh toán cước Internet", "Cước Internet cáp quang", new Object[][]{
                    {31, "FPT Telecom", "Mã hợp đồng (VD: SGH012345)"},
                    {32, "VNPT", "Mã thanh toán (VD: HNI098765)"},
                    {33, "Viettel", "Tài khoản (VD: t008_ftth_an)"}}},
            {4, "TTTH", "Truyền hình trả trước", "Gia hạn gói truyền hình", new Object[][]{
                    {41, "K+", "Số thẻ (VD: KP12345678)"},
                    {42, "VTVcab", "Mã khách hàng (VD: VTVCAB001234)"}}},
    };

    /** Customer: service code, sub-service id, customer code, name, address, amount owed. */
    private static final Object[][] CUSTOMERS = {
            {"TTDIEN", 11, "PD01000123456", "NGUYỄN VĂN AN", "12 Láng Hạ, Đống Đa, Hà Nội", 356000},
            {"TTDIEN", 11, "PD01000654321", "TRẦN THỊ BÌNH", "45 Kim Mã, Ba Đình, Hà Nội", 512500},
            {"TTDIEN", 12, "PE05000111222", "LÊ VĂN CƯỜNG", "88 Nguyễn Trãi, Quận 5, TP. Hồ Chí Minh", 248000},
            {"TTDIEN", 13, "PC03000777888", "PHẠM THU DUNG", "9 Bạch Đằng, Hải Châu, Đà Nẵng", 189000},
            {"TTNUOC", 21, "HN2201234", "NGUYỄN VĂN AN", "12 Láng Hạ, Đống Đa, Hà Nội", 96000},
            {"TTNUOC", 22, "SG0456789", "HOÀNG MINH", "21 Lê Lợi, Quận 1, TP. Hồ Chí Minh", 134000},
            {"TTINTERNET", 31, "SGH012345", "ĐỖ QUANG HUY", "7 Võ Văn Tần, Quận 3, TP. Hồ Chí Minh", 220000},
            {"TTINTERNET", 32, "HNI098765", "VŨ THỊ HOA", "3 Trần Phú, Hà Đông, Hà Nội", 165000},
            {"TTINTERNET", 33, "t008_ftth_an", "NGUYỄN VĂN AN", "12 Láng Hạ, Đống Đa, Hà Nội", 250000},
            {"TTTH", 41, "KP12345678", "VŨ THỊ HOA", "3 Trần Phú, Hà Đông, Hà Nội", 0},
            {"TTTH", 42, "VTVCAB001234", "BÙI VĂN KHÁNH", "15 Lạch Tray, Ngô Quyền, Hải Phòng", 0},
    };

    /** TV package: sub-service id, key, name, price. */
    private static final Object[][] TV_PACKAGES = {
            {41, "KPLUS_1M", "Gói Premium 1 tháng", 175000},
            {41, "KPLUS_3M", "Gói Premium 3 tháng", 500000},
            {41, "KPLUS_6M", "Gói Premium 6 tháng", 960000},
            {42, "VTVCAB_1M", "Gói Cơ bản 1 tháng", 110000},
            {42, "VTVCAB_6M", "Gói Cơ bản 6 tháng", 600000},
    };

    private final StandInServer server;
    /** Bills paid, by service|sub-service|customer code. */
    private final Map<String, Long> paid = new LinkedHashMap<>();
    /** Customer codes each user paid for (get-service's history), by phone. */
    private final Map<String, List<JSONObject>> histories = new LinkedHashMap<>();
    /** Bills waiting for money (reminders), by phone. */
    private final Map<String, List<JSONObject>> reminders = new LinkedHashMap<>();
    private int lastId;
    /** Reminder ids, apart from those of the top-up orders listed with them. */
    private int lastReminderId = 900000;
    private int lastPaymentId = 10000;

    private BillCalls(StandInServer server) {
        this.server = server;
    }

    /** The bill calls' state of the given server. */
    static BillCalls of(StandInServer server) {
        return server.part(BillCalls.class, () -> new BillCalls(server));
    }

    static void register(StandInServer server) {
        BillCalls calls = of(server);
        server.api("bill-paying-service/get-all", call -> calls.getAll());
        server.api("bill-paying-service/get-service", calls::getService);
        server.api("bill-paying-service/query", calls::query);
        server.api("bill-paying-service/pay", calls::pay);
        TopupOrders.of(server).alsoWaiting(calls::reminderList, calls::confirmReminders);
    }

    private JSONObject getAll() throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] service : SERVICES) list.put(service(service).put("icon", server.url() + "/images/home/bill-" + service[1] + ".png"));
        return StandInServer.reply(1, "").put("data", list);
    }

    private synchronized JSONObject getService(StandInServer.Call call) throws Exception {
        Object[] service = serviceByCode(call.param("service_code"));
        if (service == null) return StandInServer.reply(0, "Dịch vụ không tồn tại");
        JSONObject data = service(service);
        // The list of codes paid before needs a user; without one the service alone is sent.
        Accounts.User user = server.accounts.byToken(call.token);
        if (user != null) {
            JSONArray history = new JSONArray();
            for (JSONObject item : list(histories, user)) {
                if (item.optString("service_code").equals(service[1])) history.put(item);
            }
            if (history.length() > 0) data.put("history", history);
        }
        return StandInServer.reply(1, "").put("data", data);
    }

    private synchronized JSONObject query(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        String code = call.param("service_code");
        Object[] customer = customer(code, (int) call.number("sub_service_id"), call.param("customer_code"));
        JSONObject response = new JSONObject();
        if (customer == null) {
            response.put("status", 0).put("msg", "Không tìm thấy thông tin khách hàng với mã "
                    + call.param("customer_code").trim());
        } else if (code.equals("TTTH")) {
            JSONArray options = new JSONArray();
            for (Object[] pack : TV_PACKAGES) {
                if ((Integer) pack[0] != (Integer) customer[1]) continue;
                options.put(new JSONObject().put("key", pack[1])
                        .put("html", "<b>" + pack[2] + "</b><br/>" + money((Integer) pack[3]) + " đ")
                        .put("price", pack[3]));
            }
            response.put("status", 1).put("amount", 0).put("cust_name", customer[3])
                    .put("msg", "Khách hàng: <b>" + customer[3] + "</b><br/>Địa chỉ: " + customer[4]
                            + "<br/>Chọn gói cần gia hạn")
                    .put("options", options);
        } else {
            long owed = owed(customer);
            response.put("status", 1).put("amount", owed).put("cust_name", customer[3])
                    .put("msg", owed > 0
                            ? "Khách hàng " + customer[3] + " (" + customer[4] + ") cần thanh toán "
                            + money(owed) + " đ"
                            : "Khách hàng " + customer[3] + " không còn nợ cước");
        }
        return StandInServer.reply(1, "").put("response", response);
    }

    private synchronized JSONObject pay(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        String code = call.param("service_code");
        Object[] customer = customer(code, (int) call.number("sub_service_id"), call.param("customer_code"));
        if (customer == null) return StandInServer.reply(0, "Không tìm thấy thông tin hóa đơn");
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        long amount;
        String item;
        if (code.equals("TTTH")) {
            Object[] pack = null;
            for (Object[] row : TV_PACKAGES) {
                if ((Integer) row[0] == (Integer) customer[1] && row[1].equals(call.param("key"))) pack = row;
            }
            if (pack == null) return StandInServer.reply(0, "Gói truyền hình không tồn tại");
            amount = (Integer) pack[3];
            item = (String) pack[2];
        } else {
            amount = owed(customer);
            if (amount <= 0) return StandInServer.reply(0, "Hóa đơn đã được thanh toán");
            item = "";
        }
        if (call.number("amount") != amount) {
            return StandInServer.reply(0, "Số tiền thanh toán không khớp với hóa đơn");
        }
        if (!settle(user, customer, amount, item, call.number("remind") == 1)) {
            reminder(user, customer, amount, item, call.param("key"));
            long need = amount - user.balance;
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("require_deposit", need)
                    .put("message", "Số dư ví không đủ. Vui lòng nạp thêm " + money(need)
                            + " đ; hóa đơn được giữ trong danh sách chờ thanh toán."));
        }
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("require_deposit", 0)
                .put("message", "Thanh toán thành công " + money(amount) + " đ cho khách hàng "
                        + customer[3] + " (" + customer[2] + ")."));
    }

    private synchronized JSONObject reminderList(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONArray rows = new JSONArray();
        long total = 0;
        for (JSONObject reminder : list(reminders, user)) {
            rows.put(reminder);
            total += reminder.optLong("price");
        }
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("balance", user.balance)
                .put("total", total)
                .put("require_deposit", Math.max(0, total - user.balance))
                .put("message", "Bạn không có hóa đơn nào cần thanh toán")
                .put("list", rows));
    }

    private synchronized JSONObject confirmReminders(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        JSONArray choices;
        try {
            choices = new JSONArray(call.param("data"));
        } catch (Exception e) {
            return StandInServer.reply(0, "Không có hóa đơn nào được chọn");
        }
        List<JSONObject> waiting = list(reminders, user);
        List<JSONObject> toPay = new ArrayList<>();
        List<JSONObject> toDrop = new ArrayList<>();
        long total = 0;
        for (int i = 0; i < choices.length(); i++) {
            JSONObject choice = choices.getJSONObject(i);
            for (JSONObject reminder : waiting) {
                if (reminder.optLong("id") != choice.optLong("id")) continue;
                if (choice.optInt("status") == 9) {
                    toDrop.add(reminder);
                } else {
                    toPay.add(reminder);
                    total += reminder.optLong("price");
                }
            }
        }
        if (toPay.isEmpty() && toDrop.isEmpty()) {
            return StandInServer.reply(1, "").put("data", new JSONObject().put("require_deposit", 0));
        }
        if (user.balance < total) {
            long need = total - user.balance;
            return StandInServer.reply(1, "Số dư ví không đủ. Vui lòng nạp thêm " + money(need) + " đ")
                    .put("data", new JSONObject().put("require_deposit", need));
        }
        waiting.removeAll(toDrop);
        for (JSONObject reminder : toPay) {
            waiting.remove(reminder);
            Object[] customer = customer(reminder.optString("type"), reminder.optInt("sub_service_id"),
                    reminder.optString("number"));
            // A bill paid meanwhile by other means is only taken off the list.
            if (customer == null || (!customer[0].equals("TTTH") && owed(customer) <= 0)) continue;
            settle(user, customer, reminder.optLong("price"), reminder.optString("package_name"), false);
        }
        return StandInServer.reply(1, toPay.isEmpty() ? "Đã bỏ nhắc hóa đơn" : "Thanh toán thành công")
                .put("data", new JSONObject().put("require_deposit", 0));
    }

    /**
     * Pays the bill from the wallet, marks it paid and adds the code to the user's history; false,
     * changing nothing, when the balance does not cover it.
     */
    private boolean settle(Accounts.User user, Object[] customer, long amount, String item, boolean remind)
            throws Exception {
        Object[] service = serviceByCode((String) customer[0]);
        int paymentId = ++lastPaymentId;
        JSONObject moved = server.accounts.move(user, -amount, new JSONObject()
                .put("trans_type", "BILL_PAYMENT")
                .put("display_type", service[2])
                .put("display_id", paymentId)
                .put("message", service[2] + " - KH " + customer[2] + " (" + customer[3] + ")"
                        + (item.isEmpty() ? "" : " - " + item))
                .put("number", customer[2])
                .put("amount", amount)
                .put("price", -amount)
                .put("transaction_fee", 0));
        if (moved == null) return false;
        if (!customer[0].equals("TTTH")) paid.put(key(customer), amount);
        List<JSONObject> history = list(histories, user);
        for (JSONObject entry : history) {
            if (entry.optString("customer_code").equals(customer[2])
                    && entry.optInt("sub_service_id") == (Integer) customer[1]) {
                entry.put("remind", remind ? 1 : 0);
                return true;
            }
        }
        history.add(new JSONObject()
                .put("id", ++lastId)
                .put("sub_service_id", customer[1])
                .put("customer_code", customer[2])
                .put("customer_info", customer[3] + " - " + customer[4])
                .put("service_code", customer[0])
                .put("remind", remind ? 1 : 0));
        return true;
    }

    /**
     * The home screen's reminder of the user's bills waiting for money (home's "remind"), named by
     * the newest of them, or null when none waits.
     */
    synchronized JSONObject homeRemind(Accounts.User user) throws Exception {
        List<JSONObject> waiting = list(reminders, user);
        if (waiting.isEmpty()) return null;
        long total = 0;
        for (JSONObject reminder : waiting) total += reminder.optLong("price");
        JSONObject newest = waiting.get(waiting.size() - 1);
        return new JSONObject()
                .put("id", "bill-" + newest.optLong("id"))
                .put("title", "Hóa đơn chờ thanh toán")
                .put("content", waiting.size() + " hóa đơn chờ nạp tiền vào ví: " + newest.optString("title"))
                .put("highlight", money(total) + " đ")
                .put("button", "THANH TOÁN")
                .put("link", "peltelix://com.peltelix.bill.remind")
                .put("background", server.url() + "/images/home/remind.png");
    }

    /** Keeps the bill waiting for money (once per bill and package). */
    private void reminder(Accounts.User user, Object[] customer, long amount, String item, String key)
            throws Exception {
        Object[] service = serviceByCode((String) customer[0]);
        List<JSONObject> waiting = list(reminders, user);
        for (JSONObject reminder : waiting) {
            if (reminder.optString("number").equals(customer[2])
                    && reminder.optInt("sub_service_id") == (Integer) customer[1]
                    && reminder.optString("package").equals(key)) {
                return;
            }
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject reminder = new JSONObject()
                .put("id", ++lastReminderId)
                .put("type", customer[0])
                .put("group_type", service[2])
                .put("sub_service_id", customer[1])
                .put("number", customer[2])
                .put("package", key)
                .put("package_name", item)
                .put("price", amount)
                .put("value", amount)
                .put("message", service[2] + " - KH " + customer[2] + " (" + customer[3] + ")")
                .put("title", service[2] + " - " + customer[2])
                .put("desc", customer[3] + (item.isEmpty() ? "" : " - " + item))
                .put("time", now)
                .put("create_date", now)
                .put("status", 0);
        waiting.add(reminder);
    }

    private long owed(Object[] customer) {
        return paid.containsKey(key(customer)) ? 0 : (Integer) customer[5];
    }

    private static String key(Object[] customer) {
        return customer[0] + "|" + customer[1] + "|" + customer[2];
    }

    private static List<JSONObject> list(Map<String, List<JSONObject>> lists, Accounts.User user) {
        return lists.computeIfAbsent(user.phone, phone -> new ArrayList<>());
    }

    private static JSONObject service(Object[] service) throws Exception {
        JSONArray subs = new JSONArray();
        for (Object[] sub : (Object[][]) service[4]) {
            subs.put(new JSONObject()
                    .put("id", sub[0])
                    .put("service_id", service[0])
                    .put("status", 1)
                    .put("name", sub[1])
                    .put("description", sub[1])
                    .put("icon", "")
                    .put("input_label", sub[2])
                    .put("guide", "<p>Nhập " + ((String) sub[2]).toLowerCase(new Locale("vi"))
                            + " in trên hóa đơn hoặc hợp đồng của " + sub[1] + ", bấm <b>Tra cứu</b>"
                            + " rồi xác nhận thanh toán bằng mật khẩu ví.</p>"));
        }
        return new JSONObject()
                .put("id", service[0])
                .put("status", 1)
                .put("type", 1)
                .put("name", service[2])
                .put("service_code", service[1])
                .put("description", service[3])
                .put("icon", "")
                .put("sub_service", subs);
    }

    private static Object[] serviceByCode(String code) {
        for (Object[] service : SERVICES) {
            if (service[1].equals(code)) return service;
        }
        return null;
    }

    private static Object[] customer(String serviceCode, int subServiceId, String customerCode) {
        for (Object[] customer : CUSTOMERS) {
            if (customer[0].equals(serviceCode) && (Integer) customer[1] == subServiceId
                    && ((String) customer[2]).equalsIgnoreCase(customerCode.trim())) {
                return customer;
            }
        }
        return null;
    }

    /** An amount as the app writes it, e.g. 356.000. */
    static String money(long amount) {
        return String.format(Locale.GERMANY, "%,d", amount);
    }
}
