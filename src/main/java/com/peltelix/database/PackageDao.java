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
	
	/**
	 * The ORDER BY is appended to the selection, so prepaid plans come first. The network itself
	 * is still passed as a bound argument.
	 */
	public List<PackageInfo2> findByNetwork(String network) {
		List<PackageInfo2> list = new ArrayList<PackageInfo2>();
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
		// Returns null when no row has this id. Only the first matching row is read.
		Cursor cursor = db.query("packages", null, "id = " + id, null, null, null, null );
		if (cursor.moveToFirst()) {
			result = readPackage(cursor);
			JLog.i("safephone", "Goi cuoc " + result.getTitle());
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Each read advances the shared index, so every column must appear in table order. Inserting
	 * or moving one shifts every later field. A row counts as prepaid only when is_prepaid is
	 * exactly 1.
	 */
	private PackageInfo2 readPackage(Cursor cursor) {
		
		PackageInfo2 info = new PackageInfo2();
	
		int idx = 0;
		info.setId(cursor.getInt(idx++));
		info.setName(cursor.getString(idx++));
		info.setType(cursor.getInt(idx++));
		info.setCode(cursor.getString(idx++));
		info.setMonthlyFee(cursor.getFloat(idx++));
		info.setInternalCallRate(cursor.getFloat(idx++));
		info.setExternalCallRate(cursor.getFloat(idx++));
		info.setFixedLineCallRate(cursor.getFloat(idx++));
		info.setBillingBlock(cursor.getInt(idx++));
		info.setInternalSmsRate(cursor.getFloat(idx++));
		info.setExternalSmsRate(cursor.getFloat(idx++));
		info.setInternationalSmsRate(cursor.getFloat(idx++));
		info.setDataRate(cursor.getFloat(idx++));
		info.setVideoCallRate(cursor.getFloat(idx++));
		info.setMmsRate(cursor.getFloat(idx++));
		info.setDescription(cursor.getString(idx++));
		info.setNetwork(cursor.getString(idx++));
		info.setPrepaid(cursor.getInt(idx++) == 1);
		info.setNote(cursor.getString(idx++));
		return info;
	}
}
