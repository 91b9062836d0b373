// Stand-in for the unserved library com.tuenti.smsradar: watches the SMS provider
// (content://sms) with a ContentObserver and reports each incoming message that arrives after
// listening started to the listener. Reading the provider needs the READ_SMS permission.
package com.tuenti.smsradar;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class SmsRadar {

    private static final String TAG = "SmsRadar";
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    private static ContentResolver resolver;
    private static SmsObserver observer;

    private SmsRadar() {
    }

    /** Starts reporting new incoming messages to the listener; a second call replaces the first. */
    public static synchronized void initializeSmsRadarService(Context context, SmsListener listener) {
        stopSmsRadarService(context);
        resolver = context.getApplicationContext().getContentResolver();
        observer = new SmsObserver(new Handler(Looper.getMainLooper()), resolver, listener);
        // Registers the observer straight on the app's resolver with main-thread callbacks,
        // whereas the Tuenti library starts a service of its own to watch the provider.
        resolver.registerContentObserver(SMS_URI, true, observer);
    }

    /** Stops reporting. */
    public static synchronized void stopSmsRadarService(Context context) {
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
            resolver = null;
        }
    }

    private static final class SmsObserver extends ContentObserver {

        private final ContentResolver resolver;
        private final SmsListener listener;
        /** The newest inbox row already seen; only rows after it are reported. */
        private long lastId;

        SmsObserver(Handler handler, ContentResolver resolver, SmsListener listener) {
            super(handler);
            this.resolver = resolver;
            this.listener = listener;
            this.lastId = newestId();
        }

        private long newestId() {
            Cursor cursor = null;
            try {
                cursor = resolver.query(INBOX_URI, new String[]{"_id"}, null, null, "_id DESC");
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No permission to read SMS: " + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }
            return 0;
        }

        @Override
        public void onChange(boolean selfChange) {
            Cursor cursor = null;
            try {
                // Only inbox rows are read, so this stub never reports sent messages, unlike the
                // Tuenti library, whose listener is told of those too.
                cursor = resolver.query(INBOX_URI, new String[]{"_id", "address", "body"},
                        "_id > ?", new String[]{String.valueOf(lastId)}, "_id ASC");
                if (cursor == null) {
                    return;
                }
                while (cursor.moveToNext()) {
                    lastId = Math.max(lastId, cursor.getLong(0));
                    Sms sms = new Sms(cursor.getString(1), cursor.getString(2), h.RECEIVED);
                    listener.onSmsReceived(sms);
                }
            } catch (SecurityException e) {
                Log.w(TAG, "No permission to read SMS: " + e.getMessage());
            } finally {
                if (cursor != null) cursor.close();
            }
        }
    }
}
