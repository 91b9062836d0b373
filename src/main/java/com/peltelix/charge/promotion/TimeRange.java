package com.peltelix.charge.promotion;

/**
 * Hours of the day in which a promotion applies: from start (included) to end (excluded), 0-24.
 */
public class TimeRange {
    public final int start;
    public final int end;

    public TimeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
