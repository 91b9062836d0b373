/*
 * Maps service numbers to a charge per SMS or per USSD request, using regular expressions. A
 * single shared instance builds the tables on first use. It reads a JSON price list kept in
 * preferences when one is stored; otherwise it uses the built-in table below. The string keys are
 * then compiled into the pattern maps. Lookups walk those maps in insertion order and return the
 * price of the first pattern that matches.
 */
package com.peltelix.charge;

import android.content.Context;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicePriceTable {
    private static ServicePriceTable instance;
    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static ServicePriceTable getInstance(Context context) {
        if (instance == null) {
            instance = new ServicePriceTable(context);
        }
        return instance;
    }

    /**
     * These four maps are static and public, and the constructor replaces and fills them; lookups
     * read only the two pattern maps.
     */
    public static Map<String, Integer> smsPrices;
    public static Map<String, Integer> ussdPrices;
    public static Map<Pattern, Integer> smsPatterns;
    public static Map<Pattern, Integer> ussdPatterns;

    private ServicePriceTable(Context context) {
        smsPrices = new LinkedHashMap<>();
        ussdPrices = new LinkedHashMap<>();
        smsPatterns = new LinkedHashMap<>();
        ussdPatterns = new LinkedHashMap<>();

        // When a stored price list exists, only its entries are used and none of the built-in
        // defaults are added.
        JSONObject servicePriceFromPref = AppPreferences.getServicePrice(context);
        if (servicePriceFromPref != null) {
            JSONObject serviceJsonData = AppPreferences.getServicePrice(context);
            if (serviceJsonData == null ) return;
            try {
                JSONArray arrayPriceService= serviceJsonData.getJSONArray("data");
                for (int i = 0; i < arrayPriceService.length(); i++) {
                    JSONObject serviceItem = arrayPriceService.getJSONObject(i);
                    // optString gives an empty string and optInt gives 0 when a field is absent,
                    // so an item without a type lands in the USSD table and one without a price
                    // costs 0.
                    String type=serviceItem.optString("type");
                    int price = serviceItem.optInt("price");
                    String serviceNumber = serviceItem.optString("service_number");
                    if (type.equalsIgnoreCase("sms")) {
                        // A repeated service_number overwrites the earlier price but keeps its
                        // first position in the LinkedHashMap, and that position decides match
                        // order.
                        smsPrices.put(serviceNumber,price);
                    } else {
                        ussdPrices.put(serviceNumber,price);
                    }
                }
                JLog.d("Đã update dữ liệu service_price trên server: "+ serviceJsonData.optString("version"));

            } catch (JSONException e) {
                // A malformed item ends parsing here; the items read before it stay in the tables
                // and are still compiled below.
                e.printStackTrace();

            }
        } else {
            // Where ranges overlap, the order of these lines decides the price. For example,
            // "19001234" passes the three short codes and the 1900809 entry, then first matches
            // the 500 entry through 19001[258]\d{2}.
            smsPrices.put("^(266|1331)$", 100);
            smsPrices.put("^(1112)$", 1000);
            smsPrices.put("^(189)$", 15000);

            smsPrices.put("^(1900809\\d)$", 200);
            smsPrices.put("^(190080[0-1]\\d|190090\\d{2}|19009696\\d{2}|1900806\\d|1900108\\d|19001[258]\\d{2}|190054\\d{4})$", 500);
            smsPrices.put("^(19001001|19001090|19001091|19001255|19001260|19001719|190080[2-7]\\d|190092\\d{2}|190094[0-4]\\d|190017\\d{2}|19005[56]\\d{4}|19001[019]0\\d)$", 1000);
            smsPrices.put("^(1900808\\d|190094[5-9]\\d|190086\\d{2}|19005[78]\\d{4})$", 1500);
            smsPrices.put("^(19009669[0-4]\\d|19001[019]1\\d)$", 2000);
            smsPrices.put("^(190089\\d{2}|190059\\d{4}|19001[019]2\\d)$", 3000);
            smsPrices.put("^(19001[019]3\\d)$", 4000);
            smsPrices.put("^(19009669[5-9]\\d|19001[019]4\\d)$", 5000);
            smsPrices.put("^(19001[019]5\\d)$", 6000);
            smsPrices.put("^(19001[019]6\\d)$", 8000);
            smsPrices.put("^(19001[019]7\\d)$", 10000);
            smsPrices.put("^(19001[19]8\\d)$", 12000);
            smsPrices.put("^(1900109[2-9]|19001[19]9[0-9])$", 15000);

            // A price of 0 here cannot be told apart from no match, since both make getUssdPrice
            // return 0.
            ussdPrices.put("^(19008699)$", 0);
            ussdPrices.put("^(\\+224\\d{8})$", 100000);
            ussdPrices.put("^(9191|789|1900809\\d)$", 200);
            ussdPrices.put("^(1900806\\d)$", 500);
            ussdPrices.put("^(19001001|19001090|19001091|19001255|19001260|19001719|190080[0-1]\\d|190090\\d{2}|19009696\\d{2}|19006360\\d{2}|19006364\\d{2}|1900108\\d|19001[258]\\d{2}|190054\\d{4}|19001[019]0\\d|1900[15]\\d{4}|19002\\d{3}|190060\\d{2})$", 1000);
            ussdPrices.put("^(19007\\d{3})$", 1800);
            ussdPrices.put("^(1520|190080[2-5]\\d|190092\\d{2}|190017\\d{2}|190055\\d{4})$", 1500);
            ussdPrices.put("^(190080[7-8]\\d|190094\\d{2}|19009669[0-4]\\d|19006361\\d{2}|19005[68]\\d{4}|19001[019]1\\d|190061[02][0-9])$", 2000);
            ussdPrices.put("^(190086[0-9][1-9]|19006362\\d{2}|190057\\d{4}||19001[019]2\\d|190061[3-5][0-9])$", 3000);
            ussdPrices.put("^(19001[019]3\\d)$", 4000);
            ussdPrices.put("^(190089\\d{2}|19009669[5-9]\\d|19006363\\d{2}|190059\\d{4}|19001[019]4\\d|190062\\d{2})$", 5000);
            ussdPrices.put("^(19001[019]5\\d|190061[6-9]\\d)$", 6000);
            ussdPrices.put("^(19001[019]6\\d)$", 8000);
            ussdPrices.put("^(19009669[5-9]\\d|190065\\d{2}|19001[019]7\\d)$", 10000);
            ussdPrices.put("^(19001[19]8\\d)$", 12000);
            ussdPrices.put("^(1900109[2-9]|19001[19]9[0-9]|19006[79]\\d{2})$", 15000);
            ussdPrices.put("^(1818)$", 200);
            ussdPrices.put("^(1221)$", 300);
            ussdPrices.put("^(1222|3400)$", 500);
            ussdPrices.put("^(1068)$", 2000);
            ussdPrices.put("^(1062|1069)$", 3000);
            ussdPrices.put("^(1080)$", 5000);
            ussdPrices.put("^(9079)$", 10000);

            // This broad short-code entry comes last, so the specific short codes listed above it
            // win whenever both match.
            ussdPrices.put("^(1[01257]\\d{2}|5454\\d{2}|5555\\d{2}|5777\\d{2}|5858\\d{2}|5888\\d{2}|5999\\d{2})$", 1000);
        }
        // One pattern that fails to compile stops the rest from compiling. Insertion order decides
        // which entries were already added.
        try {
            for (Map.Entry<String, Integer> pricing : smsPrices.entrySet()) {
                smsPatterns.put(Pattern.compile(pricing.getKey()), pricing.getValue());
            }
            for (Map.Entry<String, Integer> pricing : ussdPrices.entrySet()) {
                ussdPatterns.put(Pattern.compile(pricing.getKey()), pricing.getValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the price of the first matching pattern in insertion order, or 0 when none match. When
     * two patterns match one number, the earlier entry wins. For example, "1900966950" fits both
     * the 5000 and 10000 USSD entries and gives 5000. find() checks the whole string only for anchored keys, so
     * unanchored server keys match substrings.
     */
    public int getSmsPrice(String smsNumber) {
        for (Map.Entry<Pattern, Integer> pricing : smsPatterns.entrySet()) {
            if (pricing.getKey().matcher(smsNumber).find()) {
                return pricing.getValue();
            }
        }
        return 0;
    }

    /**
     * Same first-match walk as getSmsPrice, but over the USSD table, whose ranges and prices
     * differ from the SMS ones.
     */
    public int getUssdPrice(String ussdNumber) {
        for (Map.Entry<Pattern, Integer> pricing : ussdPatterns.entrySet()) {
            if (pricing.getKey().matcher(ussdNumber).find()) {
                return pricing.getValue();
            }
        }
        return 0;
    }

    /**
     * Logs the USSD price of fixed sample numbers. With the built-in table, 1062 reaches the 3000
     * entry before the later 1000 entry 1[01257]\d{2}, so it logs 3000.
     */
    public void logTestPrice() {
        List<String> numbersToTest = new ArrayList<>();
        numbersToTest.add("1062");

        for (String number : numbersToTest) {
            JLog.i("peltelix", number + " --- "+ getUssdPrice(number));
        }
    }
}
