/*
 * Holds one contact's history entry, a name and a date, and turns that date into three display
 * strings: the day of month, a month-and-year line, and a weekday label that becomes the today or
 * yesterday text when the date is recent. computeDateLabels reads date, so setDate must be called
 * first; the count and record getters return fields inherited from HistoryItem.
 */
package com.peltelix.screen.history;

import com.peltelix.database.CallRecord;
import com.peltelix.database.HistoryItem;

import java.util.Calendar;
import java.util.Date;

public class ContactHistory extends HistoryItem {

    String contactName;
    Date date;
    String dayLabel;
    String monthYearLabel;
    String weekdayLabel;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Two days in milliseconds, 172,800,000, which still fits in int arithmetic before it is
     * widened to long; it only decides whether the day comparison below runs.
     */
    long recentWindowMillis = 2 * 24 * 60 * 60 * 1000;

    public void computeDateLabels(Calendar now) {
        Calendar itemCal = Calendar.getInstance();
        itemCal.setTime(date);
        dayLabel = "" + itemCal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from zero, hence the +1.
        monthYearLabel = "Tháng " + (itemCal.get(Calendar.MONTH) + 1) + " năm " + itemCal.get(Calendar.YEAR);
        // check for yesterday/today
        boolean labeled = false;
        // Only dates less than two days old, or in the future, get the day-difference check; a
        // null now goes straight to the weekday name.
        if (now != null &&
                now.getTime().getTime() - date.getTime() < recentWindowMillis) {
            // Day-of-year difference; across New Year the item year's length is added, e.g. Dec 31
            // (365) to Jan 1 (1) gives 1 - 365 + 365 = 1, the yesterday case.
            int daysDiff = now.get(Calendar.DAY_OF_YEAR) - itemCal.get(Calendar.DAY_OF_YEAR);
            if (now.get(Calendar.YEAR) > itemCal.get(Calendar.YEAR)) {
                daysDiff += itemCal.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            if (daysDiff == 0) {
                weekdayLabel = "Hôm nay";
                labeled = true;
            } else if (daysDiff == 1) {
                weekdayLabel = "Hôm qua";
                labeled = true;
            }
        }

        // default label
        if (!labeled) {
            switch (itemCal.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    weekdayLabel = "Chủ nhật";
                    break;
                case Calendar.MONDAY:
                    weekdayLabel = "Thứ 2";
                    break;
                case Calendar.TUESDAY:
                    weekdayLabel = "Thứ 3";
                    break;
                case Calendar.WEDNESDAY:
                    weekdayLabel = "Thứ 4";
                    break;
                case Calendar.THURSDAY:
                    weekdayLabel = "Thứ 5";
                    break;
                case Calendar.FRIDAY:
                    weekdayLabel = "Thứ 6";
                    break;
                case Calendar.SATURDAY:
                    weekdayLabel = "Thứ 7";
                    break;
            }
        }
    }

    @Override
    public int getCallCount() {
        return callCount;
    }

    @Override
    public int getSmsCount() {
        return messageCount;
    }

    @Override
    public CallRecord getFirstRecord() {
        return firstRecord;
    }

    @Override
    public CallRecord getLastRecord() {
        return lastRecord;
    }
}
