/*
 * Turns a promotion's billing period setting into a period start time and a short label. Promotion
 * calls nextResetTime to find where usage counting begins for a call or message, and then sums
 * usage from that instant up to the event. All dates come from Calendar in the device's default
 * time zone. copyOf gives editors an independent copy of the settings.
 */
package com.peltelix.charge.promotion;

import com.peltelix.helper.NumberFormatter;

import java.util.Calendar;

/**
 * The type selects the period: 0 is a calendar day, 1 is 24 h from startTime minutes past
 * midnight, 2 is dayCount days from day-of-month startTime, and 3 is a calendar month.
 */
public class PeriodCriteria extends ChargeBase {
    int type;
    boolean autoExtend;
    /**
     * Read as minutes past midnight for type 1 and as a day of the month for type 2. Promotion
     * parses and writes it only for those two types.
     */
    int startTime;
    /**
     * Only describe reads this. nextResetTime does not use it.
     */
    int dayCount;
    /**
     * Starts at 0, so a period parsed without a price is described with a price of 0.
     */
    int price = 0;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isAutoExtend() {
        return autoExtend;
    }

    public void setAutoExtend(boolean autoExtend) {
        this.autoExtend = autoExtend;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Builds the label that Promotion.toTagItems shows, with price formatted by NumberFormatter.
     * Type 1 omits startTime, and an unknown type yields "...".
     */
    public String describe() {

        if (type == 0) {
            return "Sử dụng trong ngày (giá " + NumberFormatter.getInstance().formatInt(price) + " đ)";

        } else if (type == 1) {
            return "Sử dụng trong 24h kể từ khi đăng ký (giá " + NumberFormatter.getInstance().formatInt(price) + " đ)";

        } else if (type == 2) {
            return "Sử dụng trong " + dayCount + " ngày (giá " + NumberFormatter.getInstance().formatInt(price) + " đ)";

        } else if (type == 3) {
            return "Sử dụng trong tháng (giá " + NumberFormatter.getInstance().formatInt(price) + " đ)";

        } else {
            return "...";
        }
    }

    /**
     * Copies all five fields into a new instance, so later edits to the copy leave the source
     * unchanged. Null input gives null.
     */
    public static PeriodCriteria copyOf(PeriodCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        PeriodCriteria newCriteria = new PeriodCriteria();
        newCriteria.type = criteria.type;
        newCriteria.startTime = criteria.startTime;
        newCriteria.autoExtend = criteria.autoExtend;
        newCriteria.dayCount = criteria.dayCount;
        newCriteria.price = criteria.price;
        return newCriteria;
    }


    // Start of the billing period that contains the given time
    public long nextResetTime(long date) {
        // Works in local time, so a period starts at local midnight or at the local day of the
        // month, not UTC.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        // The period is a calendar day: the time is cut back to 00:00:00.000 of the same day.
        if (type == 0) {

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        } else if (type == 1) {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // For example, startTime 480 puts the candidate at 08:00 today.
            calendar.add(Calendar.MINUTE, startTime);

            // With the 08:00 candidate, 09:00 keeps today 08:00 while 07:00 steps back to
            // yesterday 08:00. An event at exactly 08:00 also steps back because the test is >=.
            if (calendar.getTimeInMillis() >= date) {
                calendar.add(Calendar.HOUR_OF_DAY, -24);
            }

            return calendar.getTimeInMillis();
        } else if (type == 3) {
            // The period is a calendar month: its start is 00:00 on the 1st of the current month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTimeInMillis();
        } else if (type == 2) {
            // For type 2, startTime is a day of month and dayCount is not used. With 15, 10 March maps to
            // 15 February and 20 March maps to 15 March.
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(startTime, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            if (calendar.getTimeInMillis() > date) {
                // Moving to day 1 first means the month step starts from a day every month has.
                // getActualMaximum then reports the previous month's length for the clamp.
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.MONTH, -1);
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(startTime, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            }


            return calendar.getTimeInMillis();

        }

        // Any other type returns the input time unchanged, so usage is counted from the event
        // itself.
        return date;
    }

}
