package com.peltelix.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of history records (one day, one contact, or a whole period) with its totals. add()
 * takes each record of the group in time order.
 */
public class HistoryItem {

	/**
	 * The item the user opened; DetailHistoryActivity and DailyHistoryActivity show it.
	 */
	public static HistoryItem selected;

	/**
	 * Count, cost and duration of one kind of record.
	 */
	public static class Stats {
		int count;
		float cost;
		int duration;

		public int getCount() {
			return count;
		}

		public float getCost() {
			return cost;
		}

		public int getDuration() {
			return duration;
		}

		void add(CallRecord record) {
			count++;
			// Unpriced records (-1) count but add no cost.
			if (record.getCost() > 0) {
				cost += record.getCost();
			}
			duration += record.getDuration();
		}
	}

	protected int callCount;
	protected int messageCount;
	protected CallRecord firstRecord;
	protected CallRecord lastRecord;
	protected List<CallRecord> items = new ArrayList<CallRecord>();

	protected Stats callStats = new Stats();
	protected Stats smsStats = new Stats();
	protected Stats internalCallStats = new Stats();
	protected Stats externalCallStats = new Stats();
	protected Stats internalSmsStats = new Stats();
	protected Stats externalSmsStats = new Stats();
	protected Stats mainCost = new Stats();
	protected Stats otherCost = new Stats();
	protected CallRecord longestCall;
	protected CallRecord latestCall;

	public static boolean isCall(CallRecord record) {
		return record.getType() == 0 || record.getType() == 2;
	}

	/**
	 * Adds one record to the group and its totals.
	 */
	public void add(CallRecord record) {
		items.add(record);
		if (firstRecord == null) {
			firstRecord = record;
		}
		lastRecord = record;
		boolean call = isCall(record);
		if (call) {
			callCount++;
			callStats.add(record);
			if (longestCall == null || record.getDuration() > longestCall.getDuration()) {
				longestCall = record;
			}
			if (latestCall == null || record.getTime() >= latestCall.getTime()) {
				latestCall = record;
			}
		} else {
			messageCount++;
			smsStats.add(record);
		}
		// Carrier type 1 is the subscriber's own network; 0 and 3 are other networks; service
		// numbers (2) are neither.
		if (record.getCarrierType() == 1) {
			(call ? internalCallStats : internalSmsStats).add(record);
		} else if (record.getCarrierType() == 0 || record.getCarrierType() == 3) {
			(call ? externalCallStats : externalSmsStats).add(record);
		}
		// Ordinary numbers (types 0, 1) against service numbers and short codes (2, 3).
		if (record.getType() == 0 || record.getType() == 1) {
			mainCost.add(record);
		} else {
			otherCost.add(record);
		}
	}

	public List<CallRecord> getItems() {
		return items;
	}

	public int getCallCount() {
		return callCount;
	}

	public int getSmsCount() {
		return messageCount;
	}

	public CallRecord getFirstRecord() {
		return firstRecord;
	}

	public CallRecord getLastRecord() {
		return lastRecord;
	}

	public Stats getCallStats() {
		return callStats;
	}

	public Stats getSmsStats() {
		return smsStats;
	}

	public Stats getInternalCallStats() {
		return internalCallStats;
	}

	public Stats getExternalCallStats() {
		return externalCallStats;
	}

	public Stats getInternalSmsStats() {
		return internalSmsStats;
	}

	public Stats getExternalSmsStats() {
		return externalSmsStats;
	}

	public int getInternalCallCount() {
		return internalCallStats.count;
	}

	public int getExternalCallCount() {
		return externalCallStats.count;
	}

	public int getInternalSmsCount() {
		return internalSmsStats.count;
	}

	public int getExternalSmsCount() {
		return externalSmsStats.count;
	}

	/**
	 * Cost of calls and SMS to ordinary numbers.
	 */
	public Stats getMainCost() {
		return mainCost;
	}

	/**
	 * Cost of service numbers and short codes.
	 */
	public Stats getOtherCost() {
		return otherCost;
	}

	/**
	 * The longest call of the group, or an empty record when it has no call.
	 */
	public CallRecord getLongestCall() {
		return longestCall != null ? longestCall : new CallRecord();
	}

	/**
	 * The most recent call of the group, or null when it has no call.
	 */
	public CallRecord getLatestCall() {
		return latestCall;
	}
}
