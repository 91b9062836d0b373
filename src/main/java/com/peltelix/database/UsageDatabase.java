package com.peltelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for data_usage: one row per day of mobile data use.
 */
public class UsageDatabase extends DbHelper {

	public UsageDatabase(Context context) {
		super(context);
	}

	private static ContentValues toValues(UsageRecord record) {
		ContentValues values = new ContentValues();
		values.put("start_time", record.getStartTime());
		values.put("update_time", record.getUpdateTime());
		values.put("received", record.getRxUsage());
		values.put("transmitted", record.getTxUsage());
		values.put("total", record.getTotalUsage());
		values.put("last_boot_received", record.getRxBytes());
		values.put("last_boot_transmitted", record.getTxBytes());
		values.put("period_start_time", record.getPeriodStart());
		return values;
	}

	private static UsageRecord readRecord(Cursor cursor) {
		UsageRecord record = new UsageRecord();
		record.setId(cursor.getLong(cursor.getColumnIndex("id")));
		record.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
		record.setUpdateTime(cursor.getLong(cursor.getColumnIndex("update_time")));
		record.setRxUsage(cursor.getLong(cursor.getColumnIndex("received")));
		record.setTxUsage(cursor.getLong(cursor.getColumnIndex("transmitted")));
		record.setTotalUsage(cursor.getLong(cursor.getColumnIndex("total")));
		record.setRxBytes(cursor.getLong(cursor.getColumnIndex("last_boot_received")));
		record.setTxBytes(cursor.getLong(cursor.getColumnIndex("last_boot_transmitted")));
		record.setPeriodStart(cursor.getLong(cursor.getColumnIndex("period_start_time")));
		return record;
	}

	/**
	 * Adds a row and returns its id.
	 */
	public long insert(UsageRecord record) {
		return db.insert("data_usage", null, toValues(record));
	}

	public void update(UsageRecord record) {
		db.update("data_usage", toValues(record), "id = ?", new String[] { String.valueOf(record.getId()) });
	}

	/**
	 * The most recent row, or null when none is stored.
	 */
	public UsageRecord getLastRecord() {
		List<UsageRecord> records = loadRecords(1);
		return records.isEmpty() ? null : records.get(0);
	}

	/**
	 * The latest count rows, newest first.
	 */
	public List<UsageRecord> loadRecords(int count) {
		List<UsageRecord> records = new ArrayList<UsageRecord>();
		Cursor cursor = db.query("data_usage", null, null, null, null, null, "start_time DESC, id DESC", String.valueOf(count));
		try {
			while (cursor.moveToNext()) {
				records.add(readRecord(cursor));
			}
		} finally {
			cursor.close();
		}
		return records;
	}

	/**
	 * Marks the stored rows with the given sync status (the type column).
	 */
	public void setSyncStatus(int status) {
		ContentValues values = new ContentValues();
		values.put("type", status);
		db.update("data_usage", values, null, null);
	}

	/**
	 * Bytes used by the days that start in [start, end), both in epoch milliseconds; an end of 0
	 * leaves the range open.
	 */
	public long getTotalUsage(long start, long end) {
		Cursor cursor;
		if (end > 0) {
			cursor = db.rawQuery("SELECT SUM(total) FROM data_usage WHERE start_time >= ? AND start_time < ?",
					new String[] { String.valueOf(start / 1000), String.valueOf(end / 1000) });
		} else {
			cursor = db.rawQuery("SELECT SUM(total) FROM data_usage WHERE start_time >= ?",
					new String[] { String.valueOf(start / 1000) });
		}
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
