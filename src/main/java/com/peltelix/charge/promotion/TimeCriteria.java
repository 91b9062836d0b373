/*
 * Stores a list of hour ranges in which a promotion applies, checked against an event's local hour
 * of day. Promotion builds the list from JSON with addRange, writes it back through getRanges, and
 * calls isActiveAt before pricing a call or SMS. toTagItems and describe turn the same ranges into
 * display text.
 */
package com.peltelix.charge.promotion;

import com.ns.developer.tagview.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeCriteria extends ChargeBase {
    /**
     * Each range uses whole hours, with start included and end excluded. The list stays in
     * insertion order.
     */
    private List<TimeRange> ranges = new ArrayList<>();

    public void addRange(int start, int end) {
        ranges.add(new TimeRange(start, end));
    }

    public void removeRange(int index) {
        ranges.remove(index);
    }

    /**
     * Tag ids run 0, 1, 2 in list order, which is the same index removeRange takes.
     */
    public ArrayList<a_2> toTagItems() {
        ArrayList<a_2> tags = new ArrayList<>();
        int i = 0;
        for (TimeRange range : ranges) {
            tags.add(new a_2(i++, range.start + "h - " + range.end + "h"));
        }
        return tags;

    }

    public static TimeCriteria copyOf(TimeCriteria criteria) {
        if (criteria == null) {
            return null;
        }
        TimeCriteria res = new TimeCriteria();
        for (TimeRange range : criteria.ranges) {
            res.addRange(range.start, range.end);
        }
        return res;
    }

    public String describe() {

        String res = "Trong khoảng ";
        for (TimeRange range : ranges) {
            res += range.start + "h-" + range.end + "h ";
        }
        return res;
    }

    /**
     * Returns the live list, so changes through it change this criteria.
     */
    public List<TimeRange> getRanges() {
        return ranges;
    }

    /**
     * Uses only the local hour. A range 8 to 17 matches 16:59 but not 17:30, since hour 17 is not
     * below 17. A range matches only when start < end, and an empty list always returns false.
     */
    public boolean isActiveAt(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        for (TimeRange range : ranges) {
            if (hour >= range.start && hour < range.end) {
                return true;
            }
        }
        return false;
    }
}
