/*
 * Part of the back end's stand-in (see StandInServer): transfers from the wallet to a bank card or
 * account, bank-transfer/* (PeltelixApi's transfer calls; screen/transfer).
 * - list-bank, list-province?bank_id, list-branch?bank_id&province_id: the banks, the provinces
 *   where a bank has branches and its branches there (small tables).
 * - card-name?card_number: the holder of an ATM card (its bank from the card's first six digits);
 *   get-info?card_number&bank_id: the holder of an account at the bank.
 * - create (POST JSON {account_number, bank_id, province_*, branch_*, type, amount,
 *   description}): a transfer waiting for confirmation (status 3); the receiver is kept as a payee.
 * - list?status=: the user's transfers of those statuses (3 waiting, 1 in progress, 2 done,
 *   10 failed) with their sum, fees and total; list-payee; delete-payee {payee_id};
 *   cancel {transfer_id} drops a waiting transfer.
 * - confirm {password}: pays all waiting transfers and their fees from the wallet; transfers to a
 *   bank that takes them at once are done (2), the others in progress (1). When the balance is
 *   short nothing moves and the amount still needed is sent (deposit).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps each user's transfers to banks and saved payees in memory and serves the bank-transfer
 * calls from one instance that register creates. The bank, province, branch, card and account
 * tables are fixed, and the lookups only read them. create turns a looked-up card or account into
 * a waiting transfer (status 3) and keeps its receiver as a payee. confirm pays every waiting
 * transfer from the wallet through Accounts.move and sets each to done (2) or in progress (1). The
 * methods that touch the per-user lists are synchronized on the shared instance, so those calls
 * run one at a time.
 */
class BankTransferCalls {

    /** Fee of one transfer. */
    private static final long FEE = 3300;

    /** Bank: id, bank id (its card prefix), name, short name, needs a branch, takes transfers at once. */
    private static final Object[][] BANKS = {
            {1, "970436", "Ngân hàng TMCP Ngoại thương Việt Nam", "Vietcombank", "N", "Y"},
            {2, "970407", "Ngân hàng TMCP Kỹ thương Việt Nam", "Techcombank", "N", "Y"},
            {3, "970418", "Ngân hàng TMCP Đầu tư và Phát triển Việt Nam", "BIDV", "Y", "N"},
            {4, "970405", "Ngân hàng Nông nghiệp và Phát triển Nông thôn Việt Nam", "Agribank", "Y", "N"},
            {5, "970415", "Ngân hàng TMCP Công thương Việt Nam", "VietinBank", "Y", "N"},
            {6, "970416", "Ngân hàng TMCP Á Châu", "ACB", "N", "Y"},
    };

    /** Province: id, name. */
    private static final Object[][] PROVINCES = {
            {"01", "Hà Nội"}, {"79", "TP. Hồ Chí Minh"}, {"48", "Đà Nẵng"}, {"31", "Hải Phòng"}, {"92", "Cần Thơ"},
    };

    /** Branch: bank id, province id, branch id, name. */
    private static final Object[][] BRANCHES = {
            {"970418", "01", "01201001", "BIDV Chi nhánh Hà Thành"},
            {"970418", "01", "01201002", "BIDV Chi nhánh Đông Đô"},
            {"970418", "79", "79202001", "BIDV Chi nhánh Sài Gòn"},
            {"970418", "79", "79202002", "BIDV Chi nhánh Bến Thành"},
            {"970418", "48", "48203001", "BIDV Chi nhánh Đà Nẵng"},
            {"970405", "01", "01204001", "Agribank Chi nhánh Láng Hạ"},
            {"970405", "01", "01204002", "Agribank Chi nhánh Hoàng Mai"},
            {"970405", "79", "79204001", "Agribank Chi nhánh Sài Gòn"},
            {"970405", "92", "92204001", "Agribank Chi nhánh Cần Thơ"},
            {"970415", "01", "01201101", "VietinBank Chi nhánh Hoàn Kiếm"},
            {"970415", "31", "31201101", "VietinBank Chi nhánh Hải Phòng"},
            {"970415", "79", "79201101", "VietinBank Chi nhánh TP. Hồ Chí Minh"},
            {"970436", "01", "01203001", "Vietcombank Chi nhánh Hà Nội"},
            {"970436", "79", "79203001", "Vietcombank Chi nhánh TP. Hồ Chí Minh"},
            {"970407", "01", "01310001", "Techcombank Hội sở"},
            {"970416", "79", "79307001", "ACB Chi nhánh Sài Gòn"},
    };

