/*
 * Converts between timestamps, Date objects and display strings using shared SimpleDateFormat
 * patterns, and maps Calendar weekdays to Vietnamese names. Timestamps come in as epoch
 * milliseconds or epoch seconds, and the FromSeconds methods multiply by 1000 before formatting.
 * When parsing fails, parseDate and formatIsoDateTime fall back to the current time and
 * getWeekdayOfDate falls back to an empty string. Every pattern formats in the device's default
 * time zone.
 */
package com.peltelix.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.peltelix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateFormatter {
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat timeDateShortFormat = new SimpleDateFormat("HH:mm dd/MM");
    private static SimpleDateFormat timeFullFormat = new SimpleDateFormat("HH:mm dd/MM/yyyy");
    private static SimpleDateFormat dashDateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM");
    private static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MM/yyyy");
    /**
     * Only the ISO parser is pinned to Locale.US, so its parsing does not depend on the device
     * locale.
     */
    private static SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Returns the shared instance itself, so a caller that changes its pattern or time zone
     * changes it for every other user of this class.
     */
    public static SimpleDateFormat getDayMonthFormat() {
        return DateFormatter.dayMonthFormat;
    }

    public static SimpleDateFormat getCompactDateFormat() {
        return DateFormatter.compactDateFormat;
    }

    // get Month in year return 1 - 12
    public static String getMonthOfMillis(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        // Calendar.MONTH is zero-based, hence the +1: a March timestamp gives 2 + 1, returned as
        // "3".
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    public static String getWeekdayOfDate(String date) {
        Calendar calendar = Calendar.getInstance();
        String result = "";
        try {
            // The input must match dd/MM/yyyy. Only ParseException is caught, and in that case the
            // empty result is returned.
            calendar.setTime(fullDateFormat.parse(date));
            result = getVietnameseWeekday(calendar.get(Calendar.DAY_OF_WEEK));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String formatDateFromSeconds(long seconds) {
        // The product is a long, which SimpleDateFormat.format(Object) accepts as epoch
        // milliseconds. For example, 90 seconds becomes 90000 ms. The arithmetic stays in long, so
        // it does not overflow for any realistic seconds value.
        return fullDateFormat.format(seconds * 1000);
    }

    public static String formatDateMillis(long millis) {
        return fullDateFormat.format(millis);
    }

    public static String formatDate(Date date) {
        return fullDateFormat.format(date);
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over (day 32 of January
     * becomes a day in February). Any failure, including null input, returns the current time.
     */
    public static Date parseDate(String sDate) {
        Date rs;
        try {
            rs = fullDateFormat.parse(sDate);
        } catch (Exception e) {
            e.printStackTrace();
            rs = new Date(System.currentTimeMillis());
        }
        return rs;
    }

    public static String formatDashDate(long millis) {
        return dashDateFormat.format(millis);
    }

    public static String formatTimeFromSeconds(long seconds) {
        return timeFormat.format(seconds * 1000);
    }

    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    public static String formatTimeMillis(long millis) {
        return timeFormat.format(millis);
    }

    public static String formatShortDateTimeFromSeconds(long seconds) {
        return timeDateShortFormat.format(seconds * 1000);
    }

    public static String formatFullDateTimeFromSeconds(long seconds) {
        return timeFullFormat.format(seconds * 1000);
    }

    public static String formatDayMonthMillis(long millis) {
        return dayMonthFormat.format(millis);
    }

    public static String formatDayMonth(Date date) {
        return dayMonthFormat.format(date);
    }

    public static String formatMonthYear(long millis) {
        return monthYearFormat.format(millis);
    }

    /**
     * Wraps at one day: 1530 minutes gives 25 h and 30 min, then 25 % 24 = 1, so the format
     * receives 1 and 30 and the day is dropped. The resource string must take two integer
     * arguments in that order.
     */
    public static String formatDurationMinutes(Context context, int minutes) {
        int gio = minutes / 60;
        int phut = minutes - (gio * 60);
        if (gio >= 24) {
            gio %= 24;
        }

        return String.format(
            context.getResources().getString(R.string.format_hour_ticket),
            gio,
            phut
        );
    }

    /**
     * Null, empty and unparsable input all format the current time. Otherwise the ISO string is
     * re-rendered as HH:mm dd/MM/yyyy. Parsing stops after the seconds field, so trailing text
     * such as a fraction or zone suffix is ignored, and the time is read in the local zone.
     */
    public static String formatIsoDateTime(String sDate) {
        long time;
        if (TextUtils.isEmpty(sDate)) {
            time = System.currentTimeMillis();
        } else {
            try {
                time = isoDateTimeFormat.parse(sDate).getTime();
            } catch (Exception e) {
                e.printStackTrace();
                time = System.currentTimeMillis();
            }
        }
        return timeFullFormat.format(time);
    }

    /**
     * Takes a Calendar.DAY_OF_WEEK value, where 1 is Sunday and 7 is Saturday. Any other value
     * falls back to the same name as 1.
     */
    public static String getVietnameseWeekday(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1:
                return "Chủ nhật";
            case 2:
                return "Thứ hai";
            case 3:
                return "Thứ ba";
            case 4:
                return "Thứ tư";
            case 5:
                return "Thứ năm";
            case 6:
                return "Thứ sáu";
            case 7:
                return "Thứ bảy";
            default:
                return "Chủ nhật";
        }
    }

    /** "HH:mm dd/MM/yyyy", the full date and time of a call or SMS record. */
    public static SimpleDateFormat getDateTimeFormat() {
        // This is the same shared instance that formatFullDateTimeFromSeconds and
        // formatIsoDateTime use.
        return timeFullFormat;
    }
}
