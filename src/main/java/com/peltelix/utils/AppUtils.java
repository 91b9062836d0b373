/*
 * Computes what calls and SMS messages cost under a tariff package and supplies assorted Android
 * helpers: calendar ranges, phone-number and text formatting, sharing and link intents, a
 * date-picker workaround, hashing and size formatting. Charging runs from buildSummaries through
 * calcCost into calcCallCost or calcSmsCost; those classify the number with getCarrierName, look
 * up the first matching enabled promotion for the record's SIM slot and fall back to the package's
 * own rates. Carrier prefixes, promotion lists and the current user all come from the
 * ApplicationController singleton. The static priceTable and the two patterns are filled only when
 * getInstance first builds the singleton.
 */
package com.peltelix.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jiongbull.jlog.JLog;
import com.peltelix.ApplicationController;
import com.peltelix.R;
import com.peltelix.base.BaseActivity;
import com.peltelix.charge.ServicePriceTable;
import com.peltelix.charge.promotion.Promotion;
import com.peltelix.database.Carrier;
import com.peltelix.database.CallRecord;
import com.peltelix.database.PackageCost;
import com.peltelix.database.PackageInfo2;
import com.peltelix.helper.DeviceHelper;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IllegalFormatConversionException;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AppUtils {
    /**
     * Lazily created by getInstance; its constructor also fills the static priceTable that
     * calcSmsCost reads.
     */
    private static AppUtils instance;

    /**
     * Maps the second character of a service number to a fixed per-part SMS price. It stays empty
     * until getInstance has run once, so calcSmsCost falls back to ServicePriceTable for every
     * number before then.
     */
    private static Map<String, Integer> priceTable = new HashMap<>();

    /**
     * Rebuilds the static priceTable on each construction, but getInstance allows only one
     * construction, so the table is filled once.
     */
    private AppUtils() {
        priceTable = new HashMap<>();
        priceTable.put("0", 500);
        priceTable.put("1", 1000);
        priceTable.put("2", 2000);
        priceTable.put("3", 3000);
        priceTable.put("4", 4000);
        priceTable.put("5", 5000);
        priceTable.put("6", 10000);
        priceTable.put("7", 15000);

        diacriticPattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        dBarPattern = Pattern.compile("[đ]");
    }

    /**
     * Built once in the constructor and reused by removeDiacritics, so no regex is compiled per
     * call.
     */
    private Pattern diacriticPattern;
    private Pattern dBarPattern;

    /**
     * Makes Vietnamese text accent-free and lower-case for matching. The letter đ does not
     * decompose under NFD, so it is swapped for d first. NFD then splits every other accented
     * letter into a base letter plus combining marks, and the regex deletes those marks. Example:
     * "Đường" becomes "đường", then "dường", then "duong". Null or empty input is returned
     * unchanged.
     */
    public String removeDiacritics(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Lower-casing comes before the đ replacement so that the capital form is caught by the
        // single lower-case pattern.
        s = s.toLowerCase();
        s = dBarPattern.matcher(s).replaceAll("d");
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = diacriticPattern.matcher(s).replaceAll("");
        return s;
    }

    /**
     * Synchronized so two threads cannot both see a null instance and build two singletons.
     */
    public static synchronized AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }

        return instance;
    }

    /**
     * Returns an empty string rather than null whenever the permission is not granted, no
     * telephony service exists, the platform returns no id, or the call throws. Callers can
     * therefore concatenate the result without a null check.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String deviceId = tm.getDeviceId();
                    return deviceId == null ? "" : deviceId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Classifies a number for charging. It returns null for empty or very short input,
     * "INTERNATIONAL" for any '+' prefix other than +84, and "" for numbers not starting with 0,
     * such as service codes. Otherwise it returns the carrier mapped to a prefix, or a fallback
     * label. Examples: "+84912345678" becomes "0912345678" with prefix "091"; "0281234567" has
     * second digit '2', matches the "28" area and takes prefix "1".
     */
    public static String getCarrierName(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }

        if (number.length() < 3) {
            return null;
        }

        // Rewrites the +84 country code to a leading 0, so the prefix rules below see a domestic
        // number.
        if (number.startsWith("+84")) {
            number = "0" + number.substring(3);
        } else if (number.startsWith("+")) {
            return "INTERNATIONAL";
        }

        String prefix2 = number.substring(1, 3);

        if (number.charAt(0) != '0') {
            return "";
        }

        String prefix;

        // The second digit decides how many leading characters form the lookup key. It takes three
        // characters for 9, 8 and 5, two for 3 and 7, and four for 1. For landlines it takes the
        // single digit after the area code, at index 3 for the 28 and 24 areas and index 4
        // otherwise.
        if (number.charAt(1) == '9' || number.charAt(1) == '8' || number.charAt(1) == '5') {
            prefix = number.substring(0, 3);
        } else if (number.charAt(1) == '3' || number.charAt(1) == '7') {
            prefix = number.substring(0, 2);
        } else if (number.charAt(1) == '1') {
            prefix = number.substring(0, 4);
        } else if (prefix2.equals("28") || prefix2.equals("24")) {
            // The length checks yield an empty prefix for landline numbers too short to reach the
            // subscriber digit.
            prefix = number.length() >= 4 ? number.substring(3, 4) : "";
        } else {
            prefix = number.length() >= 5 ? number.substring(4, 5) : "";
        }

        String carrier = ApplicationController.getInstance().getCarrierPrefixes().get(prefix);
        // An unknown one-character prefix comes only from the landline branches, so it is labelled
        // EXTRA_LANDLINE; an unknown longer prefix is a mobile number labelled OTHER. An empty
        // prefix matches neither and leaves null, which the cost methods treat as free.
        if (carrier == null) {
            if (prefix.length() == 1) {
                carrier = "EXTRA_LANDLINE";
            } else if (prefix.length() > 1) {
                carrier = "OTHER";
            }
        }

        return carrier;
    }

    /**
     * Type 0 or 2 is charged as a call; every other type goes to the SMS path. A null package
     * costs nothing. Both paths also set the record's carrier type as a side effect.
     */
    public static float calcCost(CallRecord cr, PackageInfo2 pi, Context context, boolean testTime) {
        if (pi == null) {
            return 0;
        }

        if (cr.getType() == 0 || cr.getType() == 2) {
            return calcCallCost(cr, pi, context, testTime);
        } else {
            return calcSmsCost(cr, pi, context, testTime);
        }
    }

    /**
     * Sets the record's carrier type to 2 for non-zero service numbers, 1 for same network and 0
     * for other networks. A promotion result of -1 means the promotion does not apply and the
     * package's per-minute rate is used. Zero-length calls and numbers that classify as null cost
     * 0.
     */
    private static float calcCallCost(CallRecord cr, PackageInfo2 pi, Context context, boolean testTime) {
        float cost;
        int billPulse = pi.getBillingPulse();
        int duration = cr.getDuration();

        if (duration == 0) {
            return 0;
        }

        String carrier = getCarrierName(cr.getNumber());

        if (carrier == null) {
            return 0;
        } else if (carrier.equals("")) {
            // A number that does not start with 0 is charged at its service price per started
            // minute. The billing pulse and promotions do not apply.
            float ussdPrice = ServicePriceTable.getInstance(context).getUssdPrice(cr.getNumber());

            // Rounds seconds up to whole minutes: 61 s gives 61/60*60 = 60, which is less than 61,
            // so 2 minutes; 120 s gives exactly 2.
            duration = duration / 60 * 60 < duration ? duration / 60 + 1 : duration / 60;
            cost = ussdPrice * duration;

            cr.setCarrierType(2);
            return cost;
        } else if (carrier.equals(pi.getNetwork())) {
            cost = pi.getIntraCostPerMinute();
            cr.setCarrierType(1);

            // Only the first enabled promotion on this SIM slot that has an intra-network call
            // rule is consulted.
            Promotion promotion = AppUtils.findChargeWithTertiaryRate(cr.getSimSlot());
            if (promotion != null) {
                float promoCost = promotion.calculateCallCharge(cr, promotion.getIntraCallCriteria(), cost, context, testTime);

                if (promoCost == -1) {
                    //DO nothing
                } else {
                    return promoCost;
                }
            }
        } else {
            cost = pi.getExtraCostPerMinute();
            cr.setCarrierType(0);

            // Same as the intra-network case, but it uses the first enabled promotion that has an
            // other-network call rule.
            Promotion promotion = AppUtils.findChargeWithQuaternaryRate(cr.getSimSlot());
            if (promotion != null) {
                float promoCost = promotion.calculateCallCharge(cr, promotion.getExtraCallCriteria(), cost, context, testTime);

                if (promoCost == -1) {
                    //do nothing
                } else {
                    return promoCost;
                }
            }
        }

        // A call shorter than the billing pulse is charged for the whole pulse, and longer calls
        // are charged per second. With 1000 per minute and a 6 s pulse, a 4 s call costs 1000*6/60
        // = 100 and a 90 s call costs 1500.
        if (duration > billPulse) {
            return cost * duration / 60;
        } else {
            return cost * billPulse / 60;
        }
    }

    public static float calcSmsCost(CallRecord cr, PackageInfo2 pi, Context context, boolean testTime) {
        float cost;
        int smsCount;

        // Index 0 of calculateLength is the number of SMS parts the content needs, so each part is
        // charged separately.
        // A received message (direction 0) is free: it has no part to charge.
        smsCount = cr.getDirection() == 1 ? SmsMessage.calculateLength(cr.getContent(), false)[0] : 0;

        // Type 3 skips carrier classification and drops to the service-number pricing below. Every
        // other type returns from inside this else block.
        if (cr.getType() == 3) {
            cr.setCarrierType(2);
        } else {
            String carrier = getCarrierName(cr.getNumber());

            if (carrier == null) {
                return 0;
            } else if (carrier.equals(pi.getNetwork())) {
                cr.setCarrierType(1);

                // When an enabled promotion with an intra-network SMS rule exists for the SIM
                // slot, its result is returned as is; there is no -1 fallback here, unlike the
                // call path.
                Promotion promotion = AppUtils.findChargeWithPrimaryRate(cr.getSimSlot());
                if (promotion != null) {
                    return promotion.calculateSmsCharge(cr, promotion.getIntraSmsCriteria(), smsCount, pi.getIntraSmsCost(), context, testTime);
                }

                return smsCount * pi.getIntraSmsCost();
            } else if (carrier.equals("INTERNATIONAL")) {
                // International messages use the roaming SMS rate, and no promotion is consulted.
                cr.setCarrierType(3);

                return smsCount * pi.getRoamingSmsCost();
            } else {
                cr.setCarrierType(0);

                Promotion promotion = AppUtils.findChargeWithSecondaryRate(cr.getSimSlot());
                if (promotion != null) {
                    return promotion.calculateSmsCharge(cr, promotion.getExtraSmsCriteria(), smsCount, pi.getExtraSmsCost(), context, testTime);
                }

                return smsCount * pi.getExtraSmsCost();
            }
        }

        // Numbers of one or two characters cost nothing. For longer numbers starting with 6, 7 or
        // 8 the second character selects a fixed price from priceTable. For example "8712" uses
        // key "7" and costs 15000 per part. Other numbers, or keys missing from the table, are
        // priced by ServicePriceTable.
        if (cr.getNumber().length() > 2) {
            char cha = cr.getNumber().charAt(0);
            char chb = cr.getNumber().charAt(1);

            if (cha == '6' || cha == '7' || cha == '8') {
                Integer price = priceTable.get("" + chb);
                if (price != null) {
                    cost = price;
                } else {
                    float temp = ServicePriceTable.getInstance(context).getSmsPrice(cr.getNumber());
                    cost = temp;
                }
            } else {
                float temp = ServicePriceTable.getInstance(context).getSmsPrice(cr.getNumber());
                cost = temp;
            }

            float totalCost = cost * smsCount;

            return totalCost;
        } else {
            return 0;
        }
    }

    /**
     * Produces one cost summary per monitored package by charging every record against that
     * package. The total is call fees plus SMS fees plus the monthly fee. calcCost overwrites each
     * record's carrier type, so after the loop every record holds the type set by the last package
     * in the list. Empty records give each package only its monthly fee.
     */
    public static List<PackageCost> buildSummaries(
            List<CallRecord> records,
            List<PackageInfo2> monitorPackages,
            Context context) {

        List<PackageCost> packageCosts = new ArrayList<>();

        for (PackageInfo2 pi : monitorPackages) {
            PackageCost packageCost = new PackageCost();
            packageCost.setPackageName(pi.getName());

            float callFee = 0;
            float smsFee = 0;

            for (CallRecord cr : records) {
                // Uses the same type split as calcCost, so each record's cost is added to exactly
                // one of the two sums.
                if (cr.getType() == 0 || cr.getType() == 2) {
                    callFee += AppUtils.calcCost(cr, pi, context, false);
                } else {
                    smsFee += AppUtils.calcCost(cr, pi, context, false);
                }
            }

            packageCost.setCallCost(callFee);
            packageCost.setSmsCost(smsFee);
            packageCost.setTotalCost(callFee + smsFee + pi.getMonthlyFee());
            packageCost.setMonthlyFee(pi.getMonthlyFee());

            packageCost.setPackageId(pi.getId());

            packageCosts.add(packageCost);
        }

        return packageCosts;
    }

    //Calendar Utility
    public static Calendar getStartOfMonth(Calendar date) {
        // A fresh Calendar in the default time zone is used, so the caller's instance is never
        // modified and the fields are truncated in the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static Calendar getStartOfDay(Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Adds one day and subtracts one second without truncating first. Given a start of day such as
     * 00:00:00, it yields 23:59:59 on the same day, so pass the result of getStartOfDay.
     */
    public static Calendar getEndOfDay(Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.SECOND, -1);
        return cal;
    }

    public static Calendar getYesterday(Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal;
    }

    public static Calendar getLastMonth(Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.add(Calendar.MONTH, -1);
        return cal;
    }

    /**
     * Gives the last second of the month only when given the first instant of a month, such as the
     * result of getStartOfMonth; 1 March 00:00:00 becomes 31 March 23:59:59.
     */
    public static Calendar getEndOfMonth(Calendar date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date.getTime());
        cal.add(Calendar.MONTH, 1);
        cal.add(Calendar.SECOND, -1);
        return cal;
    }

    /**
     * Wraps a context so that Resources.getString tolerates a format-argument mismatch instead of
     * throwing. The replacement Resources is built on first access and then reused for the life of
     * the wrapper.
     */
    public static Context wrapWithDatePickerFix(Context context) {
        return new ContextWrapper(context) {

            private android.content.res.Resources fixedResources;

            @Override
            public Resources getResources() {
                Resources original = super.getResources();
                if (fixedResources == null) {
                    fixedResources = new Resources(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration()) {
                        @Override
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            try {
                                return super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException e) {
                                Log.e("DatePickerDialogFix", "IllegalFormatConversionException Fixed!", e);
                                String template = super.getString(id);
                                template = template.replaceAll("%" + e.getConversion(), "%s");
                                return String.format(getConfiguration().locale, template, formatArgs);
                            }
                        }
                    };
                }
                return fixedResources;
            }
        };
    }

    /**
     * Builds a date picker through the fixed context and then uses reflection on the dialog's own
     * declared fields to hide the day spinner, leaving month and year. Any reflection failure is
     * logged and the dialog is still returned with its day column visible.
     */
    public static DatePickerDialog createDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener dateSet, Calendar curDate) {
        DatePickerDialog dialog = new DatePickerDialog(AppUtils.wrapWithDatePickerFix(context), dateSet, curDate.get(Calendar.YEAR), curDate.get(Calendar.MONTH), curDate.get(Calendar.DAY_OF_MONTH));

        try {
            for (Field datePickerDialogField : dialog.getClass().getDeclaredFields()) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                    Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        JLog.i("test", datePickerField.getName());
                        if ("mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);

                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dialog;
    }

    /**
     * Only '#' is percent-encoded, because a raw '#' would start a URI fragment and cut off the
     * dial string: "*101#" becomes "tel:*101%23". All other characters, including '*', are copied
     * as is.
     */
    public static Uri buildTelUri(String number) {
        String encodedNumber = "tel:";

        char ina[] = number.toCharArray();
        for (char c : ina) {
            if (c == '#') {
                encodedNumber += Uri.encode("#");
            } else {
                encodedNumber += c;
            }
        }

        return Uri.parse(encodedNumber);
    }

    /**
     * Opens the SMS composer with the filled-in message for SMS carriers, and otherwise the dialer
     * with the filled-in code. If no activity can handle the intent, or anything else throws, it
     * shows a not-supported toast instead.
     */
    public static void openSmsOrDial(Carrier carrier, Context context) {
        try {
            Intent it;
            if (carrier.getActionType() == Carrier.ACTION_SMS) {
                it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse("sms:" + carrier.getShortCode()));
                it.putExtra("sms_body", formatTemplate(carrier.getSmsContent(), carrier.getParameters()));
            } else {
                it = new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(formatTemplate(carrier.getDialCode(), carrier.getParameters())));
            }
            context.startActivity(it);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, R.string.msg_e_600_not_support, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces {1}, {2}, and so on with the parameters in list order, then turns each pair of
     * spaces into one and trims. Example: "KT {1} {2}" with ["A", ""] gives "KT A " and then "KT
     * A". A null template is treated as empty.
     */
    private static String formatTemplate(String template, List<String> parameters) {
        if (template == null) {
            template = "";
        }
        if (parameters == null) {
            return template;
        }

        int i = 1;
        for (String p : parameters) {
            template = template.replace("{" + i++ + "}", p);
        }

        template = template.replaceAll("  ", " ").trim();
        return template;
    }

    /**
     * Keeps only digits and '+'. A number of more than 9 characters with +84 or 0084 gets that
     * code replaced by a leading 0, and a short number just loses its '+'. Example: "+84
     * 91-234-5678" gives "+84912345678" and then "0912345678". If nothing survives the filter, the
     * original input is returned.
     */
    public static String normalizePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        String digits = phone.replaceAll("[^\\d+]", "");

        if (digits.length() > 9 && digits.startsWith("+84")) {
            digits = digits.replace("+84", "0");
        } else if (digits.length() > 9 && digits.startsWith("0084")) {
            digits = digits.replaceFirst("0084", "0");
        } else if (digits.length() <= 9 && digits.startsWith("+")) {
            digits = digits.substring(1);
        }

        if (digits.length() == 0) {
            return phone;
        }

        return digits;
    }

    /**
     * Follows the same steps as normalizePhone: "(0084) 912 345 678" gives "0084912345678" and
     * then "0912345678", while "+1234" gives "1234".
     */
    public static String normalizePhoneDigits(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return phone;
        }
        String digits = phone.replaceAll("[^\\d+]", "");

        if (digits.length() > 9 && digits.startsWith("+84")) {
            digits = digits.replace("+84", "0");
        } else if (digits.length() > 9 && digits.startsWith("0084")) {
            digits = digits.replaceFirst("0084", "0");
        } else if (digits.length() <= 9 && digits.startsWith("+")) {
            digits = digits.substring(1);
        }

        if (digits.length() == 0) {
            return phone;
        }

        return digits;
    }

    /**
     * Splits seconds into minutes and remainder with Vietnamese unit words: 125 gives "2 phút 5
     * giây", 120 gives "2 phút" and 45 gives "45 giây".
     */
    public static String formatDuration(int i) {
        int min;
        int sec;
        min = i / 60;
        sec = i - min * 60;
        if (min > 0) {
            if (sec == 0) {
                return min + " phút";
            } else {
                return min + " phút " + sec + " giây";

            }
        } else {
            return sec + " giây";
        }
    }

    /**
     * The result starts with a space so callers can append it to a label. Timestamps on today's
     * calendar date show the time with the hour unpadded and the minute padded, so 9:05 becomes "
     * lúc 9:05". Any other day is shown through the supplied format.
     */
    public static String formatTimeOrDate(long date, SimpleDateFormat sdf) {
        Calendar today = Calendar.getInstance();
        Calendar d = Calendar.getInstance();
        d.setTimeInMillis(date);

        if (today.get(Calendar.YEAR) == d.get(Calendar.YEAR) &&
                today.get(Calendar.MONTH) == d.get(Calendar.MONTH) &&
                today.get(Calendar.DAY_OF_MONTH) == d.get(Calendar.DAY_OF_MONTH)) {

            String minute = d.get(Calendar.MINUTE) > 9 ? "" + d.get(Calendar.MINUTE) : "0" + d.get(Calendar.MINUTE);
            return " lúc " + d.get(Calendar.HOUR_OF_DAY) + ":" + minute;
        } else {
            return " ngày " + sdf.format(d.getTime());
        }
    }

    /**
     * SIM slot 2 reads the second promotion list and any other value reads the first. Returns the
     * first enabled promotion that has an intra-network SMS rule, or null. List order therefore
     * decides which promotion wins.
     */
    public static Promotion findChargeWithPrimaryRate(int simType) {
        List<Promotion> simCharges;

        if (simType == 2) {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions2();
        } else {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions();
        }

        for (Promotion promotion : simCharges) {
            if (promotion.isEnabled() && promotion.getIntraSmsCriteria() != null) {
                return promotion;
            }
        }

        return null;
    }

    /**
     * Uses the same slot rule and first-match order, but requires an other-network SMS rule.
     */
    public static Promotion findChargeWithSecondaryRate(int simType) {
        List<Promotion> simCharges;

        if (simType == 2) {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions2();
        } else {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions();
        }

        for (Promotion promotion : simCharges) {
            if (promotion.isEnabled() && promotion.getExtraSmsCriteria() != null) {
                return promotion;
            }
        }

        return null;
    }

    /**
     * Uses the same slot rule and first-match order, but requires an intra-network call rule.
     */
    public static Promotion findChargeWithTertiaryRate(int simType) {
        List<Promotion> simCharges;

        if (simType == 2) {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions2();
        } else {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions();
        }

        for (Promotion promotion : simCharges) {
            if (promotion.isEnabled() && promotion.getIntraCallCriteria() != null) {
                return promotion;
            }
        }

        return null;
    }

    /**
     * Uses the same slot rule and first-match order, but requires an other-network call rule.
     */
    public static Promotion findChargeWithQuaternaryRate(int simType) {
        List<Promotion> simCharges;

        if (simType == 2) {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions2();
        } else {
            simCharges = ApplicationController.getInstance().getAppState().getPromotions();
        }

        for (Promotion promotion : simCharges) {
            if (promotion.isEnabled() && promotion.getExtraCallCriteria() != null) {
                return promotion;
            }
        }
        return null;
    }

    public static void setupShareButton(final BaseActivity activity, View rootV) {
        rootV.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share event is tracked before the chooser opens, so a click is recorded even
                // if sharing is cancelled.
                ApplicationController.getInstance().trackEvent(AppConstants.TYPE_APP, AppConstants.TYPE_SHARE, "Share from fragment");
                AppUtils.shareApp(activity);
            }
        });
    }

    public static void shareApp(BaseActivity activity) {
        if (activity == null) {
            return;
        }

        // The referral path and code use the current user's id and are added only when that user
        // has a token; otherwise the plain invitation is shared.
        String referral = "";
        if (ApplicationController.getInstance().getCurrentUser().getToken() != null) {
            referral = "/download.php?ref=" + ApplicationController.getInstance().getCurrentUser().getId();
            referral += ". Nhập mã '" + ApplicationController.getInstance().getCurrentUser().getId() + "' để nhận quà";
        }

        String shareBody = "Cài đặt PHONEGUARD để bảo vệ tiền điện thoại (hỗ trợ Android, IOS): http://phoneguard.example" + referral;

        Spanned shareBodyText = fromHtml(shareBody);

        String shareTitle = activity.getResources().getString(R.string.title_share_app);

        // Both the HTML-parsed text and the raw string are passed on: the chooser's default intent
        // carries the parsed form and each app-specific intent carries the raw text.
        sendShareIntent(activity, shareTitle, shareBodyText, shareBody);
    }

    public static void shareAutoConvertApp(BaseActivity activity) {
        String shareBody = "Cài đặt Phoneguard để tự động chuyển đổi sim 11 số thành 10 số trong danh bạ điện thoại (hỗ trợ Android, IOS): http://phoneguard.example/download.php";

        Spanned shareBodyText = fromHtml(shareBody);

        String shareTitle = activity.getResources().getString(R.string.title_share_app);

        sendShareIntent(activity, shareTitle, shareBodyText, shareBody);
    }

    public static void shareWithSubject(BaseActivity activity, String subject, String shareMessage) {
        Spanned shareBodyText = fromHtml(shareMessage);

        sendShareIntent(activity, subject, shareBodyText, shareMessage);
    }

    /**
     * Builds a chooser whose default intent is an email-type send and adds explicit text/plain
     * send intents as extra initial entries. The extras are for installed apps whose package name
     * contains one of a fixed list of substrings. Matching is by substring, so "line" also matches
     * any package that merely contains those letters. A null activity does nothing.
     */
    private static void sendShareIntent(BaseActivity activity, String subject, Spanned shareBodyText, String shareBody) {
        if (activity == null) {
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("message/rfc822");

        final PackageManager pm = activity.getPackageManager();

        Intent sendIntent2 = new Intent("android.intent.action.SEND");
        sendIntent2.setType("text/plain");
        Intent openInChooser = Intent.createChooser(sendIntent, subject);

        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent2, 0);
        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;

            // A package containing "android.email" is not listed separately; it becomes the target
            // package of the default email intent.
            if (packageName.contains("android.email")) {
                sendIntent.setPackage(packageName);
            } else if (
                    packageName.contains("twitter")
                            || packageName.contains("facebook")
                            || packageName.contains("mms")
                            || packageName.contains("android.gm")
                            || packageName.contains("zalo")
                            || packageName.contains("skype")
                            || packageName.contains("mocha")
                            || packageName.contains("skype")
                            || packageName.contains("viber")
                            || packageName.contains("line")) {

                Intent intent = new Intent();

                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                if (packageName.contains("twitter")) {
                    Log.d("Utils", "twitter");
                } else if (packageName.contains("facebook")) {
                    Log.d("Utils", "facebook");
                } else if (packageName.contains("mms")) {
                    Log.d("Utils", "mms");
                } else if (packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Cài đặt PHONEGUARD");
                    intent.setType("message/rfc822");
                }

                intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
            }
        }

        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        activity.startActivity(openInChooser);
    }

    /**
     * Invoke Android default chooser.
     */
    public static void shareViaChooser(BaseActivity activity, String message) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);

        activity.startActivity(Intent.createChooser(sharingIntent, activity.getResources().getString(R.string.action_share)));
    }

    public static String md5(String s) {
        if (s == null || s.equals("")) return "";
        try {

            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
                hexString.append(Integer.toString((aMessageDigest & 0xFF) + 0x100, 16).substring(1));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Integer division truncates, so 15500 gives "15K" and 999 gives "0K".
     */
    public static String formatKilo(int i) {
        return i / 1000 + "K";
    }

    /**
     * The exponent is the whole part of the logarithm in the chosen base, and it selects the unit
     * letter; SI uses a lower-case k. Example: 1536 bytes in binary mode gives exp 1 and "1.5 KB".
     * Values below one unit are printed as plain bytes.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Uses the same unit choice as formatFileSize, but rounds to a whole number with half-up
     * rounding, so 1536 binary bytes gives "2 KB". Both methods format with the default locale, so
     * the decimal separator may vary.
     */
    public static String formatFileSizeWhole(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format("%.0f %sB", bytes / Math.pow(unit, exp), pre);
    }

    public static void setupNewsLinks(View rootV, final Context context) {
        final View vtv2 = rootV.findViewById(R.id.vtv2);
        final View vtv6 = rootV.findViewById(R.id.vtv6);
        final View vtc1 = rootV.findViewById(R.id.vtc1);
        final View vnexpress = rootV.findViewById(R.id.vnexpress);
        final View dantri = rootV.findViewById(R.id.dantri);
        final View vietnamnet = rootV.findViewById(R.id.vietnamnet);

        // One listener serves all six views and picks the link by view identity. A click on any
        // other view leaves the URL empty, and the resulting launch failure falls into the toast
        // branch.
        View.OnClickListener newsOnClickListen = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "";

                if (view == vtv2) {
                    url = "https://www.youtube.com/watch?v=W6WyM-dwGPk";
                } else if (view == vtc1) {
                    url = "https://www.youtube.com/watch?v=iVxkxvXJtQo";
                } else if (view == vtv6) {
                    url = "https://www.youtube.com/watch?v=73p0hQlbddw";
                } else if (view == vnexpress) {
                    url = "http://sohoa.vnexpress.net/tin-tuc/kinh-nghiem/cach-kiem-tra-cuoc-vien-thong-tren-smartphone-3303439.html";
                } else if (view == dantri) {
                    url = "http://dantri.com.vn/suc-manh-so/ung-dung-huu-ich-giup-de-dang-quan-ly-cuoc-phi-di-dong-tren-smartphone-20151002074642925.htm";
                } else if (view == vietnamnet) {
                    url = "http://vietnamnet.vn/vn/cong-nghe-thong-tin-vien-thong/274496/nhan-tai-dat-viet-2015-3-4-linh-vuc-co-giai-nhat.html";
                }

                try {
                    Intent openUrl = new Intent(Intent.ACTION_VIEW);
                    openUrl.setData(Uri.parse(url));
                    context.startActivity(openUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, context.getResources().getString(R.string.msg_e_600_not_support), Toast.LENGTH_LONG).show();
                }
            }
        };

        vtv2.setOnClickListener(newsOnClickListen);
        vtv6.setOnClickListener(newsOnClickListen);
        vtc1.setOnClickListener(newsOnClickListen);
        vnexpress.setOnClickListener(newsOnClickListen);
        dantri.setOnClickListener(newsOnClickListen);
        vietnamnet.setOnClickListener(newsOnClickListen);

        View skype = rootV.findViewById(R.id.skype);
        View chat = rootV.findViewById(R.id.chat);

        skype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSkype("helpdesk?chat", context);
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat(context);
            }
        });
    }

    /**
     * Only a missing handler for the skype: scheme is caught, and it is logged without any message
     * to the user.
     */
    public static void openSkype(String skypeID, Context context) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_VIEW);
            callIntent.setData(Uri.parse("skype:" + skypeID));
            Log.d("UTILS", "tel:" + skypeID);
            context.startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("SKYPE CALL", "Skype failed", e);
        }
    }

    public static void openChat(Context context) {
        String url = "http://phoneguard.example/chat";

        // User details are sent as query parameters only when an account name exists. Email and
        // phone are joined with a space, so a user with only a phone gets a contact value that
        // begins with a space. The id is appended without encoding.
        if (ApplicationController.getInstance().getCurrentUser().getAccountName() != null) {
            url += "?name=" + Uri.encode(ApplicationController.getInstance().getCurrentUser().getAccountName());

            String userContact = "";
            if (ApplicationController.getInstance().getCurrentUser().getEmail() != null) {
                userContact = ApplicationController.getInstance().getCurrentUser().getEmail();
            }

            if (ApplicationController.getInstance().getCurrentUser().getPhone() != null) {
                userContact += " " + ApplicationController.getInstance().getCurrentUser().getPhone();
            }

            url += "&email=" + Uri.encode(userContact);

            url += "&id=" + ApplicationController.getInstance().getCurrentUser().getId();
        }

        try {
            Intent openUrl = new Intent(Intent.ACTION_VIEW);
            openUrl.setData(Uri.parse(url));
            context.startActivity(openUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, context.getResources().getString(R.string.msg_e_600_not_support), Toast.LENGTH_LONG).show();
        }
    }

    //helper
    public static String urlEncode(String s) {
        // If encoding throws, the input string is returned unchanged.
        try {
            return Uri.encode(s, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return s;
        }
    }

    public static void tintProgressBar(Context context, ProgressBar pb) {
        // From Lollipop the indeterminate drawable is tinted directly with a SRC_IN colour filter.
        // Older versions need a DrawableCompat wrapper, which is set back on the bar because the
        // wrapper may be a different object.
        if (DeviceHelper.isLollipopOrAbove()) {
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        } else {
            Drawable wrappedDrawable = DrawableCompat.wrap(pb.getIndeterminateDrawable());
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(context, R.color.colorPrimary));
            pb.setIndeterminateDrawable(wrappedDrawable);
        }
    }

    public static void copyToClipboard(Context context, String content) {
        if (context == null) {
            return;
        }

        try {
            // The confirmation toast appears whenever no exception occurs, even when no clipboard
            // service was returned and nothing was copied.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", content);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            Toast.makeText(context, "Nội dung đã được copy: " + content, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        // From Android N the two-argument form with legacy mode is used, giving the same parsing
        // as the deprecated single-argument call on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Returns null when the key is absent or holds JSON null; otherwise it returns optString's
     * string form of the value. The JSON object itself must not be null.
     */
    public static String optStringOrNull(JSONObject json, String key) {
        if (json.isNull(key)) {
            return null;
        }
        return json.optString(key, "");
    }

    public static int applyPercentDiscount(int amount, double discount) {
        // The integer division happens before the multiplication, so the discount is based on
        // whole hundreds: 12345 with 10 gives 123 * 10 = 1230 and a result of 11115.
        return amount - (int) (amount / 100 * discount);
    }
}
