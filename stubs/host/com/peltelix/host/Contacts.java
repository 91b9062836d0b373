/*
 * Part of the device's stand-in (see Host): the phone book, Android's contacts provider
 * (authority com.android.contacts), which Robolectric does not have. Keeps raw contacts and their
 * data rows (names, phone numbers) in an in-memory SQLite database and answers the URIs the app
 * uses: raw_contacts and data (insert, update, delete, query), data/phones (the phone rows with
 * their contact's display name) and contacts. Install it with Contacts.install() before the app
 * reads the phone book; add() and numbers() put in and read back contacts through the provider.
 */
package com.peltelix.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends ContentProvider {

    private static final int RAW_CONTACTS = 1, DATA = 2, PHONES = 3, CONTACTS = 4, CONTACT = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
    }

    private SQLiteDatabase db;

    /** Installs an empty phone book. */
    public static void install() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with the name and phone numbers, as the phone book app does; returns its raw contact id. */
    public static long add(String name, String... numbers) {
        ContentResolver resolver = Host.context().getContentResolver();
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        for (String number : numbers) {
            values = new ContentValues();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        }
        return id;
    }

    /** The phone numbers of the raw contact, in the order they were stored. */
    public static List<String> numbers(long rawContactId) {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = Host.context().getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.RAW_CONTACT_ID + " = ?", new String[]{String.valueOf(rawContactId)}, ContactsContract.Data._ID)) {
            while (c.moveToNext()) numbers.add(c.getString(0));
        }
        return numbers;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0)");
        // Each raw contact is its own contact here, with contact_id equal to the raw contact id.
        // Android's contacts provider instead aggregates raw contacts into contacts that have ids
        // of their own.
        String columns = "data._id AS _id, raw_contact_id, raw_contact_id AS contact_id, mimetype, data1, data2, data3,"
                + " is_primary, is_super_primary, display_name";
        db.execSQL("CREATE VIEW data_view AS SELECT " + columns + " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
        db.execSQL("CREATE VIEW phone_view AS SELECT " + columns + " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id"
                + " WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW contact_view AS SELECT _id, display_name, _id AS name_raw_contact_id FROM raw_contacts");
        return true;
    }

    private static String where(String selection, String extra) {
        return selection == null || selection.isEmpty() ? extra : extra == null ? selection : "(" + selection + ") AND " + extra;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return db.query("raw_contacts", projection, selection, args, null, null, sortOrder);
            case DATA:
                return db.query("data_view", projection, selection, args, null, null, sortOrder);
            case PHONES:
                return db.query("phone_view", projection, selection, args, null, null, sortOrder);
            case CONTACTS:
                return db.query("contact_view", projection, selection, args, null, null, sortOrder);
            case CONTACT:
                return db.query("contact_view", projection, where(selection, "_id = " + ContentUris.parseId(uri)),
                        args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("raw_contacts", "display_name", values));
            case DATA:
                // The display name reaches the raw contact only when a name row is inserted. An
                // update() of that row changes the data row alone, whereas Android's contacts
                // provider recomputes the display name when a name row changes.
                if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                    ContentValues name = new ContentValues();
                    name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
                    db.update("raw_contacts", name, "_id = ?", new String[]{values.getAsString(ContactsContract.Data.RAW_CONTACT_ID)});
                }
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        switch (MATCHER.match(uri)) {
            case DATA:
                return db.update("data", values, selection, args);
            case RAW_CONTACTS:
                return db.update("raw_contacts", values, selection, args);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        switch (MATCHER.match(uri)) {
            case DATA:
                return db.delete("data", selection, args);
            case RAW_CONTACTS:
                return db.delete("raw_contacts", selection, args);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, unlike Android's contacts provider, which gives the MIME
        // type of its contacts, raw contacts and data URIs.
        return null;
    }
}
