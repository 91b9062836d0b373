/*
 * Part of the back end's stand-in (see StandInServer): two-step verification (user-security/*:
 * get-two-step-verification, enable-two-steps-verify, add-two-step-verification, get-totp-key,
 * request-confirm, validate-two-steps-verify, set-default-security-type,
 * set-default-item-security, delete-item-security; and the links that the back end sends:
 * confirm-email, opened from the verification e-mail, and confirm-login, that a push asks the
 * user's other device to open) and the second step of signing in that UserCalls hands over to it
 * (user/verify-login-request, user/verify-login). E-mails, SMS and pushes that the back end
 * would send are kept here for a test or run to read (codeSentTo, messagesTo, pushesTo).
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityCalls {

    /** The kinds of option, in the order the list shows them after the default one. */
    static final String[] TYPES = {"TOTP", "EMAIL", "SMS", "NOTIFY"};

    /** One way to confirm a sign-in: an e-mail, a phone (SMS), a TOTP key or a device (NOTIFY). */
    static class Option {
        int id;
        String type;
        /** The e-mail address, phone number or device's reg_id; the key for TOTP. */
        String identification;
        String label;
        /** 0 until confirmed, 1 after. */
        int status;
        long created = System.currentTimeMillis() / 1000;

        JSONObject toJson() throws Exception {
            JSONObject json = new JSONObject().put("id", id).put("type", type).put("label", label)
                    .put("identification", "TOTP".equals(type) ? "" : identification)
                    .put("status", status).put("created_at", created);
            if ("TOTP".equals(type)) json.put("key", identification);
            return json;
        }
    }

    /** A user's two-step settings. */
    static class Settings {
        boolean enabled;
        /** The type listed first and offered first at sign-in; null until one is confirmed. */
        String defaultType;
        /** Within a type, the first confirmed one is that type's default. */
        final List<Option> options = new ArrayList<>();
    }

    /** A sign-in that waits for its second step. */
    static class Pending {
        int id;
        Accounts.User user;
        /** The reg_id of the device signing in, where the confirming push goes. */
        String regId;
        /** Codes sent for this sign-in, by option id. */
        final Map<Integer, String> codes = new HashMap<>();
    }

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<Accounts.User, Settings> settings = new HashMap<>();
    private final Map<String, Pending> pending = new LinkedHashMap<>();
    private final Map<String, String> codesSent = new HashMap<>();
    private final Map<String, List<String>> messages = new HashMap<>();
    private final Map<String, List<JSONObject>> pushes = new HashMap<>();
    private int lastOptionId;
    private int lastPendingId;

    private SecurityCalls(StandInServer server) {
        this.server = server;
    }

    /** The two-step state of the given server. */
    public static SecurityCalls of(StandInServer server) {
        return server.part(SecurityCalls.class, () -> new SecurityCalls(server));
    }

    static void register(StandInServer server) {
        SecurityCalls calls = of(server);
        server.api("user-security/get-two-step-verification", calls::list);
        server.api("user-security/enable-two-steps-verify", calls::enable);
        server.api("user-security/add-two-step-verification", calls::add);
        server.api("user-security/get-totp-key", calls::totpKey);
        server.api("user-security/request-confirm", calls::requestConfirm);
        server.api("user-security/validate-two-steps-verify", calls::validate);
        server.api("user-security/confirm-email", calls::confirmEmail);
        server.api("user-security/set-default-security-type", calls::setDefaultType);
        server.api("user-security/set-default-item-security", calls::setDefaultItem);
        server.api("user-security/delete-item-security", calls::delete);
        server.api("user-security/confirm-login", calls::confirmLogin);
        server.api("user/verify-login-request", calls::verifyLoginRequest);
    }

    // ---- what a test or run reads: what the back end sent ----

    /** The last code (or new password) sent by e-mail or SMS to the address or phone number. */
    public synchronized String codeSentTo(String address) {
        return codesSent.get(address);
    }

    /** The e-mails or SMS sent to the address or phone number, oldest first. */
    public synchronized List<String> messagesTo(String address) {
        return new ArrayList<>(messages.getOrDefault(address, Collections.emptyList()));
    }

    /** The pushes sent to the device with this reg_id, oldest first, as GCM would carry them. */
    public synchronized List<JSONObject> pushesTo(String regId) {
        return new ArrayList<>(pushes.getOrDefault(regId, Collections.emptyList()));
    }

    /** Sends an e-mail or SMS that carries a code (or a new password). */
    synchronized void send(String address, String code, String text) {
        codesSent.put(address, code);
        messages.computeIfAbsent(address, a -> new ArrayList<>()).add(text);
    }

    // ---- user-security/* ----

    private synchronized JSONObject list(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        JSONArray methods = new JSONArray();
        for (String type : orderedTypes(s)) {
            JSONArray value = new JSONArray();
            for (Option option : optionsOf(s, type, false)) value.put(option.toJson());
            methods.put(new JSONObject().put("type", type).put("value", value));
        }
        return StandInServer.reply(1, "").put("data", new JSONObject()
                .put("two_step_verify", s.enabled ? 1 : 0).put("options", methods));
    }

    private synchronized JSONObject enable(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        s.enabled = call.number("enable") == 1;
        return StandInServer.reply(1, s.enabled ? "Đã bật xác thực 2 lớp" : "Đã tắt xác thực 2 lớp");
    }

    private synchronized JSONObject add(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        String type = call.param("type");
        String identification = call.param("identification").trim();
        if ("EMAIL".equals(type)) {
            if (!identification.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return StandInServer.reply(0, "Email không hợp lệ");
            }
        } else if ("SMS".equals(type)) {
            if (!identification.matches("\\+?[0-9]{9,12}")) {
                return StandInServer.reply(0, "Số điện thoại không hợp lệ");
            }
        } else {
            return StandInServer.reply(0, "Không thể thêm phương thức này");
        }
        for (Option option : s.options) {
            if (option.type.equals(type) && option.identification.equalsIgnoreCase(identification)) {
                return StandInServer.reply(0, identification + " đã được thêm trước đó");
            }
        }
        Option option = newOption(s, type, identification, identification);
        return StandInServer.reply(1, "Đã thêm " + identification).put("data", option.toJson());
    }

    private synchronized JSONObject totpKey(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        s.options.removeIf(o -> "TOTP".equals(o.type) && o.status == 0);
        byte[] key = new byte[10];
        random.nextBytes(key);
        Option option = newOption(s, "TOTP", base32(key), "Khóa TOTP");
        return StandInServer.reply(1, "").put("data", option.toJson());
    }

    private synchronized JSONObject requestConfirm(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        Option option = option(s, (int) call.number("id"));
        if (option.status == 1) {
            return StandInServer.reply(0, option.label + " đã được xác minh");
        }
        String code = newCode();
        if ("SMS".equals(option.type)) {
            send(option.identification, code, "Ma xac thuc cua ban la " + code);
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("message", "Mã xác thực đã được gửi tới số " + option.identification + ". Nhập mã để xác minh."));
        }
        if ("EMAIL".equals(option.type)) {
            String link = server.url() + "/api/user-security/confirm-email?id=" + option.id + "&code=" + code;
            send(option.identification, code, "Mở đường dẫn sau để xác minh email: " + link);
            return StandInServer.reply(1, "Đã gửi").put("data", new JSONObject()
                    .put("message", "Đường dẫn xác minh đã được gửi tới email " + option.identification
                            + ". Hãy mở đường dẫn trong email rồi tải lại danh sách."));
        }
        return StandInServer.reply(0, "Phương thức này không cần xác minh");
    }

    private synchronized JSONObject validate(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        Option option = option(s, (int) call.number("id"));
        String code = call.param("code").trim();
        boolean right = "TOTP".equals(option.type) ? totpMatches(option.identification, code)
                : codeSent(option, code);
        if (!right) {
            return StandInServer.reply(0, "Mã xác thực không đúng");
        }
        if (!"TOTP".equals(option.type)) codesSent.remove(option.identification);
        verified(s, option);
        return StandInServer.reply(1, "Xác minh thành công").put("data", new JSONObject()
                .put("message", option.label + " đã được xác minh"));
    }

    /** The link of the e-mail that request-confirm sends: opened from the mail, with no token. */
    private synchronized JSONObject confirmEmail(StandInServer.Call call) throws Exception {
        for (Settings s : settings.values()) {
            Option option = optionOrNull(s, (int) call.number("id"));
            String code = call.param("code").trim();
            if (option != null && "EMAIL".equals(option.type) && codeSent(option, code)) {
                codesSent.remove(option.identification);
                verified(s, option);
                return StandInServer.reply(1, "Email " + option.identification + " đã được xác minh");
            }
        }
        return StandInServer.reply(0, "Đường dẫn không hợp lệ hoặc đã được dùng");
    }

    private synchronized JSONObject setDefaultType(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        String type = call.param("type");
        if (optionsOf(s, type, true).isEmpty()) {
            return StandInServer.reply(0, "Chưa có phương thức nào của loại này đã được xác minh");
        }
        s.defaultType = type;
        return StandInServer.reply(1, "Đã đặt làm mặc định");
    }

    private synchronized JSONObject setDefaultItem(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        Option option = option(s, (int) call.number("id"));
        if (option.status != 1) {
            return StandInServer.reply(0, "Vui lòng xác minh " + option.label + " trước");
        }
        s.options.remove(option);
        s.options.add(0, option);
        s.defaultType = option.type;
        return StandInServer.reply(1, "Đã đặt " + option.label + " làm mặc định");
    }

    private synchronized JSONObject delete(StandInServer.Call call) throws Exception {
        Settings s = settingsOf(server.signedIn(call));
        Option option = option(s, (int) call.number("id"));
        s.options.remove(option);
        if (option.type.equals(s.defaultType) && optionsOf(s, option.type, true).isEmpty()) {
            s.defaultType = null;
            for (Option other : s.options) {
                if (other.status == 1) {
                    s.defaultType = other.type;
                    break;
                }
            }
        }
        return StandInServer.reply(1, "Đã xóa " + option.label);
    }

    /** The link of a VERIFY_2STEP push: the signed-in device that got it approves the sign-in. */
    private synchronized JSONObject confirmLogin(StandInServer.Call call) throws Exception {
        Accounts.User user = server.signedIn(call);
        Pending p = null;
        for (Pending each : pending.values()) {
            if (each.id == call.number("id") && each.user == user) p = each;
        }
        Option option = p == null ? null : optionOrNull(settingsOf(user), (int) call.number("option"));
        if (option == null) {
            return StandInServer.reply(0, "Yêu cầu đăng nhập đã hết hạn");
        }
        String code = newCode();
        p.codes.put(option.id, code);
        String link = "user/verify-login?id=" + option.id + "&code=" + code;
        push(p.regId, new JSONObject().put("type", "VERIFY_LOGIN")
                .put("link_confirm", base64(link)));
        return StandInServer.reply(1, "Đã xác nhận đăng nhập");
    }

    // ---- the second step of signing in ----

    /**
     * The reply that asks for the second step when the user has it on and has a confirmed option
     * other than the device signing in; null when the user signs in at once.
     */
    synchronized JSONObject secondStep(Accounts.User user, String regId) throws Exception {
        Settings s = settingsOf(user);
        List<Option> choices = loginOptions(s, regId);
        if (!s.enabled || choices.isEmpty()) return null;
        Pending p = new Pending();
        p.id = ++lastPendingId;
        p.user = user;
        p.regId = regId;
        String tempToken = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        pending.put(tempToken, p);
        JSONArray options = new JSONArray();
        for (Option option : choices) {
            options.put(new JSONObject().put("id", option.id).put("type", option.type).put("label", option.label));
        }
        return StandInServer.reply(1, "Vui lòng xác thực đăng nhập")
                .put("verify_type", choices.get(0).type)
                .put("data", new JSONObject().put("two_step_verify", 1)
                        .put("temp_token", tempToken).put("options", options));
    }

    /** user/verify-login-request?key&id: sends the code (or the push) of the chosen option. */
    private synchronized JSONObject verifyLoginRequest(StandInServer.Call call) throws Exception {
        Pending p = pending.get(call.param("key"));
        if (p == null) {
            return StandInServer.reply(0, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
        }
        List<Option> choices = loginOptions(settingsOf(p.user), p.regId);
        Option option = null;
        for (Option each : choices) {
            if (each.id == call.number("id")) option = each;
        }
        if (option == null) {
            return StandInServer.reply(0, "Phương thức xác thực không hợp lệ");
        }
        String guide;
        if ("TOTP".equals(option.type)) {
            guide = "Nhập mã 6 số từ ứng dụng tạo mã (TOTP).";
        } else if ("NOTIFY".equals(option.type)) {
            String link = "user-security/confirm-login?id=" + p.id + "&option=" + option.id;
            push(option.identification, new JSONObject().put("type", "VERIFY_2STEP")
                    .put("link_confirm", base64(link))
                    .put("message", "Xác nhận đăng nhập tài khoản " + p.user.phone + " trên thiết bị khác?")
                    .put("expired_time", String.valueOf(System.currentTimeMillis() / 1000 + 300)));
            guide = "Một yêu cầu xác nhận đã được gửi tới " + option.label + ". Hãy xác nhận trên thiết bị đó.";
        } else {
            String code = newCode();
            p.codes.put(option.id, code);
            send(option.identification, code, "Ma dang nhap cua ban la " + code);
            guide = "Mã xác thực đã được gửi tới " + option.label + ".";
        }
        Option alternative = null;
        for (int i = 1; i < choices.size() && alternative == null; i++) {
            Option next = choices.get((choices.indexOf(option) + i) % choices.size());
            if (!next.type.equals(option.type)) alternative = next;
        }
        JSONObject data = new JSONObject().put("message", new JSONArray()
                .put(guide)
                .put("TOTP".equals(option.type) ? "Mã không đúng? " : "Chưa nhận được? ")
                .put(alternative == null ? "" : "Xác thực bằng " + alternative.label));
        if (alternative != null) {
            data.put("alternative_id", alternative.id).put("alternative_type", alternative.type);
        }
        return StandInServer.reply(1, "").put("data", data);
    }

    /**
     * user/verify-login?key&code&id: the user whose sign-in the code completes. Refuses a wrong
     * code or an unknown sign-in with the reply the sign-in screen shows.
     */
    synchronized Accounts.User completeSignIn(StandInServer.Call call) throws Exception {
        Pending p = pending.get(call.param("key"));
        if (p == null) {
            throw new StandInServer.Refused(StandInServer.reply(0, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại"));
        }
        Option option = optionOrNull(settingsOf(p.user), (int) call.number("id"));
        String code = call.param("code").trim();
        boolean right = option != null && option.status == 1 && ("TOTP".equals(option.type)
                ? totpMatches(option.identification, code)
                : code.length() > 0 && code.equals(p.codes.get(option.id)));
        if (!right) {
            throw new StandInServer.Refused(StandInServer.reply(0, "Mã xác thực không đúng"));
        }
        pending.remove(call.param("key"));
        return p.user;
    }

    /** A device that signed in with a reg_id becomes one the user can confirm sign-ins on. */
    synchronized void deviceSignedIn(Accounts.User user, String regId, String name) {
        if (regId == null || regId.isEmpty()) return;
        Settings s = settingsOf(user);
        for (Option option : s.options) {
            if ("NOTIFY".equals(option.type) && option.identification.equals(regId)) return;
        }
        newOption(s, "NOTIFY", regId, name.trim().isEmpty() ? "Điện thoại" : name.trim()).status = 1;
    }

    // ---- helpers ----

    private Settings settingsOf(Accounts.User user) {
        return settings.computeIfAbsent(user, u -> new Settings());
    }

    private Option newOption(Settings s, String type, String identification, String label) {
        Option option = new Option();
        option.id = ++lastOptionId;
        option.type = type;
        option.identification = identification;
        option.label = label;
        s.options.add(option);
        return option;
    }

    /** Whether the code is the one request-confirm sent to the option's address. */
    private boolean codeSent(Option option, String code) {
        return code.length() > 0 && code.equals(codesSent.get(option.identification));
    }

    /** The option is verified; the first one verified gives the default type. */
    private void verified(Settings s, Option option) {
        option.status = 1;
        if (s.defaultType == null) s.defaultType = option.type;
    }

    private Option optionOrNull(Settings s, int id) {
        for (Option option : s.options) {
            if (option.id == id) return option;
        }
        return null;
    }

    private Option option(Settings s, int id) throws StandInServer.Refused {
        Option option = optionOrNull(s, id);
        if (option == null) {
            throw new StandInServer.Refused(StandInServer.reply(0, "Không tìm thấy phương thức xác thực"));
        }
        return option;
    }

    private List<String> orderedTypes(Settings s) {
        List<String> types = new ArrayList<>();
        if (s.defaultType != null) types.add(s.defaultType);
        for (String type : TYPES) {
            if (!types.contains(type)) types.add(type);
        }
        return types;
    }

    /** The options of a type, the type's default (the first confirmed one) first. */
    private List<Option> optionsOf(Settings s, String type, boolean confirmedOnly) {
        List<Option> confirmed = new ArrayList<>();
        List<Option> others = new ArrayList<>();
        for (Option option : s.options) {
            if (!option.type.equals(type)) continue;
            (option.status == 1 ? confirmed : others).add(option);
        }
        if (!confirmedOnly) confirmed.addAll(others);
        return confirmed;
    }

    /** The confirmed options a sign-in from the device regId can use, the default first. */
    private List<Option> loginOptions(Settings s, String regId) {
        List<Option> choices = new ArrayList<>();
        for (String type : orderedTypes(s)) {
            for (Option option : optionsOf(s, type, true)) {
                if ("NOTIFY".equals(type) && option.identification.equals(regId)) continue;
                choices.add(option);
            }
        }
        return choices;
    }

    private void push(String regId, JSONObject message) {
        pushes.computeIfAbsent(regId, r -> new ArrayList<>()).add(message);
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- TOTP (RFC 6238 over HOTP, RFC 4226): HMAC-SHA1, 30-second steps, 6 digits ----

    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    static String base32(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                out.append(BASE32.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) out.append(BASE32.charAt((buffer << (5 - bits)) & 31));
        return out.toString();
    }

    static byte[] unbase32(String text) {
        ByteBuffer out = ByteBuffer.allocate(text.length() * 5 / 8 + 1);
        int buffer = 0;
        int bits = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            int value = BASE32.indexOf(c);
            if (value < 0) continue;
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        byte[] bytes = new byte[out.position()];
        out.flip();
        out.get(bytes);
        return bytes;
    }

    /** The code of the given 30-second step for the base32 key. */
    static String totp(String base32Key, long step) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(unbase32(base32Key), "RAW"));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int offset = hash[hash.length - 1] & 0xf;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return String.format("%06d", binary % 1000000);
    }

    /** Whether the code is the key's code now or one step either side (a clock a little off). */
    static boolean totpMatches(String base32Key, String code) throws Exception {
        long step = System.currentTimeMillis() / 1000 / 30;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(base32Key, s).equals(code)) return true;
        }
        return false;
    }
}
