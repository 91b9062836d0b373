/*
 * Reads the newest call, the outgoing call history and sent or received SMS from the Android
 * content providers, and turns each row into a CallRecord with a normalized number, formatted
 * date, number type, direction and cost. Each public entry point picks either a plain query or a
 * dual-SIM variant. The variant is used only when the saved dual-SIM JSON exists and the app state
 * reports dual SIM; it reads a column name and a SIM 2 marker from that JSON to tag each record as
 * SIM 1 or 2. Costs come from AppUtils.calcCost with the tariff held in the shared app state. When
 * that tariff is absent, getCachedTariff loads it and writes it back into the state, and -1 marks
 * a record with no tariff. Every query returns null or an empty list when the permission it checks
 * is missing, and logs then swallows any exception raised while reading.
 */
package com.peltelix.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import com.jiongbull.jlog.JLog;
import com.peltelix.AppPreferences;
import com.peltelix.ApplicationController;
import com.peltelix.database.CallRecord;
import com.peltelix.database.PackageDao;
import com.peltelix.database.PackageInfo2;
import com.peltelix.helper.DateFormatter;
import com.peltelix.helper.NumberParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so every call opens its own cursors and, for SMS,
 * builds its own contact-name cache.
 */
public class CallLogHelper {

	/**
	 * Returns the most recent call-log entry, or null without READ_CALL_LOG, with an empty log, or
	 * when the provider returns no cursor. The dual-SIM path runs only when both the saved
	 * dual-SIM JSON and the app state's dual-SIM flag are present. On the other path the record is
	 * not given a SIM tag.
	 */
	public static CallRecord getLatestCallRecord(Context context) {
		if (AppPreferences.getDualSim(context) != null && ApplicationController.getInstance().getAppState().isDualSim()) {
			return queryLatestCallRecordWithFormat(context);
		} else {
			return queryLatestCallRecord(context);
		}
	}
	
	/**
	 * The newest entry is found by ordering on _id descending and breaking after the first row, so
	 * the highest id wins rather than the latest date.
	 */
	private static CallRecord queryLatestCallRecord(Context context) {
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Cursor cursor = null;
		CallRecord cr = null;
		try {
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, 
					new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, Calls.DATE, "_id","name"}, 
					null, null, Calls._ID + " DESC");
			if(cursor == null) {
				return null;
			}
			
