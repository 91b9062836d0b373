package com.peltelix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.peltelix.ApplicationController;

/**
 * Owns the SQLite schema for "safephone.db". onCreate builds the current schema for fresh
 * installs; onUpgrade has to bring any older file to the same shape, so a table or column change
 * belongs in both places.
 */
public class PackageDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static PackageDatabaseHelper instance = null;

	/**
	 * The statements give no column list, so the values must follow the table's column order (id,
	 * network, prefix). The explicit id 53 breaks the primary key if that id already exists;
	 * onUpgrade catches that error.
	 */
	private static final String[] extraPrefixRows = {
			"INSERT into prefixs values(53,'VINA','087'); ",
	};

	/**
	 * Seed rows for package3g. They name their columns, so id comes from autoincrement.
	 */
	private static final String[] package3gInserts = {
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI10','191','MI10','HUY',10000.000000,'50 Mb',1.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI30','191','MI30','HUY',30000.000000,'200 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI50','191','MI50','HUY',50000.000000,'450 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','DMAX','191','DMAX','HUY',120000.000000,'1.5 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','DMax200','191','DMAX200','HUY',200000.000000,'3 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MIMAX90','191','MIMAX90','HUY',90000.000000,'1.2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MIMAXSV','191','MIMAXSV','HUY',50000.000000,'2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MiMax','191','MIMAX','HUY',70000.000000,'600 Mb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M10','888','DK M10','HUY M10',10000.000000,'50 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M25','888','DK M25','HUY M25',25000.000000,'150 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M50','888','DK M50','HUY M50',50000.000000,'500 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M120','888','DK M120','HUY M120',120000.000000,'1.5 Gb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX','888','DK MAX','HUY MAX',70000.000000,'600 Mb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX100','888','DK MAX100','HUY MAX100',100000.000000,'1.2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX200','888','DK MAX200','HUY MAX200',200000.000000,'3 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAXS','888','DK MAXS','HUY MAXS',50000.000000,'2 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','EZ50','888','DK EZ50','HUY EZ50',50000.000000,'500 Mb',0.200000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','EZ120','888','DK EZ120','HUY EZ120',120000.000000,'1.5 Gb',0.200000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','MIU90','999','DK MIU90','HUY MIU90',90000.000000,'1 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','MIU','999','DK MIU','HUY MIU',70000.000000,'600 Mb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M120','999','DK M120','HUY M120',120000.000000,'1.5 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','BMIU','999','DK BMIU','HUY BMIU',200000.000000,'3 Gb',0.000000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M10','999','DK M10','HUY M10',10000.000000,'50 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M25','999','DK M25','HUY M25',25000.000000,'150 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M50','999','DK M50','HUY M50',50000.000000,'450 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','BBU','999','DK BBU','HUY BBU',50000.000000,'300 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','AVD','999','DK AVD','HUY AVD',249000.000000,'500 Mb',0.500000)",
			"INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','AVDP','999','DK AVDP','HUY AVDP',305000.000000,'1000 Mb',0.500000)",
	};
	
	/**
	 * Only the first call builds the helper. A context passed on later calls is ignored.
	 */
	public static PackageDatabaseHelper getInstance(Context context){
		if (instance == null) {
			instance = new PackageDatabaseHelper(context);
		}
		return instance;
	}
	
	private PackageDatabaseHelper(Context context) {
		// Raising 33 makes every existing database go through onUpgrade with its stored version as
		// oldVersion.
		super(context, "safephone.db", null, 33);
	}

	/**
	 * Runs only when the database file has no schema yet. It creates every table with all its
	 * current columns, so none of the ALTER steps from onUpgrade are needed here.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		Log.w("safephone", "Create database: " + database.getVersion());
		database.execSQL("create table packages"
				+ "(id integer primary key autoincrement, network text not null, is_prepaid integer, name text not null, intra_cost_per_minute real,intra_cost_per_second real,extra_cost_per_minute real,extra_cost_per_second real,first_block integer,intra_first_block_cost real,extra_first_block_cost real,intra_sms_cost real,extra_sms_cost real,roaming_sms_cost real,monthly_cost real,short_intro text,intro text,is_switchable integer,switch_sms text);");
		// Seeding must come after the create statement that precedes it. A failed insert here
		// throws out of onCreate, with no catch.
		for(String row : packageSeedSql) {
			database.execSQL(row);
		}
		
		database.execSQL("create table prefixs"
				+ "(id integer primary key autoincrement, network text not null, prefix text not null); ");
		
		for(String row : allPrefixRows) {
			database.execSQL(row);
		}
		
		database.execSQL("create table history"
				+ "(id integer primary key autoincrement, _time real, _date text,number text,type integer,cost real,duration integer,content text,origin_id integer,direction integer,name text,is_intra integer,sim_num integer default 0); ");
		// One history row per (origin_id, type). A second insert with the same pair fails with a
		// constraint error.
		database.execSQL("CREATE UNIQUE INDEX `ori_id_UNIQUE` ON history (origin_id,type);");
		database.execSQL("create table services"
				+ "(id integer primary key autoincrement, network text, name text,intro text,is_sub integer,reg_number text,un_reg_number text,reg_mo text,un_reg_mo text,success_reg_mt text,reg_before_mt text,fail_reg_mt text,confirm_un_reg_mt text,success_un_reg_mt text,price real,interval text,user_guide text,requirement text,support text,reference_url text,priority integer default 0); ");
		for(String row : seedServiceSql) {
			database.execSQL(row);
		}
		
		database.execSQL("create table promotions"
				+ "(id integer primary key autoincrement, network text not null, start_time integer, end_time integer, message text);");
		
		database.execSQL("create table package3g"
				+ "(id integer primary key autoincrement, network text not null, name text not null, service_number text not null, mo_reg text not null, mo_unreg text not null, cost real, volumn text not null, cost_extra real); ");
		for(String row : package3gInserts) {
			database.execSQL(row);
		}
		
		database.execSQL("create table balance"
				+ "(id integer primary key autoincrement, time integer, main_balance integer, promotion_balance integer, main_balance_text text , promotion_balance_text text,delta integer, spent integer, milestone integer  );");
		database.execSQL("create table messages"
				+ "(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer, service_code text,customer_code text,sub_service_code text, message_title text  );");
		database.execSQL("create table sync"
				+ "(id integer primary key autoincrement, time real, number text , content text );");
		database.execSQL("create table data_usage"
				+ "(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real ,type int  ); ");
		database.execSQL("create table data_analytics"
				+ "(id integer primary key autoincrement, checkpoint_time real, datarx_checkpoint real, datatx_checkpoint real, allrx_checkpoint real, alltx_checkpoint real, datarx real, datatx real, wifirx real, wifitx real, roamrx real, roamtx real ); ");
	}

	/**
	 * Each step is gated on oldVersion. A file several versions behind runs every matching step,
	 * in the order written.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(PackageDatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// The store is reset on every upgrade, before any schema change.
		ApplicationController.getInstance().getManager().getStore().reset();
		// Below 31 these six tables are dropped, recreated and reseeded. history, messages,
		// data_usage, data_analytics and promotions are not dropped, so their rows survive.
		if(oldVersion < 31){
			db.execSQL("DROP TABLE IF EXISTS sync");
			db.execSQL("DROP TABLE IF EXISTS packages");
			db.execSQL("DROP TABLE IF EXISTS prefixs");
			db.execSQL("DROP TABLE IF EXISTS services");
			db.execSQL("DROP TABLE IF EXISTS package3g");
			db.execSQL("DROP TABLE IF EXISTS balance");
			
			
			// "create table" has no IF NOT EXISTS, so each step has its own try. A table that
			// already exists then throws, and the remaining steps still run.
			try{
				db.execSQL("create table sync"
						+ "(id integer primary key autoincrement, time real, number text , content text );");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				db.execSQL("create table packages"
						+ "(id integer primary key autoincrement, network text not null, is_prepaid integer, name text not null, intra_cost_per_minute real,intra_cost_per_second real,extra_cost_per_minute real,extra_cost_per_second real,first_block integer,intra_first_block_cost real,extra_first_block_cost real,intra_sms_cost real,extra_sms_cost real,roaming_sms_cost real,monthly_cost real,short_intro text,intro text,is_switchable integer,switch_sms text);");
				for(String row : packageSeedSql) {
					db.execSQL(row);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				db.execSQL("create table prefixs"
						+ "(id integer primary key autoincrement, network text not null, prefix text not null); ");
				for(String row : allPrefixRows) {
					db.execSQL(row);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				db.execSQL("create table services"
						+ "(id integer primary key autoincrement, network text, name text,intro text,is_sub integer,reg_number text,un_reg_number text,reg_mo text,un_reg_mo text,success_reg_mt text,reg_before_mt text,fail_reg_mt text,confirm_un_reg_mt text,success_un_reg_mt text,price real,interval text,user_guide text,requirement text,support text,reference_url text,priority integer default 0); ");
				for(String row : seedServiceSql) {
					db.execSQL(row);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				db.execSQL("create table package3g"
						+ "(id integer primary key autoincrement, network text not null, name text not null, service_number text not null, mo_reg text not null, mo_unreg text not null, cost real, volumn text not null, cost_extra real); ");
				for(String row : package3gInserts) {
					db.execSQL(row);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				db.execSQL("create table balance"
						+ "(id integer primary key autoincrement, time integer, main_balance integer, promotion_balance integer, main_balance_text text , promotion_balance_text text,delta integer, spent integer, milestone integer  );");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// history is never dropped, so this ALTER still applies to old files. Existing rows get
		// is_intra = -1.
		if (oldVersion < 18) {
			try {
				db.execSQL("ALTER TABLE history ADD COLUMN is_intra integer DEFAULT -1;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(oldVersion < 19){
			try{
			// This schema already includes every later messages column. So when oldVersion is
			// below 19, the ALTER steps at 21 and 25 hit duplicate columns and fall into their
			// catch blocks.
			db.execSQL("create table messages"
					+ "(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer, service_code text,customer_code text,sub_service_code text, message_title text  );");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		// Both statements share one try. If the ALTER throws, the data_usage create after it is
		// skipped.
		if(oldVersion < 21){
			try {
				db.execSQL("ALTER TABLE messages ADD COLUMN is_readed integer DEFAULT 0;");
				
				db.execSQL("create table data_usage"
						+ "(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real ,type int  ); ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(oldVersion < 23){
			try {
				// The default 0 matches the column definition in onCreate.
				db.execSQL("ALTER TABLE history ADD COLUMN sim_num integer DEFAULT 0;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(oldVersion < 24){
			try{
				// When oldVersion is below 31, sync was just recreated above. This create then
				// throws and is caught.
				db.execSQL("create table sync"
						+ "(id integer primary key autoincrement, time real, number text , content text );");
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if (oldVersion < 25) {
			try {
				db.execSQL("ALTER TABLE messages ADD COLUMN service_code text;");
				db.execSQL("ALTER TABLE messages ADD COLUMN customer_code text;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (oldVersion < 26) {
			try {
				// If data_usage was created by the step at 21, it already has type, and this ALTER
				// is caught.
				db.execSQL("ALTER TABLE data_usage ADD COLUMN type int;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (oldVersion < 27) {
			try {
				db.execSQL("create table data_analytics"
						+ "(id integer primary key autoincrement, checkpoint_time real, datarx_checkpoint real, datatx_checkpoint real, allrx_checkpoint real, alltx_checkpoint real, datarx real, datatx real, wifirx real, wifitx real, roamrx real, roamtx real ); ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Runs only for oldVersion 21 through 30.
		if (oldVersion < 31&&oldVersion>20) {
			try {
				db.execSQL("ALTER TABLE messages ADD COLUMN message_title text;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// An exact match, so the prefix rows below are added only when upgrading from 31 itself.
		// Files older than 31 get their prefixes from allPrefixRows when prefixs is recreated
		// above.
		if(oldVersion == 31){
			try{
				for(String row : secondaryPrefixRows){
					db.execSQL(row);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Also an exact match, so it runs only when upgrading from 32.
		if(oldVersion == 32){
			try{
				for(String row : extraPrefixRows){
					db.execSQL(row);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
