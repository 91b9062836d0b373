package com.peltelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO for the history table: the calls and SMS copied from the device logs, with their cost.
 * Times are epoch milliseconds; a start or end of 0 leaves that side of a range open.
 */
public class HistoryDatabase extends DbHelper {

	public HistoryDatabase(Context context) {
		super(context);
	}

	private static ContentValues toValues(CallRecord record) {
		ContentValues values = new ContentValues();
		values.put("_time", record.getTime());
		values.put("_date", record.getFormattedDate());
		values.put("number", record.getNumber());
		values.put("type", record.getType());
		values.put("cost", record.getCost());
		values.put("duration", record.getDuration());
		values.put("content", record.getContent());
		values.put("origin_id", record.getId());
		values.put("direction", record.getDirection());
		values.put("name", record.getName());
		values.put("is_intra", record.getCarrierType());
		values.put("sim_num", record.getSimSlot());
		return values;
	}

	private static CallRecord readRecord(Cursor cursor) {
		CallRecord record = new CallRecord();
		record.setId(cursor.getInt(cursor.getColumnIndex("id")));
		record.setDate(cursor.getLong(cursor.getColumnIndex("_time")));
		record.setFormattedDate(cursor.getString(cursor.getColumnIndex("_date")));
		record.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		record.setType(cursor.getInt(cursor.getColumnIndex("type")));
		record.setCost(cursor.getFloat(cursor.getColumnIndex("cost")));
		record.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		record.setContent(cursor.getString(cursor.getColumnIndex("content")));
		record.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
		record.setName(cursor.getString(cursor.getColumnIndex("name")));
		record.setCarrierType(cursor.getInt(cursor.getColumnIndex("is_intra")));
		record.setSim(cursor.getInt(cursor.getColumnIndex("sim_num")));
		return record;
	}

	/**
	 * Stores a record taken from the device log; its id becomes origin_id. A record already stored
	 * (same origin_id and type) is left as it is.
	 */
	public void insertCall(CallRecord record) {
		db.insertWithOnConflict("history", null, toValues(record), SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Writes a re-priced record back. stored is true for a record read from this table (matched
	 * by its row id), false for one built from the device log (matched by origin_id and type, and
	 * inserted when missing).
	 */
	public void updateCallRecord(CallRecord record, boolean stored) {
		if (stored) {
			ContentValues values = new ContentValues();
			values.put("type", record.getType());
			values.put("cost", record.getCost());
			values.put("is_intra", record.getCarrierType());
			db.update("history", values, "id = ?", new String[] { String.valueOf(record.getId()) });
		} else {
			ContentValues values = toValues(record);
			int rows = db.update("history", values, "origin_id = ? AND type = ?",
					new String[] { String.valueOf(record.getId()), String.valueOf(record.getType()) });
			if (rows == 0) {
				db.insertWithOnConflict("history", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
	}

	/**
	 * Deletes records read from this table, by row id.
	 */
	public void deleteRecords(ArrayList<Integer> ids) {
		for (Integer id : ids) {
			db.delete("history", "id = ?", new String[] { String.valueOf(id) });
		}
	}

	private List<CallRecord> query(String selection, List<String> args) {
		List<CallRecord> list = new ArrayList<CallRecord>();
		Cursor cursor = db.query("history", null, selection, args.toArray(new String[args.size()]), null, null, "_time ASC, id ASC");
		try {
			while (cursor.moveToNext()) {
				list.add(readRecord(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static StringBuilder range(long start, long end, List<String> args) {
		StringBuilder where = new StringBuilder("1 = 1");
		if (start > 0) {
			where.append(" AND _time >= ?");
			args.add(String.valueOf(start));
		}
		if (end > 0) {
			where.append(" AND _time <= ?");
			args.add(String.valueOf(end));
		}
		return where;
	}

	/**
	 * All calls and SMS between start and end, oldest first.
	 */
	public List<CallRecord> getCallRecords(long start, long end) {
		List<String> args = new ArrayList<String>();
		return query(range(start, end, args).toString(), args);
	}

	/**
	 * Records with (or, when exclude is true, without) one of the given numbers, oldest first.
	 */
	public List<CallRecord> getRecords(long start, long end, List<String> numbers, boolean exclude) {
		List<String> args = new ArrayList<String>();
		StringBuilder where = range(start, end, args);
		if (numbers != null && !numbers.isEmpty()) {
			where.append(exclude ? " AND number NOT IN (" : " AND number IN (");
			for (int i = 0; i < numbers.size(); i++) {
				where.append(i == 0 ? "?" : ", ?");
				args.add(numbers.get(i));
			}
			where.append(")");
		}
		return query(where.toString(), args);
	}

	/**
	 * SMS of short codes (type 3), grouped by number, each list oldest first.
	 */
	public Map<String, List<CallRecord>> getRecordsByNumber(long start, long end) {
		List<String> args = new ArrayList<String>();
		StringBuilder where = range(start, end, args).append(" AND type = 3");
		Map<String, List<CallRecord>> map = new LinkedHashMap<String, List<CallRecord>>();
		for (CallRecord record : query(where.toString(), args)) {
			List<CallRecord> list = map.get(record.getNumber());
			if (list == null) {
				list = new ArrayList<CallRecord>();
				map.put(record.getNumber(), list);
			}
			list.add(record);
		}
		return map;
	}

	/**
	 * Total cost of the records since the given time; unpriced records (-1) are left out.
	 */
	public float getUsageSince(long since) {
		Cursor cursor = db.rawQuery("SELECT SUM(cost) FROM history WHERE _time >= ? AND cost > 0",
				new String[] { String.valueOf(since) });
		try {
			return cursor.moveToFirst() ? cursor.getFloat(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Sent SMS between from and to whose number is on the given network.
	 */
	public int countSms(long from, long to, String network) {
		int count = 0;
		for (CallRecord record : getCallRecords(from, to)) {
			if (!HistoryItem.isCall(record) && record.getDirection() == 1
					&& (network == null || network.equals(record.getNetwork()))) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Seconds of calls between from and to to numbers on the given network.
	 */
	public int sumCallDuration(long from, long to, String network) {
		int seconds = 0;
		for (CallRecord record : getCallRecords(from, to)) {
			if (HistoryItem.isCall(record) && record.getDirection() == 1
					&& (network == null || network.equals(record.getNetwork()))) {
				seconds += record.getDuration();
			}
		}
		return seconds;
	}

	/**
	 * Adds up the records between start and end into summary and returns one CostSummary per day,
	 * newest day first. sim 1 or 2 keeps that SIM's records only; 0 keeps all.
	 */
	public List<HistoryItem> queryHistory(long start, long end, CostSummary summary, int sim) {
		List<String> args = new ArrayList<String>();
		StringBuilder where = range(start, end, args);
		if (sim > 0) {
			where.append(" AND sim_num = ?");
			args.add(String.valueOf(sim));
		}
		List<HistoryItem> days = new ArrayList<HistoryItem>();
		CostSummary day = null;
		String dayKey = null;
		for (CallRecord record : query(where.toString(), args)) {
			if (summary != null) {
				summary.add(record);
			}
			if (day == null || !record.getDateKey().equals(dayKey)) {
				day = new CostSummary();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(record.getTime());
				day.setDate(cal.getTime());
				dayKey = record.getDateKey();
				days.add(0, day);
			}
			day.add(record);
		}
		return days;
	}
}
