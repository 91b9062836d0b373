/*
 * Reads calling-plan rows from the packages table into PackageInfo2 objects, either all plans of
 * one network or one plan by id. Both queries share readPackage, which maps columns by position.
 */
package com.peltelix.database;

import android.content.Context;
import android.database.Cursor;

import com.jiongbull.jlog.JLog;

import java.util.ArrayList;
import java.util.List;

public class PackageDao extends DbHelper {
	
	public PackageDao(Context context) {
		super(context);
	}
	
	public List<PackageInfo2> findByNetwork(String network) {
		List<PackageInfo2> list = new ArrayList<PackageInfo2>();
		// The ORDER BY clause rides inside the selection text, so rows with a higher is_prepaid
		// value come first.
		Cursor cursor = db.query("packages", null, "network = ? order by is_prepaid DESC", new String[] { String.valueOf(network) }, null, null, null );

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PackageInfo2 group = readPackage(cursor);
			list.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	public PackageInfo2 findById(int id) {
		PackageInfo2 result = null;
		// The id is an int, so concatenating it puts only digits into the clause.
		Cursor cursor = db.query("packages", null, "id = " + id, null, null, null, null );
		// Returns null when no row has this id; if several match, only the first is read.
		if (cursor.moveToFirst()) {
			result = readPackage(cursor);
			JLog.i("safephone", "Goi cuoc " + result.getName());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Each read advances the shared index, so every column must appear in table order. Inserting
	 * or moving one shifts every later field. A row counts as switchable only when is_switchable
	 * is exactly 1.
	 */
	private PackageInfo2 readPackage(Cursor cursor) {
		
		PackageInfo2 info = new PackageInfo2();
	
		int idx = 0;
		info.setId(cursor.getInt(idx++));
		info.setNetwork(cursor.getString(idx++));
		// The prepaid flag is kept as the raw int, unlike is_switchable, which is turned into a
		// boolean below.
		info.setPrepaidFlag(cursor.getInt(idx++));
		info.setName(cursor.getString(idx++));
		info.setIntraCostPerMinute(cursor.getFloat(idx++));
		info.setIntraCostPerSecond(cursor.getFloat(idx++));
		info.setExtraCostPerMinute(cursor.getFloat(idx++));
		info.setExtraCostPerSecond(cursor.getFloat(idx++));
		info.setBillingPulse(cursor.getInt(idx++));
		info.setIntraFirstBlockCost(cursor.getFloat(idx++));
		info.setExtraFirstBlockCost(cursor.getFloat(idx++));
		info.setIntraSmsCost(cursor.getFloat(idx++));
		info.setExtraSmsCost(cursor.getFloat(idx++));
		info.setRoamingSmsCost(cursor.getFloat(idx++));
		info.setMonthlyFee(cursor.getFloat(idx++));
		info.setShortIntro(cursor.getString(idx++));
		info.setIntro(cursor.getString(idx++));
		info.setSmsSwitchable(cursor.getInt(idx++) == 1);
		info.setSmsText(cursor.getString(idx++));
		return info;
	}
}
