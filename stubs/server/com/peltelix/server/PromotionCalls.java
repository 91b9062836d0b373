/*
 * Part of the back end's stand-in (see StandInServer): the carriers' promotions.
 * - promotions/get-promotion?network=: the carrier's tariff promotions, with the criteria that
 *   Promotion.parsePromotions reads (calls, SMS, hours, period and price), for pricing calls.
 * - banner/homev2: the top-up promotion campaigns (PromotionFragment), those of the device's
 *   network first; the home call carries the same list (see HomeCalls).
 * Times of the campaigns are in seconds, counted from when the server started.
 */
package com.peltelix.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class PromotionCalls {

    private static final long DAY = 24 * 3600;

    /** One top-up campaign: network, days from the server's start to its start and end, texts. */
    private static final Object[][] CAMPAIGNS = {
            {"VIETTEL", -2, 1, "Viettel tặng 50% giá trị thẻ nạp cho thuê bao trả trước nạp thẻ trong ngày khuyến mại.", "Tặng 50% thẻ nạp"},
            {"VIETTEL", 5, 6, "Viettel tặng 20% giá trị thẻ nạp mọi mệnh giá cho toàn bộ thuê bao trả trước.", "Tặng 20% thẻ nạp"},
            {"VIETTEL", -20, -19, "Viettel tặng 50% giá trị thẻ nạp cho thuê bao có tài khoản chính dưới 5.000đ.", "Tặng 50% thẻ nạp"},
            {"MOBI", -1, 1, "MobiFone tặng 50% giá trị thẻ nạp cho thuê bao trả trước nạp thẻ lần đầu trong ngày.", "Tặng 50% thẻ nạp"},
            {"MOBI", 3, 4, "MobiFone tặng 20% giá trị thẻ nạp từ 50.000đ trở lên.", "Tặng 20% thẻ nạp"},
            {"MOBI", -15, -14, "MobiFone tặng 30% giá trị thẻ nạp cho thuê bao trả trước.", "Tặng 30% thẻ nạp"},
            {"VINA", 0, 2, "VinaPhone tặng 50% giá trị thẻ nạp cho thuê bao trả trước nạp thẻ trong 2 ngày.", "Tặng 50% thẻ nạp"},
            {"VINA", 7, 8, "VinaPhone tặng 20% giá trị thẻ nạp mọi mệnh giá.", "Tặng 20% thẻ nạp"},
            {"VINA", -10, -9, "VinaPhone tặng 40% giá trị thẻ nạp từ 100.000đ.", "Tặng 40% thẻ nạp"},
    };

    /** When the campaign days are counted from. */
    private static final long EPOCH = System.currentTimeMillis() / 1000;

    static void register(StandInServer server) {
        server.api("promotions/get-promotion", call -> {
            JSONArray list = new JSONArray();
            for (JSONObject promotion : tariffPromotions(call.param("network"))) list.put(promotion);
            return StandInServer.reply(1, "").put("promotion", list);
        });

        server.api("banner/homev2", call -> StandInServer.reply(1, "")
                .put("promotions", campaigns(DeviceCalls.of(server).network(call.param("reg_id")))));
    }

    /**
     * The top-up campaigns, those of the given network first (all networks when it is ""), the
     * running and coming ones before the ended ones, each group by start.
     */
    static JSONArray campaigns(String network) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        for (Object[] row : CAMPAIGNS) {
            items.add(new JSONObject()
                    .put("network", row[0])
                    .put("start_time", EPOCH + (Integer) row[1] * DAY)
                    .put("end_time", EPOCH + (Integer) row[2] * DAY)
                    .put("content", row[3])
                    .put("short_content", row[4]));
        }
        long now = System.currentTimeMillis() / 1000;
        items.sort((a, b) -> {
            int byNetwork = Boolean.compare(!a.optString("network").equalsIgnoreCase(network),
                    !b.optString("network").equalsIgnoreCase(network));
            if (byNetwork != 0) return byNetwork;
            int byEnded = Boolean.compare(a.optLong("end_time") < now, b.optLong("end_time") < now);
            if (byEnded != 0) return byEnded;
            return Long.compare(a.optLong("start_time"), b.optLong("start_time"));
        });
        JSONArray list = new JSONArray();
        for (JSONObject item : items) list.put(item);
        return list;
    }

    /** The tariff promotions of a carrier, in the form Promotion.parsePromotions reads. */
    static List<JSONObject> tariffPromotions(String network) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String net = network.toUpperCase();
        if (net.equals("VIETTEL")) {
            list.add(promotion("Gọi nội mạng giảm 50%", "Giảm 50% cước gọi nội mạng trong tháng")
                    .put("intra_call_criteria", call(3, 6).put("discount", 50))
                    .put("period_criteria", period(3, true, 0)));
            list.add(promotion("10 phút gọi nội mạng miễn phí mỗi ngày", "Mỗi ngày 10 phút gọi nội mạng miễn phí, giá 2.000đ/ngày")
                    .put("intra_call_criteria", call(1, 6).put("free_amount", 10))
                    .put("period_criteria", period(0, true, 2000)));
            list.add(promotion("SMS nội mạng 100đ", "Tin nhắn nội mạng còn 100đ/tin")
                    .put("intra_sms_criteria", new JSONObject().put("type", 2).put("amount", 100))
                    .put("period_criteria", period(3, true, 0)));
        } else if (net.equals("MOBI")) {
            list.add(promotion("Miễn phí phút 2 đến phút 10", "Gọi nội mạng miễn phí từ phút thứ 2 đến phút thứ 10")
                    .put("intra_call_criteria", call(2, 6).put("start_free", 2).put("end_free", 10))
                    .put("period_criteria", period(3, true, 0)));
            list.add(promotion("Giờ vàng 22h-24h", "Giảm 50% cước gọi từ 22h đến 24h")
                    .put("intra_call_criteria", call(3, 6).put("discount", 50))
                    .put("extra_call_criteria", call(3, 6).put("discount", 50))
                    .put("time_criteria", new JSONArray().put(new JSONObject().put("start", 22).put("end", 24)))
                    .put("period_criteria", period(3, true, 0)));
        } else if (net.equals("VINA")) {
            list.add(promotion("Gọi ngoại mạng 990đ/phút", "Cước gọi ngoại mạng còn 990đ/phút")
                    .put("extra_call_criteria", call(4, 6).put("discount", 990))
                    .put("period_criteria", period(3, true, 0)));
            list.add(promotion("SMS giảm 50%", "Giảm 50% cước tin nhắn nội và ngoại mạng")
                    .put("intra_sms_criteria", new JSONObject().put("type", 1).put("amount", 50))
                    .put("extra_sms_criteria", new JSONObject().put("type", 1).put("amount", 50))
                    .put("period_criteria", period(3, true, 0)));
        }
        return list;
    }

    private static JSONObject promotion(String name, String description) throws Exception {
        return new JSONObject().put("enable", false).put("name", name).put("description", description);
    }

    /** A call criterion: type 1 free minutes, 2 free from/to minute, 3 percent off, 4 price per minute. */
    private static JSONObject call(int type, int block) throws Exception {
        return new JSONObject().put("type", type).put("block", block);
    }

    /** A period: type 0 a day, 1 a day from a time, 2 n days, 3 a month. */
    private static JSONObject period(int type, boolean autoExtend, int price) throws Exception {
        return new JSONObject().put("type", type).put("auto_extend", autoExtend).put("price", price);
    }
}