			int numIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int dateIndex = cursor.getColumnIndex(Calls.DATE);
			int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
			int nameIndex = cursor.getColumnIndex("name");
			// The loop body runs at most once: the break at its end leaves cr built from the first
			// row only.
			while(cursor.moveToNext()){	
				cr = new CallRecord();
				String number = AppUtils.normalizePhone(cursor.getString(numIndex));
				// A missing or unparsable date or duration becomes 0 instead of failing the
				// record.
				long date = NumberParser.parseLongOrDefault(cursor.getString(dateIndex), 0);
				int duration = NumberParser.parseIntOrDefault(cursor.getString(durationIndex), 0);
				
				cr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				cr.setDate(date);
				cr.setDuration(duration);
				cr.setNumber(number);
				cr.setFormattedDate(DateFormatter.getDateTimeFormat().format(date));
				// Type 0 marks a number starting with '0' or '+' and 2 anything else; SMS uses 1
				// and 3 for the same split. An empty number is of type 2.
				cr.setType(number.startsWith("0") || number.startsWith("+") ? 0 : 2);
				cr.setName(cursor.getString(nameIndex));
				cr.setExtraInfo(null);
				// The name column is taken as it is; only a null name is replaced by the
				// normalized number.
				if (cr.getName() == null) {
					cr.setName(number);
				}
				// Direction 1 means an outgoing call; incoming, missed and every other call type
				// give 0.
				cr.setDirection(cursor.getInt(typeIndex) == Calls.OUTGOING_TYPE ? 1 : 0);
                // A cost needs a SIM 1 network in the app state. The tariff comes from the state
                // first, otherwise from getCachedTariff with slot 0, which also stores it back
                // into the state. With no network or no tariff the cost is -1.
                if(ApplicationController.getInstance().getAppState().getNetwork() != null){
                	PackageInfo2 tariff = ApplicationController.getInstance().getAppState().getPackageInfo();
                	if(tariff == null){
                		tariff = getCachedTariff(context, 0);
                	}
                	
                	if(tariff != null){
                		// This path passes true as the last argument of calcCost, while the
                		// single-SIM list queries pass false.
                		cr.setCost(AppUtils.calcCost(cr, tariff, context, true));
                	}else{
                		cr.setCost(-1.0F);
                	}
                }else{
                	cr.setCost(-1.0F);
                }
                break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing happens after the break and after any caught exception; a null cursor has
			// already returned above.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return cr;
	}

	
	/**
	 * Works like queryLatestCallRecord and adds the SIM tag. The dual-SIM JSON's call_log_format
	 * object names the call-log column holding the SIM and the value that marks SIM 2. A missing
	 * call_log_format throws a JSONException, which is logged and leaves key null and sim2Value
	 * empty.
	 */
	private static CallRecord queryLatestCallRecordWithFormat(Context context)
	{
		
		JSONObject object = AppPreferences.getDualSim(context);
		String key = null;
		String sim2Value = "";

		if(object != null){
			try {
				JSONObject call_log_format = object.getJSONObject("call_log_format");
				 // optString yields an empty string for a missing entry, so an absent sim2value
				 // never matches and every record becomes SIM 1.
				 key = call_log_format.optString("key");
				 sim2Value = call_log_format.optString("sim2value");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// The permission is checked only after the preferences are read; a denied permission still
		// returns null.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return null;
		}
		Cursor cursor = null;
		CallRecord cr = null;
		try {
			// The SIM column named by key is added to the projection so that its index can be
			// looked up below.
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, 
					new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DURATION, Calls.DATE, "_id","name",key}, 
					null, null, Calls._ID + " DESC");
			if(cursor == null) {
				return null;
			}
			int numIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int dateIndex = cursor.getColumnIndex(Calls.DATE);
			int simIndex = cursor.getColumnIndex(key);
			int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
			int nameIndex = cursor.getColumnIndex("name");
			while(cursor.moveToNext()){	
				cr = new CallRecord();
				// Besides the number, the SIM column is read twice, as text and as an integer, and
				// the two are joined with a dash. A stored 2 reads as 2-2, and the record is SIM 2
				// only if sim2value is exactly that string.
				String number = AppUtils.normalizePhone(cursor.getString(numIndex));
				
				//use key-value to map sim 1 and sim 2
				String cursorKeyValue = cursor.getString(simIndex) + "-" + cursor.getInt(simIndex);
				
				long date = NumberParser.parseLongOrDefault(cursor.getString(dateIndex), 0);
				int duration = NumberParser.parseIntOrDefault(cursor.getString(durationIndex), 0);
				
				cr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				cr.setDate(date);
				cr.setDuration(duration);
				cr.setNumber(number);
				cr.setFormattedDate(DateFormatter.getDateTimeFormat().format(date));
				cr.setType(number.startsWith("0") || number.startsWith("+") ? 0 : 2);
				cr.setName(cursor.getString(nameIndex));
				cr.setExtraInfo(null);
				if (cr.getName() == null) {
					cr.setName(number);
				}
				cr.setDirection(cursor.getInt(typeIndex) == Calls.OUTGOING_TYPE ? 1 : 0);
				
				// get the current callLog sim
				if(cursorKeyValue.equals(sim2Value)) {
					cr.setSim(2);
				} else {
					cr.setSim(1);
				}
				
				// Unlike the single-SIM path, the cost goes through applyCost, which picks the
				// network and tariff by the record's SIM slot.
				applyCost(cr, context);
                break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return cr;
	}
	
	/**
	 * Sets cr's cost from the tariff of the record's SIM. Slot 1 reads the SIM 1 network and
	 * tariff from the app state, and any other slot reads the SIM 2 pair. A tariff already in the
	 * state is used even when that SIM has no network. A missing tariff gives a cost of -1.
	 */
	public static void applyCost(CallRecord cr, Context context) {
		
		PackageInfo2 tariff = null;
        String network = null;
        
        if (cr.getSimSlot() == 1) {
            network = ApplicationController.getInstance().getAppState().getNetwork();	// value of SIM 1 network
            tariff = ApplicationController.getInstance().getAppState().getPackageInfo();		// value of SIM 1 tariff
        } else {
            tariff = ApplicationController.getInstance().getAppState().getPackageInfo2();		// value of SIM 2 tariff	
            network = ApplicationController.getInstance().getAppState().getNetwork2();	// value of SIM 2 network
        }
        
        // Loading from storage is tried only for a SIM with a known network; with neither a
        // network nor a tariff in the state, the cost becomes -1.
        if(tariff == null){
            if(network != null) {
                tariff = getCachedTariff(context, cr.getSimSlot());
            }
        }
		
		
        if(tariff != null){
            // applyCost always passes true to calcCost, including for the dual-SIM list queries
            // that call it.
            cr.setCost(AppUtils.calcCost(cr, tariff, context, true));
        }else{
            cr.setCost(-1.0F);
        }
	}
	
	
	/**
	 * Returns outgoing calls with a nonzero duration, oldest first, within the window the three
	 * arguments choose. It returns an empty list for a null context or when READ_CALL_LOG is
	 * missing. The choice between the dual-SIM and plain query follows the same rule as
	 * getLatestCallRecord.
	 */
	public static List<CallRecord> getCallLogs(Context context, 
			int callLogId, int smsLogId, long date) {

		if(context == null){
			return new ArrayList<CallRecord>();
		}
					
		if (AppPreferences.getDualSim(context) != null && ApplicationController.getInstance().getAppState().isDualSim()) {
			return queryCallLogsWithFormat(context, callLogId, smsLogId, date);
		} else {
			return queryCallLogs(context, callLogId, smsLogId, date);
		}
		
	}
	
	private static List<CallRecord> queryCallLogs(Context context, 
			int callLogId, int smsLogId, long date) {
		List<CallRecord> lcr = new ArrayList<CallRecord>();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return lcr;
		}
		Cursor cursor = null;
		CallRecord cr = null;
		try {
			// The window takes the first case that applies. A positive callLogId keeps ids above
			// it; otherwise a positive smsLogId keeps ids below it; otherwise date keeps calls at
			// or after that millisecond time. Example: callLogId 0, smsLogId 0 and date 1000 give
			// the selection type = 2 and date>= 1000 and duration >0.
			String checkId = "";
			if(callLogId > 0 ){
				checkId = Calls._ID + ">" + callLogId;
			}else if(smsLogId > 0){
				checkId = Calls._ID + "<" + smsLogId;
			}else{
				checkId = Calls.DATE + ">= " + date;
			}
			JLog.i("costlog", checkId);
			// Sorting by date ascending puts the oldest call first, which the closing log line
			// relies on for its from/to range.
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, 
					new String[]{CallLog.Calls.NUMBER,CallLog.Calls.DURATION, Calls.DATE, "_id","name"}, 
					Calls.TYPE + " = " + Calls.OUTGOING_TYPE + " and " + checkId + " and " + Calls.DURATION + " >0", null,Calls.DATE + " ASC");
			if(cursor != null) {
				int numIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int dateIndex = cursor.getColumnIndex(Calls.DATE);
				int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
				int nameIndex = cursor.getColumnIndex("name");			
				while(cursor.moveToNext()){	
					
					cr = new CallRecord();
					String number = AppUtils.normalizePhone(cursor.getString(numIndex));				
					long callDate = NumberParser.parseLongOrDefault(cursor.getString(dateIndex), 0);
					int duration = NumberParser.parseIntOrDefault(cursor.getString(durationIndex), 0);
					
					cr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					cr.setDate(callDate);
					cr.setDuration(duration);
					cr.setNumber(number);
					cr.setFormattedDate(DateFormatter.getDateTimeFormat().format(callDate));
					cr.setType(number.startsWith("0") || number.startsWith("+") ? 0 : 2);
					// Direction is fixed at 1 because the selection admits only outgoing calls.
					cr.setDirection(1);
					cr.setName(cursor.getString(nameIndex));
					if (cr.getName() == null) {
						cr.setName(number);
					}
	                // The cost follows the same single-SIM rule as queryLatestCallRecord, but
	                // calcCost gets false as its last argument.
	                if(ApplicationController.getInstance().getAppState().getNetwork() != null){    	
	                	PackageInfo2 tariff = ApplicationController.getInstance().getAppState().getPackageInfo();
	                	if(tariff == null){
	                		tariff = getCachedTariff(context, 0);
	                	}
	                	
	                	if(tariff != null){
	                		cr.setCost(AppUtils.calcCost(cr, tariff, context, false));
	                	}else{
	                		cr.setCost(-1.0F);
	                	}
	                }else{
	                	cr.setCost(-1.0F);
	                }  
	                // A record is added even when its cost is -1.
	                lcr.add(cr);
				}
			}
			       
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		// The first and last entries bound the logged range because the query sorted by date
		// ascending.
		if (lcr.size() > 0) {
			JLog.i("costlog", "Get Calllog from " + lcr
					.get(0).getFormattedDate() + " to " + lcr.get(lcr.size()-1).getFormattedDate());
		} else {
			JLog.i("costlog", "Get 0 Calllog");
		}
		return lcr;
	}