    /** ATM card: number, holder (its bank is the one of its first six digits). */
    private static final Object[][] CARDS = {
            {"9704366800123456", "NGUYEN VAN AN"},
            {"9704071234567890", "TRAN THI BINH"},
            {"9704180011223344", "LE VAN CUONG"},
            {"9704050099887766", "HOANG MINH"},
    };

    /** Account: bank id, number, holder. */
    private static final Object[][] BANK_ACCOUNTS = {
            {"970436", "0011004123456", "NGUYEN VAN AN"},
            {"970407", "19031234567012", "VU THI HOA"},
            {"970418", "12010000123456", "PHAM THU DUNG"},
            {"970405", "1500205123456", "HOANG MINH"},
            {"970415", "101010012345", "DO QUANG HUY"},
            {"970416", "123456789", "BUI VAN KHANH"},
    };

    /**
     * Used for the sign-in check of each call and for the wallet moves in confirm.
     */
    private final StandInServer server;
    /** Each user's transfers, oldest first, and saved payees, by phone. */
    private final Map<String, List<JSONObject>> transfers = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> payees = new LinkedHashMap<>();
    /**
     * Transfer ids are handed out as strings by pre-increment, so the first one is "100001".
     */
    private int lastTransferId = 100000;
    /**
     * Payee ids start at "1" and are never reused, even after a payee is deleted.
     */
    private int lastPayeeId;

    private BankTransferCalls(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        // A single instance backs every endpoint, so the synchronized methods below lock against
        // one another.
        BankTransferCalls calls = new BankTransferCalls(server);
        server.api("bank-transfer/list-bank", call -> calls.banks());
        server.api("bank-transfer/list-province", calls::provinces);
        server.api("bank-transfer/list-branch", calls::branches);
        server.api("bank-transfer/card-name", calls::cardName);
        server.api("bank-transfer/get-info", calls::getInfo);
        server.api("bank-transfer/create", calls::create);
        server.api("bank-transfer/list", calls::listTransfers);
        server.api("bank-transfer/list-payee", calls::listPayees);
        server.api("bank-transfer/delete-payee", calls::deletePayee);
        server.api("bank-transfer/cancel", calls::cancel);
        server.api("bank-transfer/confirm", calls::confirm);
    }

    /**
     * Returns the whole bank table. keyword joins the short name and the six-digit id, for example
     * "Vietcombank 970436". require_branch and realtime_transfer stay "Y"/"N" strings.
     */
    private JSONObject banks() throws Exception {
        JSONArray list = new JSONArray();
        for (Object[] bank : BANKS) {
            list.put(new JSONObject()
                    .put("id", bank[0])
                    .put("bank_id", bank[1])
                    .put("bank_name", bank[2])
                    .put("bank_short_name", bank[3])
                    .put("keyword", bank[3] + " " + bank[1])
                    .put("require_branch", bank[4])
                    .put("realtime_transfer", bank[5]));
        }
        return StandInServer.reply(1, "").put("data", list);
    }

    /**
     * Lists provinces in the order of PROVINCES, keeping only those where the bank has a branch.
     * For BIDV (970418) that gives Hà Nội, TP. Hồ Chí Minh, Đà Nẵng.
     */
    private JSONObject provinces(StandInServer.Call call) throws Exception {
        // bank_id here is the six-digit code (bank[1]), not the small numeric id sent by
        // list-bank.
        Object[] bank = bank(call.param("bank_id"));
        if (bank == null) return StandInServer.reply(0, "Ngân hàng không tồn tại");
        JSONArray list = new JSONArray();
        for (Object[] province : PROVINCES) {
            for (Object[] branch : BRANCHES) {
                if (branch[0].equals(bank[1]) && branch[1].equals(province[0])) {
                    list.put(new JSONObject().put("id", province[0]).put("province_name", province[1]));
                    // One matching branch is enough, and the break keeps a province with several
                    // branches from appearing twice.
                    break;
                }
            }
        }
        return StandInServer.reply(1, "").put("data", list);
    }

