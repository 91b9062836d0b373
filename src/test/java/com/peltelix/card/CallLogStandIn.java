package com.peltelix.card;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

/** The phone's call log (the "call_log" provider), newest call first, as a test fills it. */
public class CallLogStandIn extends ContentProvider {

    private static Object[][] calls = {};

    /** Installs the call log with these calls: number, name, date (ms), duration (s). */
    static void install(Object[]... rows) {
        calls = rows;
        Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DURATION,
                CallLog.Calls.DATE, "_id", "name"});
        for (int i = 0; i < calls.length; i++) {
            Object[] call = calls[i];
            cursor.addRow(new Object[]{call[0], String.valueOf(call[3]), String.valueOf(call[2]), i + 1, call[1]});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
