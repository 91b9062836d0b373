/*
 * Part of the back end's stand-in (see StandInServer): the card exchange (card-exchange/*):
 * get-config (carriers, their service number and USSD, denominations and discounts), buy-card (a
 * phone card paid with SIM airtime: the order waits for the airtime, then the card is issued),
 * detail, history, and sell-card (a phone card sold for wallet money).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CardExchangeCalls {

    /**
     * Carriers whose SIM airtime is taken: code, name, service number (that receives the airtime),
     * USSD of a prepaid and of a postpaid SIM ({number} and {amount} are filled per order).
     */
    static final String[][] TELCOS = {
            {"VTT", "Viettel", "0986000111", "*136*{number}*{amount}#", "*098*{number}*{amount}#"},
            {"VMS", "Mobifone", "0906000111", "*111*{number}*{amount}#", "*112*{number}*{amount}#"},
            {"VNP", "Vinaphone", "0916000111", "*845*{number}*{amount}#", "*846*{number}*{amount}#"},
    };

    /** Denominations: value, discount when bought with airtime (%), discount when sold (%). */
    static final int[][] VALUES = {
            {10000, 0, 20}, {20000, 0, 20}, {50000, 2, 18}, {100000, 3, 17}, {200000, 4, 16}, {500000, 5, 15},
    };

    static final int WAITING = 0, DONE = 1;

    /** A phone card the carriers have printed. */
    public static class Card {
        public String telco, serial, code;
        public int value;
        public boolean used;
    }

    /** One exchange: a card bought with airtime ("coin_card") or a card sold ("sell_card"). */
    public static class Exchange {
        public int id, userId, value, status, simSlot;
        public long amount, time;
        public String type, telco, sim, simType, ussd, message;
        public Card card;
    }

    private final StandInServer server;
    private final List<Exchange> exchanges = new ArrayList<>();
    private final Map<String, Card> cards = new LinkedHashMap<>();
    private final Random random = new Random();

    private CardExchangeCalls(StandInServer server) {
        this.server = server;
    }

    public static CardExchangeCalls of(StandInServer server) {
        return server.part(CardExchangeCalls.class, () -> new CardExchangeCalls(server));
    }

    static void register(StandInServer server) {
        CardExchangeCalls calls = of(server);
        server.api("card-exchange/get-config", calls::config);
        server.api("card-exchange/buy-card", calls::buyCard);
        server.api("card-exchange/detail", calls::detail);
        server.api("card-exchange/history", calls::history);
        server.api("card-exchange/sell-card", calls::sellCard);
    }

    private static String[] telco(String code) {
        for (String[] t : TELCOS) if (t[0].equals(code)) return t;
        return null;
    }

    private static int[] denomination(long value) {
        for (int[] v : VALUES) if (v[0] == value) return v;
        return null;
    }

    synchronized JSONObject config(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        JSONArray telcos = new JSONArray();
        for (String[] t : TELCOS) {
            JSONArray values = new JSONArray();
            for (int[] v : VALUES) {
                values.put(new JSONObject().put("value", v[0]).put("discount", v[1]).put("input_discount", v[2]));
            }
            telcos.put(new JSONObject().put("code", t[0]).put("name", t[1]).put("img", "")
                    .put("service_number", t[2]).put("ussd_prepaid", t[3]).put("ussd_postpaid", t[4])
                    .put("value", values));
        }
        return StandInServer.reply(1, "").put("data", new JSONObject().put("telcos", telcos));
    }

    synchronized JSONObject buyCard(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        if (!Accounts.walletPasswordOk(user, call.param("password"))) return Accounts.wrongWalletPassword("ví");
        String[] t = telco(call.param("telco"));
        if (t == null) return StandInServer.reply(0, "Nhà mạng chưa được hỗ trợ");
        int[] v = denomination(call.number("value"));
        if (v == null) return StandInServer.reply(0, "Mệnh giá không hợp lệ");
        boolean prepaid = call.number("type") == 1;
        Exchange e = new Exchange();
        e.id = exchanges.size() + 1;
        e.userId = user.id;
        e.type = "coin_card";
        e.telco = t[0];
        e.value = v[0];
        e.amount = (long) v[0] * (100 - v[1]) / 100;
        e.sim = call.param("sim");
        e.simSlot = (int) call.number("sim_slot");
        e.simType = prepaid ? "prepaid" : "postpaid";
        e.ussd = (prepaid ? t[3] : t[4]).replace("{number}", t[2]).replace("{amount}", String.valueOf(e.amount));
        e.status = WAITING;
        e.time = System.currentTimeMillis() / 1000;
        e.message = "Đơn #" + e.id + ": thẻ " + t[1] + " mệnh giá " + v[0] + " đ. Xác nhận chuyển " + e.amount
                + " đ từ tài khoản " + e.sim + " tới số " + t[2] + "; thẻ được gửi ngay khi nhận đủ tiền.";
        exchanges.add(e);
        return StandInServer.reply(1, e.message).put("data", json(e));
    }

    /**
     * The carrier reports that the airtime of the order has arrived at the service number (the
     * test or run says so, as the carrier would): the card is issued. Returns the exchange, or
     * null when no order waits under that id.
     */
    public synchronized Exchange airtimeArrived(int id) {
        for (Exchange e : exchanges) {
            if (e.id == id && "coin_card".equals(e.type) && e.status == WAITING) {
                e.card = issueCard(e.telco, e.value);
                e.status = DONE;
                e.message = "Đã nhận " + e.amount + " đ. Thẻ " + e.telco + " " + e.value + " đ: mã thẻ "
                        + e.card.code + ", số seri " + e.card.serial;
                return e;
            }
        }
        return null;
    }

    /** A new card printed by the carrier (cards a test or run may sell). */
    public synchronized Card issueCard(String telco, int value) {
        Card card = new Card();
        card.telco = telco;
        card.value = value;
        do {
            card.code = digits(13);
        } while (cards.containsKey(card.code));
        card.serial = digits(11);
        cards.put(card.code, card);
        return card;
    }

    private String digits(int count) {
        StringBuilder s = new StringBuilder();
        s.append(1 + random.nextInt(9));
        while (s.length() < count) s.append(random.nextInt(10));
        return s.toString();
    }

    public synchronized List<Exchange> exchanges() {
        return new ArrayList<>(exchanges);
    }

    static JSONObject json(Exchange e) throws Exception {
        JSONObject o = new JSONObject().put("id", e.id).put("type", e.type).put("telco", e.telco)
                .put("value", e.value).put("amount", e.amount).put("status", e.status)
                .put("message", e.message).put("time", e.time);
        if ("coin_card".equals(e.type)) {
            o.put("sim", e.sim).put("sim_slot", e.simSlot).put("sim_type", e.simType).put("ussd", e.ussd);
        }
        if (e.card != null) o.put("serial", e.card.serial).put("code", e.card.code);
        return o;
    }

    private Exchange find(Accounts.User user, long id) {
        for (Exchange e : exchanges) if (e.id == id && e.userId == user.id) return e;
        return null;
    }

    synchronized JSONObject detail(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        Exchange e = find(user, call.number("id"));
        if (e == null) return StandInServer.reply(0, "Không tìm thấy giao dịch");
        return StandInServer.reply(1, "").put("data", json(e));
    }

    /** The user's exchanges of the type, newest first, 20 a page (page 1 first). */
    synchronized JSONObject history(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        String type = call.param("type");
        long page = Math.max(1, call.number("page"));
        JSONArray items = new JSONArray();
        int skipped = 0;
        for (int i = exchanges.size() - 1; i >= 0 && items.length() < 20; i--) {
            Exchange e = exchanges.get(i);
            if (e.userId != user.id || (!type.isEmpty() && !type.equals(e.type))) continue;
            if (skipped++ < (page - 1) * 20) continue;
            items.put(json(e));
        }
        return StandInServer.reply(1, "").put("data", new JSONObject().put("items", items).put("page", page));
    }

    synchronized JSONObject sellCard(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        Card card = cards.get(call.param("code").trim());
        if (card == null || !card.serial.equals(call.param("serial").trim())
                || !card.telco.equals(call.param("telco"))) {
            return StandInServer.reply(0, "Mã thẻ hoặc số seri không đúng");
        }
        if (card.used) return StandInServer.reply(0, "Thẻ đã được sử dụng");
        if (card.value != call.number("value")) return StandInServer.reply(0, "Sai mệnh giá thẻ");
        int[] v = denomination(card.value);
        long credit = (long) card.value * (100 - (v == null ? 0 : v[2])) / 100;
        Exchange e = new Exchange();
        e.id = exchanges.size() + 1;
        e.userId = user.id;
        e.type = "sell_card";
        e.telco = card.telco;
        e.value = card.value;
        e.amount = credit;
        e.card = card;
        e.status = DONE;
        e.time = System.currentTimeMillis() / 1000;
        e.message = "Đổi thẻ " + card.telco + " " + card.value + " đ thành " + credit + " đ vào ví";
        JSONObject moved = server.accounts.move(user, credit, new JSONObject()
                .put("trans_type", "SELL_CARD").put("display_type", "Đổi thẻ cào")
                .put("display_id", e.id).put("message", e.message).put("telco", card.telco)
                .put("value", credit).put("price", card.value).put("quantity", 1));
        if (moved == null) return StandInServer.reply(0, "Không thể cộng tiền vào ví");
        card.used = true;
        exchanges.add(e);
        return StandInServer.reply(1, e.message).put("data", json(e).put("balance", user.balance));
    }
}
