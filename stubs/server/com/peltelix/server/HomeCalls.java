/*
 * Part of the back end's stand-in (see StandInServer): the home screen's data.
 * - home: what HomeCostFragment reads: the wallet block (balance of the signed-in user, or the
 *   sign-in prompt, and its functions), the reminder of the user's bills waiting for money (see
 *   BillCalls), the payment functions, the news feed blocks, the top-up campaigns (those of the
 *   device's network first, see PromotionCalls), the paid service-number
 *   prices (ServicePriceTable) with the newest app version, the SMS patterns of the carriers'
 *   promotion messages (PromotionPattern) and the top-up code formats of the card screens.
 * - home/get-banners: the two banner pagers.
 * - ads/get-banner: the ads of the after-call popup (the back end holds none).
 * - /images/home/: the pictures these name (one plain colour each); a card provider's (see
 *   BuyCardCalls) is twice as wide and has the provider's name on it, as its logo would.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

class HomeCalls {

    /** The newest app version code the back end knows (the app asks to update below it). */
    static final int ANDROID_VERSION = 1000001;

    /** Wallet functions: title, picture, link. */
    private static final String[][] WALLET_FUNCTIONS = {
            {"Nạp tiền", "deposit", "peltelix://com.peltelix.card.deposit"},
            {"Chuyển tiền", "transfer", "peltelix://com.peltelix.card.transferMoney"},
            {"Lịch sử ví", "wallet", "peltelix://com.peltelix.card.wallet"},
            {"Lì xì", "lixi", "peltelix://com.peltelix.lixi"},
            {"Chuyển khoản", "bank-transfer", "peltelix://com.peltelix.transfer.main"},
            {"Giao dịch trung gian", "intermediary", "peltelix://com.peltelix.intermediary"},
    };

    /** Payment functions: title, picture, link. */
    private static final String[][] PAYMENT_FUNCTIONS = {
            {"Nạp điện thoại", "topup", "peltelix://com.peltelix.card"},
            {"Trả sau", "postpaid", "peltelix://com.peltelix.card.postpaid"},
            {"Thẻ game", "game", "peltelix://com.peltelix.card.game"},
            {"Hóa đơn", "bill", "peltelix://com.peltelix.bill"},
            {"Vé xe", "ticket", "peltelix://com.peltelix.ticket.car"},
            {"Vé máy bay", "flight", "peltelix://com.peltelix.gotadi?type=flight"},
            {"Khách sạn", "hotel", "peltelix://com.peltelix.gotadi?type=hotel"},
            {"Đổi thẻ cào", "exchange-sell", "peltelix://com.peltelix.exchange.sellCard"},
            {"Mua thẻ bằng SIM", "exchange-buy", "peltelix://com.peltelix.exchange.buyCard"},
            {"Mã quà tặng", "coupon", "peltelix://com.peltelix.coupon"},
    };

    /** Feed blocks: header, colour, format, then articles of title, category, picture, link. */
    private static final Object[][] FEED = {
            // The news block: the stand-in holds no news, so it comes empty.
            {"Tin tức", "#1976D2", "LARGE_VERTICLE", new String[][]{}},
            {"Mẹo hay", "#D32F2F", "SMALL_HORIZONTAL", new String[][]{
                    {"Xem khuyến mại nạp thẻ của nhà mạng", "Khuyến mại", "tip-promotion", "peltelix://com.peltelix.promotion"},
                    {"Chọn gói cước rẻ nhất cho tháng này", "Tiết kiệm", "tip-optimize", "peltelix://com.peltelix.optimize"},
                    {"Kiểm tra dịch vụ giá trị gia tăng đang trừ tiền", "Dịch vụ", "tip-vas", "peltelix://com.peltelix.vas"},
            }},
    };

    /** Banners of the two pagers: picture, link. */
    private static final String[][] FIRST_BANNERS = {
            {"banner-deposit", "peltelix://com.peltelix.card.deposit"},
            {"banner-bill", "peltelix://com.peltelix.bill"},
            {"banner-ticket", "peltelix://com.peltelix.ticket.car"},
    };
    private static final String[][] SECOND_BANNERS = {
            {"banner-lixi", "peltelix://com.peltelix.lixi"},
            {"banner-promotion", "peltelix://com.peltelix.promotion"},
    };

    /** Paid service numbers: type (sms or call), price, number pattern. */
    private static final Object[][] SERVICE_PRICES = {
            {"sms", 100, "^(266|1331)$"},
            {"sms", 1000, "^(1112)$"},
            {"sms", 15000, "^(189)$"},
            {"sms", 500, "^(190080[0-1]\\d|190090\\d{2}|1900806\\d|1900108\\d)$"},
            {"sms", 1000, "^(19001001|19001090|190080[2-7]\\d|190092\\d{2})$"},
            {"sms", 2000, "^(19009669[0-4]\\d)$"},
            {"sms", 5000, "^(19009669[5-9]\\d)$"},
            {"sms", 15000, "^(1900109[2-9])$"},
            {"call", 0, "^(19008699)$"},
            {"call", 200, "^(9191|789|1900809\\d)$"},
            {"call", 1000, "^(19001001|19001090|190080[0-1]\\d|190090\\d{2}|19001[258]\\d{2}|1900[15]\\d{4})$"},
            {"call", 1500, "^(1520|190080[2-5]\\d|190092\\d{2})$"},
            {"call", 2000, "^(190080[7-8]\\d|190094\\d{2}|1068)$"},
            {"call", 5000, "^(190089\\d{2}|19009669[5-9]\\d|1080)$"},
            {"call", 15000, "^(1900109[2-9]|19006[79]\\d{2})$"},
    };

    /** The carriers' top-up promotion messages: sender, network, pattern, date pattern. */
    private static final String[][] SMS_PATTERNS = {
            {"Viettel", "VIETTEL", "(?i)tang \\d+% (gia tri )?the nap", "(?i)ngay (\\d{1,2}/\\d{1,2}/\\d{4})"},
            {"MobiFone", "MOBI", "(?i)tang \\d+% (gia tri )?the nap", "(?i)ngay (\\d{1,2}/\\d{1,2}/\\d{4})"},
            {"VinaPhone", "VINA", "(?i)tang \\d+% (gia tri )?the nap", "(?i)ngay (\\d{1,2}/\\d{1,2}/\\d{4})"},
    };

    /** Scratch-card top-up codes by carrier: for oneself, for another prepaid and postpaid number. */
    private static final String[][] TOPUP_FORMATS = {
            {"VIETTEL", "*100*CARD_CODE#", "*103*SDT*CARD_CODE#", "*103*SDT*CARD_CODE#",
                    "Nạp thẻ cho thuê bao Viettel khác: nhập số điện thoại rồi bấm gọi."},
            {"MOBI", "*100*CARD_CODE#", "", "", ""},
            {"VINA", "*100*CARD_CODE#", "", "", ""},
    };

    static void register(StandInServer server) {
        // The other calls of the home screen's areas (devices, promotions, data packages).
        DeviceCalls.register(server);
        PromotionCalls.register(server);
        Package3gCalls.register(server);

        server.api("home", call -> {
            Accounts.User user = server.accounts.byToken(call.token);
            String images = server.url() + "/images/home/";
            JSONObject wallet = new JSONObject().put("status", user == null ? 0 : 1)
                    .put("action", new JSONObject().put("items", functions(WALLET_FUNCTIONS, images)));
            if (user != null) wallet.put("info", new JSONObject().put("balance", user.balance));
            JSONObject remind = user == null ? null : BillCalls.of(server).homeRemind(user);
            return StandInServer.reply(1, "")
                    .put("remind", remind)
                    .put("wallet_section", wallet)
                    .put("payment_section", new JSONObject().put("items", functions(PAYMENT_FUNCTIONS, images)))
                    .put("banners", feed(images))
                    .put("promotions", PromotionCalls.campaigns(DeviceCalls.of(server).network(call.param("reg_id"))))
                    .put("service_price", servicePrice())
                    .put("promotion_sms", smsPatterns())
                    .put("card_topup_guide2", topupFormats());
        });

        server.api("home/get-banners", call -> {
            String images = server.url() + "/images/home/";
            return StandInServer.reply(1, "").put("data", new JSONObject()
                    .put("banner_first", banners(FIRST_BANNERS, images, 3, 4000))
                    .put("banner_second", banners(SECOND_BANNERS, images, 4, 5000)));
        });

        server.api("ads/get-banner", call -> StandInServer.reply(1, "").put("data", new JSONArray()));

        server.raw("/images/home/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            Object[] provider = BuyCardCalls.provider(name.replaceFirst("^/images/home/card-(.*)\\.png$", "$1"));
            BufferedImage image = new BufferedImage(provider == null ? 96 : 192, 96, BufferedImage.TYPE_INT_RGB);
            int colour = 0x404040 | (name.hashCode() & 0xBFBFBF);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < 96; y++) image.setRGB(x, y, colour);
            }
            if (provider != null) word(image, (String) provider[1], colour);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
    }

    /** Writes the word across the middle of the picture, in black or white, whichever stands out from its colour. */
    private static void word(BufferedImage image, String word, int colour) {
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int grey = (299 * (colour >> 16 & 0xFF) + 587 * (colour >> 8 & 0xFF) + 114 * (colour & 0xFF)) / 1000;
        graphics.setColor(grey >= 128 ? Color.BLACK : Color.WHITE);
        int size = 40;
        do {
            graphics.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size--));
        } while (graphics.getFontMetrics().stringWidth(word) > image.getWidth() - 16);
        FontMetrics metrics = graphics.getFontMetrics();
        graphics.drawString(word, (image.getWidth() - metrics.stringWidth(word)) / 2,
                (image.getHeight() - metrics.getHeight()) / 2 + metrics.getAscent());
        graphics.dispose();
    }

    private static JSONArray functions(String[][] table, String images) throws Exception {
        JSONArray items = new JSONArray();
        for (String[] row : table) {
            items.put(new JSONObject().put("title", row[0]).put("image", images + row[1] + ".png")
                    .put("link", row[2]));
        }
        return items;
    }

    private static JSONArray feed(String images) throws Exception {
        JSONArray blocks = new JSONArray();
        for (Object[] block : FEED) {
            JSONArray data = new JSONArray();
            for (String[] article : (String[][]) block[3]) {
                data.put(new JSONObject().put("title", article[0]).put("category", article[1])
                        .put("image", images + article[2] + ".png").put("link", article[3]));
            }
            blocks.put(new JSONObject().put("header", block[0]).put("header_color", block[1])
                    .put("format", block[2]).put("data", data));
        }
        return blocks;
    }

    private static JSONObject banners(String[][] table, String images, double ratio, long autoNext) throws Exception {
        JSONArray data = new JSONArray();
        for (String[] row : table) {
            data.put(new JSONObject().put("image", images + row[0] + ".png").put("action", row[1]));
        }
        return new JSONObject().put("data", data).put("ratio", ratio).put("auto_next", autoNext);
    }

    private static JSONObject servicePrice() throws Exception {
        JSONArray data = new JSONArray();
        for (Object[] row : SERVICE_PRICES) {
            data.put(new JSONObject().put("type", row[0]).put("price", row[1]).put("service_number", row[2]));
        }
        return new JSONObject().put("android_version", ANDROID_VERSION).put("version", "1").put("data", data);
    }

    private static JSONObject smsPatterns() throws Exception {
        JSONArray patterns = new JSONArray();
        for (String[] row : SMS_PATTERNS) {
            patterns.put(new JSONObject().put("service_number", row[0]).put("telco", row[1])
                    .put("regex", row[2]).put("time_regex", row[3]).put("time_format", "dd/MM/yyyy"));
        }
        return new JSONObject().put("patterns", patterns);
    }

    private static JSONObject topupFormats() throws Exception {
        JSONObject formats = new JSONObject();
        for (String[] row : TOPUP_FORMATS) {
            formats.put(row[0], new JSONObject()
                    .put("topup_me", row[1])
                    .put("topup_me_sms", "")
                    .put("topup_other", new JSONObject().put("prepaid", row[2]).put("postpaid", row[3])
                            .put("guide", row[4]))
                    .put("topup_other_sms", new JSONObject().put("prepaid", "").put("postpaid", "")));
        }
        return formats;
    }
}