	/**
	 * Returns up to limit call-log entries of any call type, newest first, with number, date,
	 * duration and name. No type, direction, SIM tag or cost is set, and there is no dual-SIM
	 * variant.
	 */
	public static ArrayList<CallRecord> getRecentCallLogs(Context context, int limit) {
		ArrayList<CallRecord> lcr = new ArrayList<CallRecord>();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return lcr;
		}
		Cursor cursor = null;
		CallRecord cr = null;

		// The limit is appended to the sort order: a limit of 20 sends date DESC LIMIT 20 to the
		// provider.
		String checkId = "date DESC LIMIT " + limit;		
		
		try {
			JLog.i("costlog", "");
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, 
					new String[]{CallLog.Calls.NUMBER,CallLog.Calls.DURATION, Calls.DATE, "_id","name"}, 
					null, null, checkId);
			if(cursor != null) {
				int numIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int dateIndex = cursor.getColumnIndex(Calls.DATE);
				int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
				int nameIndex = cursor.getColumnIndex("name");			
				while(cursor.moveToNext()){	
					
					cr = new CallRecord();
					String number = AppUtils.normalizePhone(cursor.getString(numIndex));				
					long date = NumberParser.parseLongOrDefault(cursor.getString(dateIndex), 0);
					int duration = NumberParser.parseIntOrDefault(cursor.getString(durationIndex), 0);
					
					cr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					cr.setDate(date);
					cr.setDuration(duration);
					cr.setNumber(number);
					cr.setFormattedDate(DateFormatter.getDateTimeFormat().format(date));
					cr.setName(cursor.getString(nameIndex));
					if (cr.getName() == null) {
						cr.setName(number);
					}
	                lcr.add(cr);
				}
			}
			   
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		if (lcr.size() > 0) {
			// Because this list is newest first, the logged from date is the later of the two.
			JLog.i("costlog", "Get Calllog from " + lcr
					.get(0).getFormattedDate() + " to " + lcr.get(lcr.size()-1).getFormattedDate());
		} else {
			JLog.i("costlog", "Get 0 Calllog");
		}
		return lcr;
	}

	/**
	 * The dual-SIM form of queryCallLogs: it uses the same window and outgoing-only filter, adds a
	 * SIM tag from call_log_format, and costs each record through applyCost. Here any exception
	 * from reading the JSON is caught, not only a JSONException.
	 */
	private static List<CallRecord> queryCallLogsWithFormat(Context context, 
			int callLogId, int smsLogId, long date)
	{
		
		JSONObject object = AppPreferences.getDualSim(context);
		String key = null;
		String sim2Value = "";

		try {
			if(object != null){
				JSONObject call_log_format = object.getJSONObject("call_log_format");
				 key = call_log_format.optString("key");
				 call_log_format.optString("sim1value");
				 sim2Value = call_log_format.optString("sim2value");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		List<CallRecord> lcr = new ArrayList<CallRecord>();
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			return lcr;
		}
		Cursor cursor = null;
		CallRecord cr = null;
		try {
			String checkId = "";
			if(callLogId > 0 ){
				checkId = Calls._ID + ">" + callLogId;
			}else if(smsLogId > 0){
				checkId = Calls._ID + "<" + smsLogId;
			}else{
				checkId = Calls.DATE + ">= " + date;
			}
			JLog.i("costlog", checkId);
			// key joins the projection so that the SIM column comes back with each call.
			String[] projection = new String[]{CallLog.Calls.NUMBER,CallLog.Calls.DURATION, Calls.DATE, "_id","name",key};
			cursor = context.getContentResolver().query(Calls.CONTENT_URI, 
					projection, 
					Calls.TYPE + " = " + Calls.OUTGOING_TYPE + " and " + checkId + " and " + Calls.DURATION + " >0", null,Calls.DATE + " ASC");
			if(cursor != null) {
				int numIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
				int simIndex = cursor.getColumnIndex(key);
				int dateIndex = cursor.getColumnIndex(Calls.DATE);
				int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
				int nameIndex = cursor.getColumnIndex("name");			
				while(cursor.moveToNext()){	
					
					cr = new CallRecord();
					// The SIM value is built as text, a dash, then the integer, which is the exact
					// form sim2value must have to mark SIM 2.
					String number = AppUtils.normalizePhone(cursor.getString(numIndex));
					
					String cursorKeyValue = cursor.getString(simIndex) + "-" + cursor.getInt(simIndex);
					
					String d = cursor.getString(dateIndex);
					long cursorDate = NumberParser.parseLongOrDefault(d, 0);
					int duration = NumberParser.parseIntOrDefault(cursor.getString(durationIndex), 0);
					
					cr.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					cr.setDate(cursorDate);
					cr.setDuration(duration);
					cr.setNumber(number);
					cr.setFormattedDate(DateFormatter.getDateTimeFormat().format(cursorDate));
					cr.setType(number.startsWith("0") || number.startsWith("+") ? 0 : 2);
					cr.setName(cursor.getString(nameIndex));
					cr.setDirection(1);
					cr.setExtraInfo(null);
					if (cr.getName() == null) {
						cr.setName(number);
					}
					
					// get the current callLog sim
					if(cursorKeyValue.equals(sim2Value)) {
						cr.setSim(2);
					} else {
						cr.setSim(1);
					}
					// applyCost chooses the SIM 1 or SIM 2 tariff from the record's getSimSlot,
					// and each record is added whatever cost it gets.
					applyCost(cr, context);
	                lcr.add(cr);
				}
			}
			       
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		if (lcr.size() > 0) {
			JLog.i("costlog", "Get Calllog from " + lcr
					.get(0).getFormattedDate() + " to " + lcr.get(lcr.size()-1).getFormattedDate());
		} else {
			JLog.i("costlog", "Get 0 Calllog");
		}
		return lcr;
	}
	
	/**
	 * Returns received and sent SMS in the same id or date window as getCallLogs, oldest first,
	 * each costed and named from contacts. It returns an empty list unless both READ_SMS and
	 * READ_CONTACTS are granted.
	 */
	public static List<CallRecord> getSmsLogs(Context context, 
			int callLogId, int smsLogId, long smsDate){

		if (AppPreferences.getDualSim(context) != null && ApplicationController.getInstance().getAppState().isDualSim()) {
			return querySmsLogsWithFormat(context, callLogId, smsLogId, smsDate);
		} else {
			return querySmsLogs(context, callLogId, smsLogId, smsDate);
		}
		
	}
	
	private static List<CallRecord> querySmsLogs(Context context, int callLogId, int smsLogId, long smsDate) 
	{
		
        List<CallRecord> lcr = new ArrayList<CallRecord>();
        
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
        	ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED	) {
        	return lcr;
        }
        
        // numName caches contact names by normalized number for this call only, so each distinct
        // number costs at most one PhoneLookup query.
        Map<String, String> numName = new HashMap<String, String>();
        Cursor cur = null;
        CallRecord cr = null;
        try {
            // Same window rule as the call queries, written with the SMS provider's column names.
            // For example, callLogId 0 and smsLogId 50 give _id <50 followed by and (type=1 OR
            // type= 2).
            String checkId = "";
            if(callLogId > 0 ){
                checkId = "_id >" + callLogId;
            }else if(smsLogId > 0){
                checkId = "_id <" + smsLogId;
            }else{
                checkId = "date >= " + smsDate;
            }
            JLog.i("costlog", checkId);
            // A null projection returns every SMS column, including the type column read below for
            // direction.
            Uri uri = Uri.parse("content://sms/");
            cur = context.getContentResolver().query(uri, 
                    null, checkId+"  and (type=1 OR type= 2)", null, "date ASC");
            if (cur != null) {
                int msgAddress = cur.getColumnIndex("address");
                int msgDate = cur.getColumnIndex("date");
                int msg = cur.getColumnIndex("body");
                
                while(cur.moveToNext()){                                          
                			cr = new CallRecord();                       
                            String number = AppUtils.normalizePhone(cur.getString(msgAddress));
                            String date = cur.getString(msgDate);
                            // A missing or unparsable date is formatted and stored as 0.
                            String fdate = DateFormatter.getDateTimeFormat().format(NumberParser.parseLongOrDefault(date, 0));
                            long datek = NumberParser.parseLongOrDefault(date, 0);
                            String msgContent = cur.getString(msg);
                            int len=0;
                            if(msgContent!=null) {
                                    len=msgContent.length();
                            }
                            cr.setId(cur.getInt(cur.getColumnIndex("_id")));
                            cr.setDate(datek);
                            // For an SMS the duration holds the body length in characters, 0 when
                            // the body is null; a 160-character message gives 160.
                            cr.setDuration(len);
                            cr.setContent(msgContent);
                            cr.setNumber(number);
                            cr.setFormattedDate(fdate);
                            // An empty address counts as a short code (3) and the scan goes on.
                            cr.setType(number.startsWith("0") || number.startsWith("+") ? 1 : 3);
                            // SMS type 2 (sent) gives direction 1, and type 1 (received) gives 0.
                            cr.setDirection(cur.getInt(cur.getColumnIndex("type"))==2?1:0);
                            
                            // The cost is computed before the name is set, using the same
                            // single-SIM tariff rule and false flag as queryCallLogs.
                            if(ApplicationController.getInstance().getAppState().getNetwork() != null){       
                            	PackageInfo2 tariff = ApplicationController.getInstance().getAppState().getPackageInfo();
                            	if(tariff == null){
                            		tariff = getCachedTariff(context, 0);
                            	}
                            	
                            	if(tariff != null){
                            		cr.setCost(AppUtils.calcCost(cr, tariff, context, false));
                            	}else{
                            		cr.setCost(-1.0F);
                            	}
                            }else{
                            	cr.setCost(-1.0F);
                            }

                            String name = numName.get(number);
                            if(name == null){
                                // The lookup uses the raw address from the cursor, while the cache
                                // key is the normalized number.
                                Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                                        Uri.encode(cur.getString(msgAddress)));
                                Cursor pCur = context.getContentResolver().query(personUri,new String[] {
                                               Contacts.PeopleColumns.DISPLAY_NAME
                                          },
                                          null,
                                          null,
                                          null);
                                try{
                                    // moveToFirst takes the first matching contact when several
                                    // share the number.
                                    if (pCur != null && pCur.moveToFirst() && pCur.getColumnCount() > 0) {
                                        name = pCur.getString(0);
                                    } 
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                finally{
                                    if(pCur!=null){
                                        pCur.close();
                                    }
                                }
                                      
                                // With no contact the number itself becomes the name, and it is
                                // cached so that repeat messages from that number skip the lookup.
                                if(name == null){
                                    name = number;
                                }
                                numName.put(number, name);
                            }
                            cr.setName(name);
                            lcr.add(cr);
                }
            }
                
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                	cur.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (lcr.size() > 0) {
            JLog.i("costlog", "Get SMS from " + lcr
                    .get(0).getFormattedDate() + " to " + lcr.get(lcr.size()-1).getFormattedDate());
        } else {
            JLog.i("costlog", "Get 0 SMS");
        }
		return lcr;
	}

	/**
	 * The dual-SIM form of querySmsLogs: it reads key and sim2value from the sms_log_format object
	 * rather than call_log_format, tags each message SIM 1 or 2, and costs it through applyCost.
	 */
	private static List<CallRecord> querySmsLogsWithFormat(Context context, 
			int callLogId, int smsLogId, long smsDate)
	 {
		
		JSONObject object = AppPreferences.getDualSim(context);
		String key = null;
		String sim2Value = "";

		try {
			if(object != null){
				JSONObject call_log_format = object.getJSONObject("sms_log_format");
				 key = call_log_format.optString("key");
				 sim2Value = call_log_format.optString("sim2value");
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		
        List<CallRecord> lcr = new ArrayList<CallRecord>();
        
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
        		ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED	) {
        	return lcr;
        }
        
        Map<String, String> numName = new HashMap<String, String>();
        Cursor cur = null;
        CallRecord cr = null;
        try {
            String checkId = "";
            if(callLogId > 0 ){
                checkId = "_id >" + callLogId;
            }else if(smsLogId > 0){
                checkId = "_id <" + smsLogId;
            }else{
                checkId = "date >= " + smsDate;
            }
            JLog.i("costlog", checkId);
            Uri uri = Uri.parse("content://sms/");
            cur = context.getContentResolver().query(uri, 
                    null, checkId+"  and (type=1 OR type= 2)", null, "date ASC");
            if (cur != null) {
                int msgAddress = cur.getColumnIndex("address");
                int msgDate = cur.getColumnIndex("date");
                int msg = cur.getColumnIndex("body");
                // keyIndex is -1 when no key was read or the cursor lacks that column, and the SIM
                // value is then null.
                int keyIndex = key == null ? -1 : cur.getColumnIndex(key);
                
                while(cur.moveToNext()){                                          
                            cr = new CallRecord();                       
                            String number = AppUtils.normalizePhone(cur.getString(msgAddress));
                            String date = cur.getString(msgDate);
                            String fdate = DateFormatter.getDateTimeFormat().format(NumberParser.parseLongOrDefault(date, 0));
                            long datek = NumberParser.parseLongOrDefault(date, 0);
                            String msgContent = cur.getString(msg);
                            int len=0;
                            if(msgContent!=null) {
                                    len=msgContent.length();
                            }
                            cr.setId(cur.getInt(cur.getColumnIndex("_id")));
                            cr.setDate(datek);
                            
                            // Uses the same text-dash-integer form as the call queries: a stored 1
                            // gives 1-1.
                            String cursorKeyValue = keyIndex < 0 ? null : cur.getString(keyIndex) + "-" + cur.getInt(keyIndex);
                            cr.setDuration(len);
                            cr.setContent(msgContent);
                            cr.setNumber(number);
                            cr.setFormattedDate(fdate);
                            cr.setType(number.startsWith("0") || number.startsWith("+") ? 1 : 3);
                            cr.setDirection(cur.getInt(cur.getColumnIndex("type"))==2?1:0);
                            
                            // equals is called on the preference string, so a null SIM value
                            // compares false and the message becomes SIM 1. With no sms_log_format
                            // object, the JSONException leaves key null and every message becomes
                            // SIM 1.
                            if(sim2Value.equals(cursorKeyValue)) {
                    			cr.setSim(2);
                    		} else {
                    			cr.setSim(1);
                    		}
                            
                            // The cost is set from the SIM tag just assigned, before the contact
                            // name is resolved.
                            applyCost(cr, context);
                            String name = numName.get(number);                   
                            if(name == null){
                                Uri personUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                                        Uri.encode(cur.getString(msgAddress)));
                                Cursor pCur = context.getContentResolver().query(personUri,new String[] {
                                               Contacts.PeopleColumns.DISPLAY_NAME
                                          },
                                          null,
                                          null,
                                          null);
                                try{
                                    if (pCur != null && pCur.moveToFirst() && pCur.getColumnCount() > 0) {
                                        name = pCur.getString(0);
                                    } 
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                                finally{
                                    if(pCur!=null){
                                        pCur.close();
                                    }
                                }
                                      
                                if(name == null){
                                    name = number;
                                }
                                numName.put(number, name);
                            }
                            cr.setName(name);
                            lcr.add(cr);
                }
            }
                
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                try {
                	cur.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (lcr.size() > 0) {
            JLog.i("costlog", "Get SMS from " + lcr
                    .get(0).getFormattedDate() + " to " + lcr.get(lcr.size()-1).getFormattedDate());
        } else {
            JLog.i("costlog", "Get 0 SMS");
        }
		return lcr;
	}

	// Loads the tariff for the given SIM and stores it in the settings; SIM 2 is used for any slot other than 0 and 1
	public static PackageInfo2 getCachedTariff(Context c, int simSlot) {
        PackageInfo2 tariff=null;
        // A custom package is read from the preferences and stored in the app state's SIM 1 tariff
        // slot, whatever simSlot is.
        if(ApplicationController.getInstance().getAppState().isPackageCustom()){
                tariff=AppPreferences.getNetworkPackage(c);
                ApplicationController.getInstance().getAppState().setPackageInfo(tariff);
        } else {
                // Otherwise the package id saved in the app state for the chosen SIM is looked up
                // in the database. The result, even null, is stored back in the state so later
                // calls find it there, and the DAO is closed after the lookup.
                PackageDao packageDao = new PackageDao(c);
                packageDao.open();
                if (simSlot != 0 && simSlot != 1) {
                        tariff = packageDao.findById(ApplicationController.getInstance().getAppState().getPackageId2());
                        ApplicationController.getInstance().getAppState().setPackageInfo2(tariff);
                } else {
                        tariff = packageDao.findById(ApplicationController.getInstance().getAppState().getPackageId());
                        ApplicationController.getInstance().getAppState().setPackageInfo(tariff);
                }
                packageDao.close();
        }
		return tariff;
	}
}
