package com.leo.incomingcall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IncomingCallManagerData extends SQLiteOpenHelper {

	/**
	 * 数据库版本
	 */
	private static final int DB_VERSION = 1;

	public IncomingCallManagerData(Context context) {
		// Changing DB_VERSION triggers onUpgrade, which drops all tables and their data.
		super(context, "sicm.db", (SQLiteDatabase.CursorFactory) null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The strategy table is named "t_stragegy"; DbHelper uses the same spelling, and both must
		// stay in step.
		StringBuffer sb = new StringBuffer("CREATE TABLE ").append("t_group").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("_name").append(" TEXT, ").append("_enable").append(" INTEGER DEFAULT 0, ").append("_type").append(" INTEGER)");
		db.execSQL(sb.toString());
		sb = new StringBuffer("CREATE TABLE ").append("t_stragegy").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("_name").append(" TEXT, ").append("_startdate").append(" TEXT, ").append("_enddate").append(" TEXT, ")
				.append("_type").append(" INTEGER, ").append("_groupId").append(" INTEGER)");
		db.execSQL(sb.toString());
		sb = new StringBuffer("CREATE TABLE ").append("t_userlist").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("_name").append(" TEXT, ").append("_groupId").append(" INTEGER, ").append("_phone").append(" TEXT)");
		db.execSQL(sb.toString());
		sb = new StringBuffer("CREATE TABLE ").append("t_record").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append("_name").append(" TEXT, ").append("_phone").append(" TEXT, ").append("_time").append(" TEXT)");
		db.execSQL(sb.toString());
		// Default groups must be inserted inside onCreate so every new or upgraded database gets
		// them.
		insertDefault(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrade discards all stored groups, users, strategies and records before recreating the
		// schema.
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append("t_group").toString());
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append("t_stragegy").toString());
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append("t_userlist").toString());
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append("t_record").toString());
		onCreate(db);
	}

	private void insertDefault(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer("INSERT INTO ").append("t_group").append("(").append("_name").append(",").append("_type").append(",")
				.append("_enable").append(")").append(" values(?,?,?)");
		// Type values 0, -1, -2, -3 are what the lookup queries in DbHelper search for; the -2 and
		// -3 rows are found by type only, so each should exist once.
		db.execSQL(sb.toString(), new Object[] { "黑名单", 0, 1 });
		db.execSQL(sb.toString(), new Object[] { "白名单", -1, 1 });
		db.execSQL(sb.toString(), new Object[] { "其他联系人", -2, 1 });
		db.execSQL(sb.toString(), new Object[] { "其他陌生人", -3, 1 });
	}

}
