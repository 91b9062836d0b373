package com.peltelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * DAO for the balance table: the balance readings, the first of which (milestone = 1) is the
 * point the balance screen measures from.
 */
public class BalanceDatabase extends DbHelper {

	public BalanceDatabase(Context context) {
		super(context);
	}

	public void saveBalance(BalanceInfo balance) {
		ContentValues values = new ContentValues();
		values.put("time", balance.getTime());
		values.put("main_balance", balance.getMainBalance());
		values.put("promotion_balance", balance.getPromotionBalance());
		values.put("main_balance_text", balance.getMainBalanceText());
		values.put("promotion_balance_text", balance.getPromotionBalanceText());
		values.put("delta", balance.getDelta());
		values.put("spent", balance.getUsage());
		values.put("milestone", balance.getMilestone());
		balance.setId((int) db.insert("balance", null, values));
	}

	/**
	 * Keeps the milestone mark on the earliest marked reading only.
	 */
	public void keepFirstMilestoneOnly() {
		BalanceInfo milestone = findMilestone();
		if (milestone != null) {
			ContentValues values = new ContentValues();
			values.put("milestone", 0);
			db.update("balance", values, "milestone = 1 AND id <> ?", new String[] { String.valueOf(milestone.getId()) });
		}
	}

	/**
	 * Deletes every reading, so the next one becomes the new milestone.
	 */
	public void deleteAll() {
		db.delete("balance", null, null);
	}

	/**
	 * The milestone reading, or null when there is none.
	 */
	public BalanceInfo findMilestone() {
		Cursor cursor = db.query("balance", null, "milestone = ?", new String[] { "1" }, null, null, "time ASC, id ASC", "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			BalanceInfo balance = new BalanceInfo();
			balance.setId(cursor.getInt(cursor.getColumnIndex("id")));
			balance.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			balance.setMainBalance(cursor.getInt(cursor.getColumnIndex("main_balance")));
			balance.setPromotionBalance(cursor.getInt(cursor.getColumnIndex("promotion_balance")));
			balance.setMainBalanceText(cursor.getString(cursor.getColumnIndex("main_balance_text")));
			balance.setPromotionBalanceText(cursor.getString(cursor.getColumnIndex("promotion_balance_text")));
			balance.setDelta(cursor.getInt(cursor.getColumnIndex("delta")));
			balance.setUsage(cursor.getInt(cursor.getColumnIndex("spent")));
			balance.setMilestone(cursor.getInt(cursor.getColumnIndex("milestone")));
			return balance;
		} finally {
			cursor.close();
		}
	}
}
