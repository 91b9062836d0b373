/*
 * Supplies Comparator instances for trips, bookings, option groups and call records. Each
 * comparator wraps its comparison in a try block. Any exception, such as a null element or a null
 * boxed value, is printed and the pair compares as equal (0), so sorting goes on with those
 * elements left unordered relative to each other. The booking and call-record comparators sort in
 * descending order by swapping their operands.
 */
package com.peltelix.helper;

import com.peltelix.database.CallRecord;
import com.peltelix.database.model.Booking;
import com.peltelix.database.model.OptionGroup;
import com.peltelix.database.model.TicketTrip;

import java.util.Comparator;

public class ComparatorFactory {

    public static Comparator<TicketTrip> tripNumberComparator() {
        return new Comparator<TicketTrip>() {
            @Override
            public int compare(TicketTrip t1, TicketTrip t2) {
                // Departure sort: trips compare by departure time, in minutes since midnight.
                try {
                    Integer t1n = Integer.valueOf(t1.getTotalMinutes());
                    Integer t2n = Integer.valueOf(t2.getTotalMinutes());
                    // Ascending: a trip at 480 minutes sorts before one at 600, because 480
                    // compareTo 600 is negative.
                    return t1n.compareTo(t2n);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }

    public static Comparator<TicketTrip> tripTimeComparator() {
        return new Comparator<TicketTrip>() {
            @Override
            public int compare(TicketTrip t1, TicketTrip t2) {
                try {
                    // Price sort: trips compare by fare.
                    Long t1i = Long.valueOf(t1.getMinFare());
                    Long t2i = Long.valueOf(t2.getMinFare());
                    // Ascending: comparing fares 50000 and 30000 gives a positive result, so the
                    // 30000 trip comes first.
                    return t1i.compareTo(t2i);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }

    public static Comparator<Booking> reverseTimestampComparator() {
        return new Comparator<Booking>() {
            @Override
            public int compare(Booking t1, Booking t2) {
                try {
                    Long t1i = t1.getPickupDate();
                    Long t2i = t2.getPickupDate();
                    // The swapped operands put the newest pickup first. For pickups 100 and 200,
                    // comparing the 100 booking with the 200 booking yields 200.compareTo(100) >
                    // 0, so the 200 booking sorts ahead.
                    return t2i.compareTo(t1i);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }

    public static Comparator<OptionGroup> nameComparator() {
        return new Comparator<OptionGroup>() {
            @Override
            public int compare(OptionGroup t1, OptionGroup t2) {
                try {
                    // String.compareTo is case-sensitive and compares UTF-16 code units, so
                    // uppercase letters sort before lowercase ones and accented letters sort after
                    // plain ASCII ones.
                    return t1.getSearchName().compareTo(t2.getSearchName());
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }

    public static Comparator<CallRecord> reverseSortableComparator() {
        return new Comparator<CallRecord>() {
            @Override
            public int compare(CallRecord t1, CallRecord t2) {
                try {
                    Long t1i = t1.getTime();
                    Long t2i = t2.getTime();
                    // Same swapped order as reverseTimestampComparator: the record with the larger
                    // time comes first.
                    return t2i.compareTo(t1i);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        };
    }
}
