/*
 * Loads the services of one network from the services table and returns them keyed by USSD code.
 */
package com.peltelix.database;

import android.content.Context;
import android.database.Cursor;

import com.jiongbull.jlog.JLog;

import java.util.HashMap;
import java.util.Map;

public class ServiceDao extends DbHelper {
	
	public ServiceDao(Context context) {
		super(context);
	}
	
	public Map<String, ServiceInfo> findByNetwork(String network) {
		Map<String, ServiceInfo> map = new HashMap<String, ServiceInfo>();
		// A null network returns an empty map without querying.
		if(network == null) {
			return map;
		}

		Cursor cursor = db.query("services", null, "network = ? order by priority desc", new String[] { network }, null, null, null );

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ServiceInfo s = readService(cursor);
			// Rows arrive in descending priority, so when two rows share a USSD code the later,
			// lower-priority row replaces the earlier one; the HashMap keeps no order.
			map.put(s.getUssdCode(), s);
			JLog.i("safephone", s.toString());
			cursor.moveToNext();
		}
		cursor.close();
		return map;
	}
	
	private ServiceInfo readService(Cursor cursor) {
		ServiceInfo service = new ServiceInfo();
	
		// Columns are read by position in table order; adding or moving a column shifts every
		// later field.
		int idx = 0;
		service.setId(cursor.getInt(idx++));
		service.setNetwork(cursor.getString(idx++));
		service.setTitle(cursor.getString(idx++));
		service.setCode(cursor.getString(idx++));
		service.setPriority(cursor.getInt(idx++));
		service.setUssdCode(cursor.getString(idx++));
		service.setBalanceCmd(cursor.getString(idx++));
		service.setKind(cursor.getString(idx++));
		service.setParam(cursor.getString(idx++));
		service.setReply(cursor.getString(idx++));
		service.setPattern(cursor.getString(idx++));
		service.setOperator(cursor.getString(idx++));
		service.setUnit(cursor.getString(idx++));
		service.setSender(cursor.getString(idx++));
		service.setCost(cursor.getFloat(idx++));
		service.setExtra1(cursor.getString(idx++));
		service.setExtra2(cursor.getString(idx++));
		service.setExtra3(cursor.getString(idx++));
		service.setExtra4(cursor.getString(idx++));
		service.setExtra5(cursor.getString(idx++));
		return service;
	}
}
