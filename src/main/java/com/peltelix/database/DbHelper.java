package com.peltelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs. They all share the one "safephone.db" connection kept by
 * PackageDatabaseHelper; open() hands it to the subclass as db, close() lets it go again.
 */
public class DbHelper {
	protected SQLiteDatabase db;
	private final PackageDatabaseHelper helper;

	public DbHelper(Context context) {
		helper = PackageDatabaseHelper.getInstance(context.getApplicationContext());
	}

	/**
	 * Opens (or creates and upgrades) the database for reading and writing.
	 */
	public void open() {
		db = helper.getWritableDatabase();
	}

	/**
	 * Releases this DAO's reference. The shared connection itself stays open, since other DAOs on
	 * other threads may still be using it.
	 */
	public void close() {
		db = null;
	}
}
