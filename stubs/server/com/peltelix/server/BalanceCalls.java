/*
 * Part of the back end's stand-in (see StandInServer): the wallet.
 * - user/get-balance-v2: the balance, the wallet's transactions (all, in or out) paged by
 *   last_id, and the orders that wait for a deposit (the same list as topup/deposit-topup-list).
 * - banner/get-banks: the banks of the online deposit ("all") and the wallet's own accounts to
 *   transfer to ("wp").
 * - The online deposit of the wallet host (https://wallet.example): /api/transaction/deposit
 *   (the page that SmartLinkFragment loads with the apptoken header) records the deposit and
 *   names the bank's return addresses; /api/transaction/deposit-success (where the bank sends the
 *   user back once paid) moves the amount into the wallet and pays the waiting orders;
 *   /api/transaction/deposit-cancel (which names no deposit) drops the latest waiting one.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class BalanceCalls {

    /** Banks of the online deposit: code, name, fee (fraction of the amount), fixed fee. */
    private static final Object[][] BANKS = {
            {"VCB", "Vietcombank", 0.011, 3300},
            {"TCB", "Techcombank", 0.011, 3300},
            {"BIDV", "BIDV", 0.012, 3300},
            {"CTG", "VietinBank", 0.012, 3300},
            {"VISA", "Visa/Master", 0.025, 5500},
    };

    /** The wallet's own accounts: code, name, account holder, account number, branch. */
    private static final String[][] WALLET_ACCOUNTS = {
            {"VCB", "Vietcombank", "CONG TY CO PHAN PELTELIX", "0011004123456", "Sở giao dịch, Hà Nội"},
            {"TCB", "Techcombank", "CONG TY CO PHAN PELTELIX", "19031234567018", "Hoàn Kiếm, Hà Nội"},
    };

    private static final int PAGE = 15;

    /**
     * The deposit's bank return addresses, as SmartLinkFragment watches for them: the success
     * address by its start (it names the deposit), the cancel address as a whole.
     */
    private static final String RETURN = "http://m.wallet.example/api/transaction/";

    private static Object[] bank(String code) {
        for (Object[] bank : BANKS) {
            if (bank[0].equals(code)) return bank;
        }
        return null;
    }

    static void register(StandInServer server) {
        TopupOrders state = TopupOrders.of(server);

        server.api("user/get-balance-v2", call -> {
            Accounts.User user = server.signedIn(call);
            String filter = call.param("type");
            long lastId = call.number("last_id");
            JSONArray page = new JSONArray();
            synchronized (server.accounts) {
                List<JSONObject> transactions = user.transactions;
                for (int i = transactions.size() - 1; i >= 0 && page.length() < PAGE; i--) {
                    JSONObject transaction = transactions.get(i);
                    if (lastId > 0 && transaction.getLong("id") >= lastId) continue;
                    long price = transaction.optLong("price");
                    if ("in".equals(filter) && price <= 0 || "out".equals(filter) && price >= 0) continue;
                    page.put(new JSONObject(transaction.toString()));
                }
            }
            // The same waiting orders as topup/deposit-topup-list: the bills, then the top-ups.
            JSONArray waiting = new JSONArray();
            long total = TopupCalls.otherTotal(state, call, waiting) + state.unpaidTotal(user);
            for (TopupOrders.Order order : state.unpaid(user)) waiting.put(order.toJson());
            JSONArray reminders = new JSONArray();
            for (int i = 0; i < waiting.length(); i++) {
                JSONObject order = waiting.getJSONObject(i);
                reminders.put(new JSONObject().put("id", order.optLong("id")).put("type", order.optString("type"))
                        .put("title", order.optString("title")).put("content", order.optString("desc"))
                        .put("highlight", TopupOrders.vnd(order.optLong("price"))).put("button", "Hủy")
                        .put("link", "").put("background", "")
                        .put("expired_time", order.optLong("time") > 0 ? order.optLong("time") : order.optLong("create_date")));
            }
            long require = Math.max(0, total - user.balance);
            JSONObject schedulers = new JSONObject().put("item", reminders)
                    .put("message", require == 0 ? "" : "Nạp thêm " + TopupOrders.vnd(require)
                            + " vào ví để thực hiện các yêu cầu đang chờ");
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("balance", user.balance).put("balance_first", user.balance).put("balance_second", 0)
                    .put("icons", new JSONObject()).put("transactions", page).put("schedulers", schedulers));
        });

        server.api("banner/get-banks", call -> {
            String images = server.url() + "/images/home/bank-";
            JSONArray all = new JSONArray();
            for (Object[] bank : BANKS) {
                all.put(new JSONObject().put("code", bank[0]).put("name", bank[1])
                        .put("logo", images + bank[0] + ".png")
                        .put("fee_percent", bank[2]).put("fee_additional", bank[3]));
            }
            JSONArray wallet = new JSONArray();
            for (String[] account : WALLET_ACCOUNTS) {
                wallet.put(new JSONObject().put("code", account[0]).put("name", account[1])
                        .put("logo", images + account[0] + ".png")
                        .put("account_name", account[2]).put("account_number", account[3])
                        .put("branch", account[4]).put("fee_percent", 0).put("fee_additional", 0));
            }
            return StandInServer.reply(1, "").put("data", new JSONObject().put("all", all).put("wp", wallet));
        });

        server.path("/api/transaction/deposit", call -> {
            Accounts.User user = server.signedIn(call);
            long amount = call.number("amount");
            Object[] bank = bank(call.param("bank"));
            if (bank == null) return StandInServer.reply(0, "Ngân hàng không hợp lệ");
            if (amount < 10000) return StandInServer.reply(0, "Số tiền nạp tối thiểu là " + TopupOrders.vnd(10000));
            long fee = (Integer) bank[3] + Math.round(amount * (Double) bank[2]);
            TopupOrders.Deposit deposit = state.newDeposit(user, amount, fee, (String) bank[1]);
            return StandInServer.reply(1, "Thanh toán " + TopupOrders.vnd(amount + fee) + " qua " + bank[1])
                    .put("data", new JSONObject().put("id", deposit.id).put("amount", amount).put("fee", fee)
                            .put("total", amount + fee).put("bank", bank[0]).put("bank_name", bank[1])
                            .put("success_url", RETURN + "deposit-success?id=" + deposit.id)
                            .put("cancel_url", RETURN + "deposit-cancel"));
        });

        server.path("/api/transaction/deposit-success", call -> {
            TopupOrders.Deposit deposit = state.deposit(call.number("id"));
            if (deposit == null) return StandInServer.reply(0, "Không tìm thấy giao dịch nạp tiền");
            if (!state.complete(deposit) && deposit.status != 1) {
                return StandInServer.reply(0, "Giao dịch nạp tiền đã bị hủy");
            }
            return StandInServer.reply(1, "Nạp tiền thành công").put("data", new JSONObject()
                    .put("id", deposit.id).put("amount", deposit.amount).put("balance", deposit.user.balance));
        });

        server.path("/api/transaction/deposit-cancel", call -> {
            TopupOrders.Deposit deposit = call.query.containsKey("id") ? state.deposit(call.number("id"))
                    : state.lastWaitingDeposit();
            synchronized (state) {
                if (deposit != null && deposit.status == 0) deposit.status = 2;
            }
            return StandInServer.reply(0, "Đã hủy nạp tiền");
        });
    }
}