    private JSONObject branches(StandInServer.Call call) throws Exception {
        Object[] bank = bank(call.param("bank_id"));
        if (bank == null) return StandInServer.reply(0, "Ngân hàng không tồn tại");
        JSONArray list = new JSONArray();
        // The id is counted before the filter, so each branch gets its 1-based position in the
        // whole table. The same branch keeps its id across queries: BIDV Đông Đô is always 2 and
        // Agribank Láng Hạ is always 6.
        int id = 0;
        for (Object[] branch : BRANCHES) {
            id++;
            // Both the bank code and province_id must match exactly. A bank with no branch in that
            // province gives an empty list, not an error.
            if (!branch[0].equals(bank[1]) || !branch[1].equals(call.param("province_id"))) continue;
            list.put(new JSONObject()
                    .put("id", id)
                    .put("branch_id", branch[2])
                    .put("branch_name", branch[3])
                    .put("keyword", branch[3]));
        }
        return StandInServer.reply(1, "").put("data", list);
    }

    private JSONObject cardName(StandInServer.Call call) throws Exception {
        // Called only for its sign-in check; the returned user is not used.
        server.signedIn(call);
        // The card number is trimmed and then must equal a CARDS entry exactly.
        JSONObject info = cardInfo(call.param("card_number").trim());
        if (info == null) return StandInServer.reply(0, "Số thẻ không đúng hoặc không tồn tại");
        return StandInServer.reply(1, "").put("data", info);
    }

    private JSONObject getInfo(StandInServer.Call call) throws Exception {
        server.signedIn(call);
        // The account number is read from the card_number parameter and must exist at that very
        // bank.
        JSONObject info = accountInfo(call.param("bank_id"), call.param("card_number").trim());
        if (info == null) return StandInServer.reply(0, "Số tài khoản không đúng hoặc không tồn tại");
        return StandInServer.reply(1, "").put("data", info);
    }

    private synchronized JSONObject create(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        String number = call.param("account_number").trim();
        // Only type "card" uses the card lookup. Any other type value is looked up as an account
        // at bank_id.
        JSONObject info = call.param("type").equals("card") ? cardInfo(number)
                : accountInfo(call.param("bank_id"), number);
        if (info == null) return StandInServer.reply(0, "Thông tin người nhận không đúng");
        // Every card prefix and account bank in the tables is in BANKS, so bank is found here for
        // any info the lookups return.
        Object[] bank = bank(info.optString("bank_id"));
        String provinceId = call.param("province_id");
        String branchId = call.param("branch_id");
        // Only account transfers to banks marked "Y" need a place, and only the province is
        // checked. A BIDV account with no province_id is refused, while a BIDV card is accepted
        // without one.
        if (info.optString("type").equals("account") && bank[4].equals("Y") && provinceId.isEmpty()) {
            return StandInServer.reply(0, "Vui lòng chọn Tỉnh/Thành phố và chi nhánh của ngân hàng nhận");
        }
        long amount = call.number("amount");
        // The balance is not checked here, only at confirm.
        if (amount <= 0) return StandInServer.reply(0, "Số tiền chuyển không hợp lệ");
        // Copies info through its JSON text, so the transfer starts with bank_id, card_number and
        // card_name. Adding fields to it does not alter info. The fee is always FEE (3300), and
        // status 3 marks it as waiting for confirmation.
        JSONObject transfer = new JSONObject(info.toString())
                .put("id", String.valueOf(++lastTransferId))
                .put("price_desc", BillCalls.money(amount) + " đ")
                .put("type_group", info.optString("type").equals("card") ? "Chuyển đến thẻ" : "Chuyển đến tài khoản")
                .put("value", amount)
                .put("fee", FEE)
                .put("token", UUID.randomUUID().toString().replace("-", ""))
                .put("status", 3)
                .put("create_date", System.currentTimeMillis() / 1000)
                .put("description", call.param("description"));
        // Province and branch are stored only when sent, which decides whether savePayee copies
        // them.
        if (!provinceId.isEmpty()) {
            transfer.put("province_id", provinceId).put("province_name", call.param("province_name"));
        }
        if (!branchId.isEmpty()) {
            transfer.put("branch_id", branchId).put("branch_name", call.param("branch_name"));
        }
        // The transfer is stored before savePayee runs, because savePayee reads its fields.
        list(transfers, user).add(transfer);
        savePayee(user, transfer);
        return StandInServer.reply(1, "Đã tạo lệnh chuyển tiền đến " + info.optString("card_name"))
                .put("data", transfer);
    }

