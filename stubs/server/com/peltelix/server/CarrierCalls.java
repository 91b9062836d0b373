/*
 * Part of the back end's stand-in (see StandInServer): the carrier's account API that the app calls
 * at https://apivtp.vietteltelecom.vn:6768/apiv2.php/ (served here as /apiv2.php/...): getSignin3,
 * reToken, viewAccountInfo, get3gInfo, getDataList, buyData, getOtp, getCaptcha (+ the captcha PNG
 * it draws, /apiv2.php/captcha?sid=) and registerV2. Subscribers hold a main account and promotion
 * accounts; buying a data package charges the main account and adds to the remaining data.
 */
package com.peltelix.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CarrierCalls {

    /** One SIM of the carrier: its accounts (in đồng), its data package and its web account. */
    public static class Subscriber {
        public String msisdn;
        /** The web account's password, or null while the subscriber has not signed up. */
        public String password;
        /** account_1: the main account; account_10, account_22, account_34: promotion accounts. */
        public long main, promo10, promo22, promo34;
        public String dataPackage;
        public long dataRemainMb;
        public long dataExpiry;
    }

    /** Data packages on sale: name, price (đồng), data (MB), days. */
    static final Object[][] DATA_PACKAGES = {
            {"ST5K", 5000, 500, 1},
            {"ST15K", 15000, 3072, 3},
            {"ST30K", 30000, 7168, 7},
            {"MIMAX70", 70000, 3072, 30},
            {"MIMAX90", 90000, 5120, 30},
    };

    /** Subscribers the carrier has from the start: number, main, promotion account, password. */
    static final Object[][] SUBSCRIBERS = {
            {"0981234567", 120000L, 15000L, "123456"},
            {"0971234567", 50000L, 0L, null},
            {"0361234567", 8000L, 2000L, null},
    };

    private final StandInServer server;
    private final Map<String, Subscriber> subscribers = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, String> refreshKeys = new LinkedHashMap<>();
    private final Map<String, String> otps = new LinkedHashMap<>();
    private final Map<String, String> captchas = new LinkedHashMap<>();
    private final Random random = new Random();

    private CarrierCalls(StandInServer server) {
        this.server = server;
        for (Object[] row : SUBSCRIBERS) {
            Subscriber s = addSubscriber((String) row[0], (Long) row[1]);
            s.promo10 = (Long) row[2];
            s.password = (String) row[3];
        }
    }

    /** The carrier's state of that server. */
    public static CarrierCalls of(StandInServer server) {
        return server.part(CarrierCalls.class, () -> new CarrierCalls(server));
    }

    static void register(StandInServer server) {
        CarrierCalls carrier = of(server);
        server.path("/apiv2.php/getSignin3", carrier::signIn);
        server.path("/apiv2.php/reToken", carrier::reToken);
        server.path("/apiv2.php/viewAccountInfo", carrier::accountInfo);
        server.path("/apiv2.php/get3gInfo", carrier::dataInfo);
        server.path("/apiv2.php/getDataList", carrier::dataList);
        server.path("/apiv2.php/buyData", carrier::buyData);
        server.path("/apiv2.php/getOtp", carrier::otp);
        server.path("/apiv2.php/getCaptcha", carrier::captcha);
        server.path("/apiv2.php/registerV2", carrier::signUp);
        server.raw("/apiv2.php/captcha", carrier::captchaImage);
    }

    /** Adds a SIM of the carrier with that main balance (a test or run may add its own). */
    public synchronized Subscriber addSubscriber(String msisdn, long main) {
        Subscriber s = new Subscriber();
        s.msisdn = normalize(msisdn);
        s.main = main;
        subscribers.put(s.msisdn, s);
        return s;
    }

    public synchronized Subscriber subscriber(String msisdn) {
        return subscribers.get(normalize(msisdn));
    }

    /** The OTP last sent by SMS to the number, or null. */
    public synchronized String otpSent(String msisdn) {
        return otps.get(normalize(msisdn));
    }

    /** The text that the captcha of that session shows, or null. */
    public synchronized String captchaText(String sid) {
        return captchas.get(sid);
    }

    /** 84xxxxxxxxx, +84xxxxxxxxx and 0xxxxxxxxx all name the same number: 0xxxxxxxxx. */
    static String normalize(String msisdn) {
        String digits = msisdn == null ? "" : msisdn.replaceAll("[^0-9]", "");
        if (digits.startsWith("84")) digits = "0" + digits.substring(2);
        else if (!digits.isEmpty() && !digits.startsWith("0")) digits = "0" + digits;
        return digits;
    }

    private static JSONObject answer(int errorCode, String message) throws Exception {
        return new JSONObject().put("errorCode", errorCode).put("message", message);
    }

    /** The subscriber whose token the call carries, or null. */
    private Subscriber byToken(StandInServer.Call call) {
        String msisdn = tokens.get(call.param("token"));
        return msisdn == null ? null : subscribers.get(msisdn);
    }

    private static JSONObject expired() throws Exception {
        return answer(2, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
    }

    private JSONObject session(Subscriber s) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        String keyRefresh = UUID.randomUUID().toString().replace("-", "");
        tokens.values().removeIf(s.msisdn::equals);
        refreshKeys.values().removeIf(s.msisdn::equals);
        tokens.put(token, s.msisdn);
        refreshKeys.put(keyRefresh, s.msisdn);
        return new JSONObject().put("token", token).put("keyRefresh", keyRefresh).put("msisdn", s.msisdn);
    }

    synchronized JSONObject signIn(StandInServer.Call call) throws Exception {
        Subscriber s = subscribers.get(normalize(call.param("username")));
        if (s == null || s.password == null || !s.password.equals(call.param("password"))) {
            return answer(1, "Số điện thoại hoặc mật khẩu không đúng");
        }
        return answer(0, "Đăng nhập thành công").put("data", session(s));
    }

    synchronized JSONObject reToken(StandInServer.Call call) throws Exception {
        String msisdn = refreshKeys.get(call.param("keyRefresh"));
        if (msisdn == null) return expired();
        return answer(0, "Thành công").put("data", session(subscribers.get(msisdn)));
    }

    private static String dong(long amount) {
        return amount + " đồng";
    }

    synchronized JSONObject accountInfo(StandInServer.Call call) throws Exception {
        Subscriber s = byToken(call);
        if (s == null) return expired();
        return answer(0, "Thành công").put("data", new JSONObject()
                .put("msisdn", s.msisdn)
                .put("account_1", dong(s.main))
                .put("account_10", dong(s.promo10))
                .put("account_22", dong(s.promo22))
                .put("account_34", dong(s.promo34)));
    }

    /** Data past its expiry is gone. */
    private static void expire(Subscriber s) {
        if (s.dataPackage != null && System.currentTimeMillis() > s.dataExpiry) {
            s.dataPackage = null;
            s.dataRemainMb = 0;
        }
    }

    synchronized JSONObject dataInfo(StandInServer.Call call) throws Exception {
        Subscriber s = byToken(call);
        if (s == null) return expired();
        expire(s);
        if (s.dataPackage == null) {
            return answer(3, "Thuê bao chưa đăng ký gói data").put("data", new JSONObject()
                    .put("package", "").put("dataRemain", "0").put("dataRemain2", "Chưa đăng ký gói data"));
        }
        String until = new SimpleDateFormat("dd/MM/yyyy").format(new Date(s.dataExpiry));
        return answer(0, "Thành công").put("data", new JSONObject()
                .put("package", s.dataPackage)
                .put("dataRemain", String.valueOf(s.dataRemainMb))
                .put("dataRemain2", "Còn " + s.dataRemainMb + " MB, hạn dùng đến " + until));
    }

    private static JSONObject packageJson(Object[] row) throws Exception {
        return new JSONObject()
                .put("package_name", row[0])
                .put("package_des", "<p>- Dung lượng: " + row[2] + " MB</p><p>- Thời hạn: " + row[3]
                        + " ngày</p><p>- Ứng dụng: My Viettel</p>")
                .put("package_price", String.valueOf(row[1]))
                .put("package_data", row[2]);
    }

    synchronized JSONObject dataList(StandInServer.Call call) throws Exception {
        if (byToken(call) == null) return expired();
        JSONArray list = new JSONArray();
        for (Object[] row : DATA_PACKAGES) list.put(packageJson(row));
        return answer(0, "Thành công").put("data", list);
    }

    synchronized JSONObject buyData(StandInServer.Call call) throws Exception {
        Subscriber s = byToken(call);
        if (s == null) return expired();
        Object[] bought = null;
        for (Object[] row : DATA_PACKAGES) {
            if (row[0].equals(call.param("package_name"))) bought = row;
        }
        if (bought == null) return answer(1, "Gói cước không tồn tại");
        int price = (Integer) bought[1];
        if (s.main < price) {
            return answer(1, "Tài khoản gốc không đủ để đăng ký gói " + bought[0]);
        }
        expire(s);
        s.main -= price;
        s.dataPackage = (String) bought[0];
        s.dataRemainMb += (Integer) bought[2];
        s.dataExpiry = Math.max(s.dataExpiry, System.currentTimeMillis()) + (Integer) bought[3] * 86400000L;
        return answer(0, "Đăng ký thành công gói " + bought[0] + ": " + bought[2] + " MB, giá " + price + " đồng");
    }

    synchronized JSONObject otp(StandInServer.Call call) throws Exception {
        Subscriber s = subscribers.get(normalize(call.param("msisdn")));
        if (s == null) return answer(1, "Số thuê bao không phải của nhà mạng");
        if (s.password != null) return answer(1, "Số thuê bao đã có tài khoản, vui lòng đăng nhập");
        otps.put(s.msisdn, String.format("%06d", random.nextInt(1000000)));
        return answer(0, "Mã OTP đã được gửi tới số " + s.msisdn);
    }

    synchronized JSONObject captcha(StandInServer.Call call) throws Exception {
        String sid = UUID.randomUUID().toString().replace("-", "");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) text.append(random.nextInt(10));
        captchas.put(sid, text.toString());
        return answer(0, "Thành công").put("data", new JSONObject()
                .put("sid", sid)
                .put("url", server.url() + "/apiv2.php/captcha?sid=" + sid));
    }

    synchronized JSONObject signUp(StandInServer.Call call) throws Exception {
        // A captcha answers one attempt only.
        String shown = captchas.remove(call.param("sid"));
        if (shown == null || !shown.equalsIgnoreCase(call.param("captcha").trim())) {
            return answer(1, "Mã xác nhận không đúng");
        }
        Subscriber s = subscribers.get(normalize(call.param("username")));
        if (s == null) return answer(1, "Số thuê bao không phải của nhà mạng");
        if (s.password != null) return answer(1, "Số thuê bao đã có tài khoản, vui lòng đăng nhập");
        String otp = otps.get(s.msisdn);
        if (otp == null || !otp.equals(call.param("otp_code"))) return answer(1, "Mã OTP không đúng");
        String password = call.param("password");
        if (password.length() < 6) return answer(1, "Mật khẩu phải có ít nhất 6 ký tự");
        if (!password.equals(call.param("password_again"))) return answer(1, "Mật khẩu nhập lại không khớp");
        otps.remove(s.msisdn);
        s.password = password;
        return answer(0, "Đăng ký thành công");
    }

    /** Digits 0-9 on a 5x7 grid, one row a string. */
    private static final String[][] DIGITS = {
            {".###.", "#...#", "#..##", "#.#.#", "##..#", "#...#", ".###."},
            {"..#..", ".##..", "..#..", "..#..", "..#..", "..#..", ".###."},
            {".###.", "#...#", "....#", "...#.", "..#..", ".#...", "#####"},
            {"#####", "...#.", "..#..", "...#.", "....#", "#...#", ".###."},
            {"...#.", "..##.", ".#.#.", "#..#.", "#####", "...#.", "...#."},
            {"#####", "#....", "####.", "....#", "....#", "#...#", ".###."},
            {"..##.", ".#...", "#....", "####.", "#...#", "#...#", ".###."},
            {"#####", "....#", "...#.", "..#..", ".#...", ".#...", ".#..."},
            {".###.", "#...#", "#...#", ".###.", "#...#", "#...#", ".###."},
            {".###.", "#...#", "#...#", ".####", "....#", "...#.", ".##.."},
    };

    /** Draws the captcha of the session: its digits, each shifted a little, over noise. */
    static byte[] drawCaptcha(String text, long seed) throws Exception {
        int scale = 4, width = 24 + text.length() * 28, height = 48;
        Random noise = new Random(seed);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, noise.nextInt(8) == 0 ? 0xB0B0B0 : 0xF4F4F4);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            String[] glyph = DIGITS[text.charAt(i) - '0'];
            int left = 12 + i * 28 + noise.nextInt(5) - 2, top = 6 + noise.nextInt(7) - 3;
            int color = 0x202060 + noise.nextInt(0x60) * 0x10000;
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (glyph[row].charAt(col) != '#') continue;
                    for (int dx = 0; dx < scale; dx++) {
                        for (int dy = 0; dy < scale; dy++) {
                            int x = left + col * scale + dx, y = top + row * scale + dy;
                            if (x >= 0 && x < width && y >= 0 && y < height) image.setRGB(x, y, color);
                        }
                    }
                }
            }
        }
        for (int line = 0; line < 3; line++) {
            int y = noise.nextInt(height), slope = noise.nextInt(5) - 2;
            for (int x = 0; x < width; x++) {
                int yy = y + slope * x / 40;
                if (yy >= 0 && yy < height) image.setRGB(x, yy, 0x707070);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    void captchaImage(HttpExchange exchange) throws java.io.IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String sid = query == null ? "" : query.replaceFirst("^.*\\bsid=([^&]*).*$", "$1");
        String text;
        synchronized (this) {
            text = captchas.get(sid);
        }
        byte[] bytes;
        int code = 200;
        try {
            bytes = text == null ? new byte[0] : drawCaptcha(text, sid.hashCode());
        } catch (Exception e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) code = 404;
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
