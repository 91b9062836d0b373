/*
 * Checks that the app's SQLite database survives an upgrade from schema version 30. The test
 * closes the helper singleton that the app opened at start and replaces its file with a hand-built
 * version-30 database holding one read message. It then opens the database again through
 * BadgeCounter and PackageDao, which runs the upgrade. It asserts that the old message sits next
 * to a newly inserted one and that package rows exist for a network, so the upgrade must keep
 * existing rows and fill in what the newer code reads.
 */
package com.peltelix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.peltelix.host.Host;
import com.peltelix.host.HostedTest;

import org.junit.Test;

public class PackageDatabaseHelperTest extends HostedTest {

    /** A phone that ran a version-30 build keeps its messages and gets what the newer code reads. */
    @Test
    public void upgradeFromVersion30KeepsMessagesAndAddsWhatNewerCodeReads() {
        // The app opened its database at start: put a version-30 file in its place.
        PackageDatabaseHelper.getInstance(Host.context()).close();
        // The helper is closed first, so this removes the file it had open, and the create below
        // starts from an empty database.
        Host.context().deleteDatabase("safephone.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(Host.context().getDatabasePath("safephone.db"), null);
        old.execSQL("create table history(id integer primary key autoincrement, _time real, _date text,number text,"
                + "type integer,cost real,duration integer,content text,origin_id integer,direction integer,name text,"
                + "is_intra integer,sim_num integer default 0)");
        old.execSQL("create table messages(id integer primary key autoincrement, time real, type text, content text,"
                + "user_id integer, is_readed integer, service_code text, customer_code text)");
        old.execSQL("insert into messages(time, type, content, is_readed) values (1, 'OTHER', 'Tin cũ', 1)");
        old.execSQL("create table packages(id integer primary key autoincrement, network text not null, name text not null)");
        // Stamping version 30 makes the next open through the helper find a schema older than its
        // own, so it upgrades the file instead of creating a new one.
        old.setVersion(30);
        old.close();

        BadgeCounter messages = new BadgeCounter(Host.context());
        messages.open();
        MessageRecord record = new MessageRecord();
        record.setTitle("Thông báo");
        record.setMessage("Tin mới");
        record.setTime(2);
        messages.insert(record);
        // The title is stored in a column the version-30 messages table lacked. The record with
        // time 2 comes back first and the version-30 row with time 1 comes second, so the listing
        // runs newest first.
        assertEquals("Thông báo", messages.getMessages().get(0).getTitle());
        assertEquals("Tin cũ", messages.getMessages().get(1).getMessage());
        messages.close();

        PackageDao packages = new PackageDao(Host.context());
        packages.open();
        // The version-30 packages table was left empty, so a non-empty result shows that the
        // upgrade fills in package data.
        assertFalse(packages.findByNetwork("VIETTEL").isEmpty());
        packages.close();
    }
}
