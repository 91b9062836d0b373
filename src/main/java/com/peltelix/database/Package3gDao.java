/*
 * Loads the data packages of one network from the package3g table, mapping each row by column
 * position onto Package3g.
 */
package com.peltelix.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Package3gDao extends DbHelper {
	
	public Package3gDao(Context context) {
		super(context);
	}
	
	public List<Package3g> findByNetwork(String network) {
		List<Package3g> list = new ArrayList<Package3g>();
		// String.valueOf turns a null network into the text "null", so the query still runs; an
		// empty result gives an empty list since isAfterLast is true at once.
		Cursor cursor = db.query("package3g", null, "network = ?", new String[] { String.valueOf(network) }, null, null, null );

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Package3g group = readPackage(cursor);
			list.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		return list;
	}
	
	private Package3g readPackage(Cursor cursor) {
		Package3g pkg = new Package3g();
		pkg.setId(cursor.getInt(0));
		pkg.setNetwork(cursor.getString(1));
		pkg.setName(cursor.getString(2));
		pkg.setServiceNumber(cursor.getString(3));
		pkg.setRegSms(cursor.getString(4));
		pkg.setUnregSms(cursor.getString(5));
		pkg.setPrice(cursor.getFloat(6));
		pkg.setVolumeText(cursor.getString(7));
		// Only nine columns are read, so dataMb and periodDays keep their default 0 and describe()
		// leaves out the data and period parts for these objects.
		pkg.setBlockPrice(cursor.getFloat(8));
		return pkg;
	}
}