    /**
     * status is a comma-separated list such as "3,1", matched as text against each transfer's
     * status. A value like "03" matches nothing. Rows come newest first. deposit is the matching
     * sum plus fees: two transfers of 100000 give price 200000, fee 6600, deposit 206600.
     */
    private synchronized JSONObject listTransfers(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        List<String> statuses = Arrays.asList(call.param("status").split(","));
        JSONArray rows = new JSONArray();
        long price = 0;
        long fee = 0;
        List<JSONObject> all = list(transfers, user);
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject transfer = all.get(i);
            if (!statuses.contains(String.valueOf(transfer.optInt("status")))) continue;
            // The stored objects themselves are put in the reply, not copies.
            rows.put(transfer);
            price += transfer.optLong("value");
            fee += transfer.optLong("fee");
        }
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("list_request", rows)
                .put("price", price)
                .put("fee", fee)
                .put("deposit", price + fee));
    }

    private synchronized JSONObject listPayees(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONArray rows = new JSONArray();
        // Payees come back in the order they were first saved.
        for (JSONObject payee : list(payees, user)) rows.put(payee);
        return StandInServer.reply(1, "").put("data", rows);
    }

    private synchronized JSONObject deletePayee(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        // Ids are compared as strings, the form in which savePayee stores them.
        JSONObject payee = byId(list(payees, user), call.param("payee_id"));
        if (payee == null) return StandInServer.reply(0, "Người nhận không tồn tại");
        list(payees, user).remove(payee);
        return StandInServer.reply(1, "Đã xóa người nhận " + payee.optString("card_name"));
    }

    private synchronized JSONObject cancel(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        JSONObject transfer = byId(list(transfers, user), call.param("transfer_id"));
        // Only a waiting transfer can be cancelled. One already confirmed (1 or 2) is refused.
        if (transfer == null || transfer.optInt("status") != 3) {
            return StandInServer.reply(0, "Lệnh chuyển tiền không tồn tại hoặc đã được xử lý");
        }
        // A cancelled transfer is removed from the list, not given a status, so no list call shows
        // it again.
        list(transfers, user).remove(transfer);
        return StandInServer.reply(1, "Đã hủy lệnh chuyển tiền");
    }

    private synchronized JSONObject confirm(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        // The password is checked before anything else. A wrong one gets code PWERR with the text
        // "Mật khẩu ví không đúng".
        if (!Accounts.walletPasswordOk(user, call.param("password"))) {
            return Accounts.wrongWalletPassword("ví");
        }
        List<JSONObject> waiting = new ArrayList<>();
        long total = 0;
        // Gathers the waiting transfers oldest first and sums each value plus its fee.
        for (JSONObject transfer : list(transfers, user)) {
            if (transfer.optInt("status") != 3) continue;
            waiting.add(transfer);
            total += transfer.optLong("value") + transfer.optLong("fee");
        }
        if (waiting.isEmpty()) return StandInServer.reply(0, "Không có lệnh chuyển tiền nào cần xác nhận");
        // A short balance changes nothing, yet the reply is still status 1, carrying the missing
        // amount as deposit. With balance 140000 and waiting transfers of 100000 and 40000, the
        // total is 146600 and deposit is 6600.
        if (user.balance < total) {
            long need = total - user.balance;
            return StandInServer.reply(1, "Số dư ví không đủ. Vui lòng nạp thêm " + BillCalls.money(need)
                    + " đ để thực hiện chuyển tiền.").put("data", new JSONObject().put("deposit", need));
        }
        // Each transfer makes its own wallet transaction, so the history shows one entry per
        // transfer.
        for (JSONObject transfer : waiting) {
            long value = transfer.optLong("value");
            long fee = transfer.optLong("fee");
            // price is negative and includes the fee, so get-balance-v2's "out" filter lists it.
            // display_id is the transfer's string id parsed back to a number.
            server.accounts.move(user, -(value + fee), new JSONObject()
                    .put("trans_type", "BANK_TRANSFER")
                    .put("display_type", "Chuyển tiền ngân hàng")
                    .put("message", "Chuyển " + BillCalls.money(value) + " đ đến " + transfer.optString("card_name")
                            + " - " + transfer.optString("bank_short_name") + " " + transfer.optString("card_number"))
                    .put("number", transfer.optString("card_number"))
                    .put("display_id", Integer.parseInt(transfer.optString("id")))
                    .put("amount", value)
                    .put("price", -(value + fee))
                    .put("transaction_fee", fee));
            Object[] bank = bank(transfer.optString("bank_id"));
            // Banks marked realtime (Vietcombank, Techcombank, ACB) go straight to done (2); BIDV,
            // Agribank and VietinBank go to in progress (1).
            transfer.put("status", bank[5].equals("Y") ? 2 : 1);
        }
        // deposit 0 in the reply means nothing more is needed.
        return StandInServer.reply(1, "Đã chuyển " + BillCalls.money(total) + " đ (gồm phí) cho "
                + waiting.size() + " lệnh chuyển tiền.").put("data", new JSONObject().put("deposit", 0));
    }

    /** Keeps the receiver of a transfer as a payee, once per bank, kind and number. */
    private void savePayee(Accounts.User user, JSONObject transfer) throws Exception {
        // A receiver counts as the same payee when bank_id, type and card_number all match. An
        // existing payee is left as it is, so a new description or branch is not saved.
        for (JSONObject payee : list(payees, user)) {
            if (payee.optString("bank_id").equals(transfer.optString("bank_id"))
                    && payee.optString("type").equals(transfer.optString("type"))
                    && payee.optString("card_number").equals(transfer.optString("card_number"))) {
                return;
            }
        }
        JSONObject payee = new JSONObject().put("id", String.valueOf(++lastPayeeId));
        // Copies only the fields the transfer has, so payees saved without a province or branch
        // have none.
        for (String field : new String[]{"bank_id", "bank_name", "bank_short_name", "card_name", "card_number",
                "type", "province_id", "province_name", "branch_id", "branch_name", "description"}) {
            if (transfer.has(field)) payee.put(field, transfer.get(field));
        }
        list(payees, user).add(payee);
    }

    /**
     * Only a number equal to a CARDS entry is found. Its bank comes from the first six digits, so
     * 9704180011223344 gives BIDV (970418).
     */
    private static JSONObject cardInfo(String number) throws Exception {
        for (Object[] card : CARDS) {
            if (!card[0].equals(number)) continue;
            Object[] bank = bank(number.substring(0, 6));
            return info(bank, "card", number, (String) card[1]);
        }
        return null;
    }

    /**
     * The number must be listed under that bank. The same number sent with another bank_id is not
     * found.
     */
    private static JSONObject accountInfo(String bankId, String number) throws Exception {
        for (Object[] account : BANK_ACCOUNTS) {
            if (account[0].equals(bankId) && account[1].equals(number)) {
                return info(bank(bankId), "account", number, (String) account[2]);
            }
        }
        return null;
    }

    /** A card or account as the transfer screens read it (CardInfo, TransferPayee). */
    private static JSONObject info(Object[] bank, String type, String number, String holder) throws Exception {
        return new JSONObject()
                .put("bank_id", bank[1])
                .put("bank_name", bank[2])
                .put("bank_short_name", bank[3])
                .put("type", type)
                .put("card_number", number)
                .put("card_name", holder);
    }

    /**
     * Matches the six-digit code in bank[1] and gives null for an unknown one.
     */
    private static Object[] bank(String bankId) {
        for (Object[] bank : BANKS) {
            if (bank[1].equals(bankId)) return bank;
        }
        return null;
    }

    /**
     * Compares as strings. A null id matches nothing and gives null.
     */
    private static JSONObject byId(List<JSONObject> items, String id) {
        for (JSONObject item : items) {
            if (item.optString("id").equals(id)) return item;
        }
        return null;
    }

    /**
     * Creates and stores an empty list on first access, so even a read leaves an entry for that
     * phone.
     */
    private static List<JSONObject> list(Map<String, List<JSONObject>> lists, Accounts.User user) {
        return lists.computeIfAbsent(user.phone, phone -> new ArrayList<>());
    }
}
