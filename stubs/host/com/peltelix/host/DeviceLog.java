/*
 * Part of the device's stand-in (see Host): the phone's call log (content://call_log/calls) and
 * messages (content://sms), which Android's own providers keep on a device. Each is a table in
 * memory that answers the app's queries (projection, selection, sort) and tells the observers
 * registered on it when a row comes in, as the system's providers do. Tests and runs place calls
 * and messages with call() and sms().
 */
package com.peltelix.host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

public class DeviceLog extends ContentProvider {

    private static final String CALLS = "CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " number TEXT, type INTEGER, duration INTEGER, date INTEGER, name TEXT)";
    private static final String MESSAGES = "CREATE TABLE log (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " address TEXT, type INTEGER, date INTEGER, body TEXT, read INTEGER DEFAULT 0)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The last row id given out. A device's log ids only grow; each test's app gets a new log, so
     * its ids go on from the last one (the app keeps the newest id it has seen).
     */
    private static long lastId;

    private synchronized SQLiteDatabase db(Uri uri) {
        if (db == null) {
            db = SQLiteDatabase.create(null);
            db.execSQL(CallLog.AUTHORITY.equals(uri.getAuthority()) ? CALLS : MESSAGES);
            db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('log', " + lastId + ")");
        }
        return db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // content://sms/inbox and content://sms/sent are the received and the sent messages.
        String box = uri.getLastPathSegment();
        if ("inbox".equals(box) || "sent".equals(box)) {
            String type = "type = " + ("inbox".equals(box) ? 1 : 2);
            selection = selection == null ? type : "(" + selection + ") AND " + type;
        }
        return db(uri).query("log", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db(uri).insert("log", null, values);
        synchronized (DeviceLog.class) {
            lastId = Math.max(lastId, id);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db(uri).delete("log", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db(uri).update("log", values, selection, args);
    }

    /** Installs the call log and the messages for the app that Host boots. */
    public static void install() {
        for (String authority : new String[]{CallLog.AUTHORITY, "sms"}) {
            ContentProviderClient client = Host.context().getContentResolver().acquireContentProviderClient(authority);
            if (client == null) {
                Robolectric.setupContentProvider(DeviceLog.class, authority);
            } else {
                client.close();
            }
        }
    }

    /** A call placed in the log: type as CallLog.Calls (OUTGOING_TYPE 2), at the given time (ms). */
    public static Uri call(String number, int type, int seconds, long date) {
        return call(number, null, type, seconds, date);
    }

    /** A call placed in the log, with the name that the phone book has for the number. */
    public static Uri call(String number, String name, int type, int seconds, long date) {
        install();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.CACHED_NAME, name);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DURATION, seconds);
        values.put(CallLog.Calls.DATE, date);
        return Host.context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** A message placed in the log: type 1 received, 2 sent, at the given time (ms). */
    public static Uri sms(String address, int type, String body, long date) {
        install();
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", type);
        values.put("body", body);
        values.put("date", date);
        return Host.context().getContentResolver().insert(Uri.parse("content://sms"), values);
    }
}
