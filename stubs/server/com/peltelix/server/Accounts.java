/*
 * Part of the back end's stand-in (see StandInServer): the registered users, their sign-in
 * tokens and wallet balances, kept in memory, and the check of the wallet password that the
 * paying calls share.
 */
package com.peltelix.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

    public static class User {
        public int id;
        public String phone;
        public String email = "";
        public String name = "";
        /** The sign-in password as the app sends it (an md5 hex). */
        public String password;
        /** The wallet (payment) password as the app sends it, or null when none is set. */
        public String walletPassword;
        public String token;
        public long balance;
        /** An agent sells cards to others (and prints them on a receipt printer). */
        public boolean agent;
        /** The wallet's transactions, oldest first, as move() recorded them. */
        public final List<JSONObject> transactions = new ArrayList<>();
    }

    private int lastTransactionId;

    /**
     * Moves the user's wallet balance by delta (negative pays out) and records the transaction:
     * the given fields plus "id", "time" (seconds) and "balance" (the balance after). Returns the
     * recorded transaction, or null, changing nothing, when the balance would fall below zero.
     */
    public synchronized JSONObject move(User user, long delta, JSONObject transaction) throws Exception {
        if (user.balance + delta < 0) return null;
        user.balance += delta;
        transaction.put("id", ++lastTransactionId)
                .put("time", System.currentTimeMillis() / 1000)
                .put("balance", user.balance);
        user.transactions.add(transaction);
        return transaction;
    }

    private final Map<String, User> byPhone = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>();
    /** Registration codes sent, by phone. */
    private final Map<String, String> codes = new LinkedHashMap<>();

    public synchronized User register(String phone, String email, String password) {
        User user = new User();
        user.id = byPhone.size() + 1;
        user.phone = phone;
        // Registration asks no name: the account goes by its phone until the profile names it
        // (the home screen shows the wallet only for a user with a name).
        user.name = phone;
        user.email = email == null ? "" : email;
        user.password = password;
        byPhone.put(phone, user);
        return user;
    }

    public synchronized User byPhone(String phone) {
        return byPhone.get(phone);
    }

    public synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    /** Signs the user in: a new token replaces the old one. */
    public synchronized String signIn(User user) {
        if (user.token != null) byToken.remove(user.token);
        user.token = UUID.randomUUID().toString().replace("-", "");
        byToken.put(user.token, user);
        return user.token;
    }

    public synchronized void signOut(User user) {
        if (user.token != null) byToken.remove(user.token);
        user.token = null;
    }

    /** A registration code for the phone, as if sent by SMS; the test or run reads it back. */
    public synchronized String newCode(String phone) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        codes.put(phone, code);
        return code;
    }

    public synchronized String codeSent(String phone) {
        return codes.get(phone);
    }

    public synchronized boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    public synchronized List<User> all() {
        return new ArrayList<>(byPhone.values());
    }

    /**
     * The wallet password as the app sends it (AppUtils.md5 of what was typed: lower-case hex); a
     * user who has set none is not asked for it.
     */
    public static boolean walletPasswordOk(User user, String sent) {
        return user.walletPassword == null || user.walletPassword.equals(sent);
    }

    /**
     * The reply to a wrong wallet password, code PWERR (on which the top-up screens offer a
     * password reset): "Mật khẩu ví không đúng", or "Mật khẩu thanh toán không đúng" from the calls
     * that name it the payment password (the top-up, card and transfer calls of TopupOrders).
     */
    public static JSONObject wrongWalletPassword(String name) throws Exception {
        return StandInServer.reply(0, "Mật khẩu " + name + " không đúng").put("code", "PWERR");
    }
}
