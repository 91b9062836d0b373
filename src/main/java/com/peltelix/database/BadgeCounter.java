/*
 * Keeps pushed messages in the messages table through the db connection that DbHelper.open() sets,
 * so open() must run before any method here. insert writes a record and gives it its new row id,
 * getMessages rebuilds every record newest first, and markAsRead sets is_readed to 1 for chosen
 * ids.
 */
package com.peltelix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the messages table: stores pushed messages and their read marks.
 */
public class BadgeCounter extends DbHelper {

	public BadgeCounter(Context context) {
		super(context);
	}

	public void insert(MessageRecord record) {
		ContentValues values = new ContentValues();
		values.put("time", record.getTime());
		values.put("type", record.getType());
		values.put("content", record.getMessage());
		values.put("is_readed", record.getReadState());
		values.put("service_code", record.getServiceType());
		values.put("customer_code", record.getCustomerCode());
		values.put("sub_service_code", record.getTelco());
		values.put("message_title", record.getTitle());
		// db.insert returns -1 when the insert fails, so the record's id becomes -1 then.
		record.setId((int) db.insert("messages", null, values));
	}

	/**
	 * All messages, newest first.
	 */
	public List<MessageRecord> getMessages() {
		List<MessageRecord> messages = new ArrayList<MessageRecord>();
		// Ties on time fall to id DESC, so the later inserted of two same-time messages comes
		// first.
		Cursor cursor = db.query("messages", null, null, null, null, null, "time DESC, id DESC");
		try {
			while (cursor.moveToNext()) {
				MessageRecord record = new MessageRecord();
				record.setId(cursor.getInt(cursor.getColumnIndex("id")));
				record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				record.setType(cursor.getString(cursor.getColumnIndex("type")));
				record.setMessage(cursor.getString(cursor.getColumnIndex("content")));
				record.setReadState(cursor.getInt(cursor.getColumnIndex("is_readed")));
				record.setServiceType(cursor.getString(cursor.getColumnIndex("service_code")));
				record.setCustomerCode(cursor.getString(cursor.getColumnIndex("customer_code")));
				record.setTelco(cursor.getString(cursor.getColumnIndex("sub_service_code")));
				record.setTitle(cursor.getString(cursor.getColumnIndex("message_title")));
				messages.add(record);
			}
		} finally {
			// Closing in finally frees the cursor even when a column read throws.
			cursor.close();
		}
		return messages;
	}

	public void markAsRead(ArrayList<Integer> ids) {
		ContentValues values = new ContentValues();
		values.put("is_readed", 1);
		for (Integer id : ids) {
			// One update per id; an empty list changes nothing and ids without a row are passed
			// over.
			db.update("messages", values, "id = ?", new String[] { String.valueOf(id) });
		}
	}
}
