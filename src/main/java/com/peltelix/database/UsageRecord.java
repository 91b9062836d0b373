package com.peltelix.database;

/**
 * One day of mobile data usage, a row of data_usage. Times are epoch seconds (periodStart is in
 * milliseconds, as the app state keeps it); byte counts are bytes. rxBytes/txBytes are the raw
 * device counters at the last sample, the baseline for the next one.
 */
public class UsageRecord {
	private long id;
	private long startTime;
	private long updateTime;
	private long rxUsage;
	private long txUsage;
	private long totalUsage;
	private long rxBytes;
	private long txBytes;
	private long periodStart;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getRxUsage() {
		return rxUsage;
	}

	public void setRxUsage(long rxUsage) {
		this.rxUsage = rxUsage;
	}

	public long getTxUsage() {
		return txUsage;
	}

	public void setTxUsage(long txUsage) {
		this.txUsage = txUsage;
	}

	public long getTotalUsage() {
		return totalUsage;
	}

	public void setTotalUsage(long totalUsage) {
		this.totalUsage = totalUsage;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public long getPeriodStart() {
		return periodStart;
	}

	public void setPeriodStart(long periodStart) {
		this.periodStart = periodStart;
	}
}
