/*
 * Part of the back end's stand-in (see StandInServer): the state behind the top-up, card, wallet
 * and transfer calls (TopupCalls, BuyCardCalls, BalanceCalls, CtvCalls): the orders (phone
 * top-ups and scratch-card purchases) with their cards, the wallet deposits, the transfers between
 * users, the referral codes entered and the e-mails the back end would send. An order that the
 * balance does not cover waits, unpaid, for a deposit; a deposit that completes pays the waiting
 * orders, oldest first. Scheduled top-ups are carried out by runSchedule (the back end's job).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TopupOrders {

    // Order types and statuses as the app names them (card.TopupOrder).
    static final String NAP_NHANH = "NAP_NHANH";
    static final String NAP_CHAM = "NAP_CHAM";
    static final String NAP_VAO_KM = "NAP_VAO_KM";
    static final String NAP_CHAM_TRASAU = "NAP_CHAM_TRASAU";
    static final String TOPUP_CARD = "TOPUP_CARD";

    /** Waiting: for a deposit when unpaid, else for its scheduled time. */
    static final int WAITING = 0;
    /** Being carried out (a postpaid top-up done in parts). */
    static final int PROCESSING = 1;
    static final int DONE = 2;
    /** Cancelled by the user. */
    static final int CANCELLED = 9;

    /** The state of the given server. */
    public static TopupOrders of(StandInServer server) {
        return server.part(TopupOrders.class, () -> new TopupOrders(server.accounts));
    }

    public static class Card {
        public int id;
        public Order order;
        public String code;
        public String serial;
        public long expiredDate;
        public int isRead;
        public boolean deleted;

        JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("scheduler_id", order.id)
                    .put("provider", order.cardProvider).put("card_code", code).put("card_serial", serial)
                    .put("expired_date", expiredDate).put("is_read", isRead);
        }
    }

    public static class Order {
        public int id;
        public Accounts.User user;
        public String type;
        /** Face value (of one card for a card purchase). */
        public long value;
        /** What the user pays, for all cards of a purchase. */
        public long price;
        public String number = "";
        /** Carrier code (VTT ...) of a top-up, provider code of a card purchase. */
        public String telco;
        public String telcoName;
        /** The network name of a card's top-up codes (see HomeCalls' formats). */
        String cardProvider;
        public int prepaid;
        public int repeat;
        public int quantity = 1;
        public String email = "";
        public int status = WAITING;
        public boolean paid;
        public long createDate;
        /** Latest time (seconds) of a scheduled top-up, 0 for none. */
        public long time;
        /** When it was carried out (seconds). */
        public long topupTime;
        /** Of a postpaid top-up: what has reached the number so far, and its parts. */
        public long actualValue;
        public final JSONArray parts = new JSONArray();
        /** The wallet transaction that paid it. */
        public int transId;
        public final List<Card> cards = new ArrayList<>();

        boolean isCard() {
            return TOPUP_CARD.equals(type);
        }

        String message() {
            if (status == CANCELLED) return paid ? "Đã hủy, tiền đã hoàn vào ví" : "Đã hủy";
            if (status == DONE) return isCard() ? "Đã mua " + quantity + " thẻ" : "Nạp thành công";
            if (!paid) return "Chờ nạp tiền vào ví để thanh toán";
            if (status == PROCESSING) return "Đã nạp " + vnd(actualValue) + " / " + vnd(value);
            return "Sẽ nạp trước " + new java.text.SimpleDateFormat("HH:mm dd/MM").format(time * 1000);
        }

        /** "Nạp ngay 100.000đ" or "Mua 2 thẻ Viettel 100.000đ". */
        String title() {
            if (isCard()) return "Mua " + quantity + " thẻ " + telcoName + " " + vnd(value);
            return TopupCalls.typeName(type) + " " + vnd(value);
        }

        String desc() {
            return isCard() ? title() : title() + " cho " + number;
        }

        JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject().put("id", id).put("type", type)
                    .put("group_type", isCard() ? TOPUP_CARD : "TOPUP")
                    .put("value", value).put("price", price).put("status", status)
                    .put("telco", telco).put("telco_name", telcoName)
                    .put("create_date", createDate).put("time", time).put("message", message())
                    .put("title", title()).put("desc", desc());
            if (isCard()) {
                JSONArray list = new JSONArray();
                for (Card card : cards) {
                    if (!card.deleted) list.put(card.toJson());
                }
                json.put("quantity", quantity).put("list_card", list);
            } else {
                json.put("number", number).put("prepaid", prepaid).put("repeat", repeat)
                        .put("actual_value", actualValue).put("list_trans", parts)
                        .put("topup_time", topupTime);
            }
            return json;
        }
    }

    public static class Deposit {
        public int id;
        public Accounts.User user;
        public long amount;
        public long fee;
        public String bank;
        /** 0 waiting for the bank, 1 paid, 2 cancelled. */
        public int status;
    }

    public static class Transfer {
        public int id;
        public Accounts.User from;
        public Accounts.User to;
        public long amount;
        public String message;
        public long time;
    }

    /** An e-mail the back end would send. */
    public static class Mail {
        public final String to;
        public final String subject;
        public final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    private int lastOrderId = 1000;
    private int lastCardId = 5000;
    private int lastDepositId = 700;
    private int lastTransferId = 300;
    final List<Order> orders = new ArrayList<>();
    final List<Deposit> deposits = new ArrayList<>();
    final List<Transfer> transfers = new ArrayList<>();
    /** The user who referred each user (ctv/enter-ctv-code). */
    final Map<Accounts.User, Accounts.User> referrers = new LinkedHashMap<>();
    private final List<Mail> mails = new ArrayList<>();

    /**
     * Another kind of order that waits for a deposit (the bill reminders of BillCalls): its own
     * list and confirm routes, which topup/deposit-topup-list and topup/confirm-scheduler merge
     * with the orders kept here.
     */
    private StandInServer.Route otherList, otherConfirm;

    private TopupOrders(Accounts accounts) {
        this.accounts = accounts;
    }

    public synchronized void alsoWaiting(StandInServer.Route list, StandInServer.Route confirm) {
        otherList = list;
        otherConfirm = confirm;
    }

    synchronized StandInServer.Route otherList() {
        return otherList;
    }

    synchronized StandInServer.Route otherConfirm() {
        return otherConfirm;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** 100000 as "100.000đ". */
    static String vnd(long amount) {
        return String.format("%,d", amount).replace(',', '.') + "đ";
    }

    // ---- orders

    synchronized Order newOrder(Accounts.User user, String type) {
        Order order = new Order();
        order.id = ++lastOrderId;
        order.user = user;
        order.type = type;
        order.createDate = now();
        orders.add(order);
        return order;
    }

    synchronized Order order(Accounts.User user, long id) {
        for (Order order : orders) {
            if (order.id == id && order.user == user) return order;
        }
        return null;
    }

    synchronized Order orderByTransaction(Accounts.User user, long transId) {
        for (Order order : orders) {
            if (order.transId == transId && order.transId != 0 && order.user == user) return order;
        }
        return null;
    }

    /** The user's orders, newest first. */
    public synchronized List<Order> orders(Accounts.User user) {
        List<Order> list = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).user == user) list.add(orders.get(i));
        }
        return list;
    }

    /** The user's orders that wait for a deposit, oldest first. */
    synchronized List<Order> unpaid(Accounts.User user) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders) {
            if (order.user == user && order.status == WAITING && !order.paid) list.add(order);
        }
        return list;
    }

    synchronized long unpaidTotal(Accounts.User user) {
        long total = 0;
        for (Order order : unpaid(user)) total += order.price;
        return total;
    }

    /** What the user still has to deposit for the waiting orders. */
    synchronized long requireDeposit(Accounts.User user) {
        return Math.max(0, unpaidTotal(user) - user.balance);
    }

    /**
     * Pays the order from the wallet when the balance covers it: the wallet transaction is
     * recorded, a fast top-up or a card purchase is carried out at once, a postpaid one starts.
     */
    synchronized boolean pay(Order order) throws Exception {
        JSONObject transaction = new JSONObject()
                .put("trans_type", order.isCard() ? TOPUP_CARD : "TOPUP")
                .put("price", -order.price)
                .put("display_type", order.desc())
                .put("display_id", order.id)
                .put("message", order.desc())
                .put("telco", order.telco)
                .put("value", order.value)
                .put("quantity", order.quantity)
                .put("topup_type", order.type)
                .put("number", order.number)
                .put("transaction_fee", 0);
        if (accounts.move(order.user, -order.price, transaction) == null) return false;
        order.paid = true;
        order.transId = transaction.getInt("id");
        if (order.isCard()) {
            makeCards(order);
        } else if (NAP_NHANH.equals(order.type)) {
            doneInFull(order);
        } else if (NAP_CHAM_TRASAU.equals(order.type)) {
            order.status = PROCESSING;
        }
        return true;
    }

    /**
     * A new order is paid when the balance covers it, else it waits for a deposit; the reply
     * carries the order and what is to be deposited (require_deposit).
     */
    synchronized JSONObject place(Order order, String paidMessage) throws Exception {
        if (order.price <= order.user.balance) pay(order);
        JSONObject data = order.toJson()
                .put("require_deposit", order.paid ? 0 : requireDeposit(order.user));
        return StandInServer.reply(1, order.paid ? paidMessage
                : "Số dư không đủ, hãy nạp thêm tiền vào ví").put("data", data);
    }

    /** Pays the user's waiting orders that the balance covers, oldest first. */
    synchronized void settle(Accounts.User user) throws Exception {
        for (Order order : unpaid(user)) {
            if (order.price <= user.balance) pay(order);
        }
    }

    /** Cancels a waiting order; what it paid goes back to the wallet. */
    synchronized boolean cancel(Order order) throws Exception {
        if (order == null || order.status != WAITING) return false;
        if (order.paid) {
            accounts.move(order.user, order.price, new JSONObject()
                    .put("trans_type", "REFUND")
                    .put("price", order.price)
                    .put("display_type", "Hoàn tiền: " + order.desc())
                    .put("display_id", order.id)
                    .put("message", "Hủy yêu cầu #" + order.id)
                    .put("topup_type", order.type)
                    .put("number", order.number)
                    .put("value", order.value));
        }
        order.status = CANCELLED;
        return true;
    }

    private void done(Order order) {
        order.status = DONE;
        order.topupTime = now();
    }

    /** A top-up carried out at once: the whole value reaches the number. */
    private void doneInFull(Order order) {
        order.actualValue = order.value;
        done(order);
    }

    private void makeCards(Order order) {
        long expires = now() + 2L * 365 * 24 * 3600;
        for (int i = 0; i < order.quantity; i++) {
            Card card = new Card();
            card.id = ++lastCardId;
            card.order = order;
            card.code = digits(order.telco.equals("VTT") ? 13 : 12);
            card.serial = digits(11);
            card.expiredDate = expires;
            order.cards.add(card);
        }
        done(order);
        if (!order.email.isEmpty()) mail(order.email, order);
    }

    private String digits(int count) {
        StringBuilder out = new StringBuilder();
        out.append(1 + random.nextInt(9));
        while (out.length() < count) out.append(random.nextInt(10));
        return out.toString();
    }

    /**
     * The back end's job for scheduled top-ups: each paid waiting top-up is carried out; a
     * postpaid one gets its next part (the largest denomination that its remainder holds).
     */
    public synchronized void runSchedule() {
        for (Order order : orders) {
            if (!order.paid || order.isCard()) continue;
            if (order.status == WAITING) {
                doneInFull(order);
            } else if (order.status == PROCESSING) {
                long part = 0;
                for (long value : TopupCalls.VALUES) {
                    if (value <= order.value - order.actualValue) part = Math.max(part, value);
                }
                if (part == 0) part = order.value - order.actualValue;
                try {
                    order.parts.put(new JSONObject().put("amount", part).put("response_date", now()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                order.actualValue += part;
                if (order.actualValue >= order.value) done(order);
            }
        }
    }

    /** Carries out the scheduled top-ups whose time has come. */
    synchronized void runDue() {
        for (Order order : orders) {
            if (order.paid && order.status == WAITING && order.time > 0 && order.time <= now()) {
                doneInFull(order);
            }
        }
    }

    // ---- cards

    synchronized Card card(Accounts.User user, long id) {
        for (Order order : orders) {
            if (order.user != user) continue;
            for (Card card : order.cards) {
                if (card.id == id && !card.deleted) return card;
            }
        }
        return null;
    }

    /** Sends the order's card codes by e-mail. */
    synchronized void mail(String to, Order order) {
        StringBuilder body = new StringBuilder();
        for (Card card : order.cards) {
            if (!card.deleted) body.append("Mã: ").append(card.code).append(" Serial: ").append(card.serial).append('\n');
        }
        mails.add(new Mail(to, "Mã thẻ " + order.telcoName + " " + vnd(order.value) + " (đơn #" + order.id + ")",
                body.toString()));
    }

    /** The e-mails sent so far (for a test to read). */
    public synchronized List<Mail> mails() {
        return new ArrayList<>(mails);
    }

    // ---- deposits

    synchronized Deposit newDeposit(Accounts.User user, long amount, long fee, String bank) {
        Deposit deposit = new Deposit();
        deposit.id = ++lastDepositId;
        deposit.user = user;
        deposit.amount = amount;
        deposit.fee = fee;
        deposit.bank = bank;
        deposits.add(deposit);
        return deposit;
    }

    public synchronized Deposit deposit(long id) {
        for (Deposit deposit : deposits) {
            if (deposit.id == id) return deposit;
        }
        return null;
    }

    /** The user's latest deposit (for a test to follow the bank's page). */
    public synchronized Deposit lastDeposit(Accounts.User user) {
        for (int i = deposits.size() - 1; i >= 0; i--) {
            if (deposits.get(i).user == user) return deposits.get(i);
        }
        return null;
    }

    /** The latest deposit still waiting for the bank (the bank's cancel address names none). */
    synchronized Deposit lastWaitingDeposit() {
        for (int i = deposits.size() - 1; i >= 0; i--) {
            if (deposits.get(i).status == 0) return deposits.get(i);
        }
        return null;
    }

    /** The bank has taken the money: the wallet gets the amount and pays the waiting orders. */
    synchronized boolean complete(Deposit deposit) throws Exception {
        if (deposit.status != 0) return false;
        deposit.status = 1;
        accounts.move(deposit.user, deposit.amount, new JSONObject()
                .put("trans_type", "DEPOSIT")
                .put("price", deposit.amount)
                .put("display_type", "Nạp tiền vào ví qua " + deposit.bank)
                .put("display_id", deposit.id)
                .put("message", "Nạp " + vnd(deposit.amount) + " qua " + deposit.bank)
                .put("transaction_fee", deposit.fee)
                .put("amount", deposit.amount));
        settle(deposit.user);
        return true;
    }

    // ---- transfers

    synchronized Transfer transfer(Accounts.User from, Accounts.User to, long amount, String message) throws Exception {
        JSONObject out = new JSONObject()
                .put("trans_type", "TRANSFER")
                .put("price", -amount)
                .put("display_type", "Chuyển tiền cho " + name(to))
                .put("message", message)
                .put("number", to.phone)
                .put("amount", amount);
        if (accounts.move(from, -amount, out) == null) return null;
        Transfer transfer = new Transfer();
        transfer.id = ++lastTransferId;
        transfer.from = from;
        transfer.to = to;
        transfer.amount = amount;
        transfer.message = message;
        transfer.time = now();
        out.put("display_id", transfer.id);
        accounts.move(to, amount, new JSONObject()
                .put("trans_type", "TRANSFER")
                .put("price", amount)
                .put("display_type", "Nhận tiền từ " + name(from))
                .put("display_id", transfer.id)
                .put("message", message)
                .put("number", from.phone)
                .put("amount", amount));
        transfers.add(transfer);
        return transfer;
    }

    static String name(Accounts.User user) {
        return user.name == null || user.name.isEmpty() ? user.phone : user.name;
    }
}
