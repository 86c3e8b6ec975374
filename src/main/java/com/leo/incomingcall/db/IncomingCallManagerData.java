/*
 * Defines the SQLite database the DbHelper methods run against: its file name and version, the
 * four tables and their columns, and the built-in groups. SQLiteOpenHelper calls onCreate the
 * first time the database is opened, which creates the group, strategy, member and record tables
 * and then seeds four groups. onUpgrade runs when DB_VERSION exceeds the stored version and
 * rebuilds everything from scratch.
 */
package com.leo.incomingcall.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.leo.incomingcall.Constant;

public class IncomingCallManagerData extends SQLiteOpenHelper {

	/**
	 * 数据库版本
	 */
	private static final int DB_VERSION = 1;

	/**
	 * A null cursor factory makes queries use the default cursor type.
	 */
	public IncomingCallManagerData(Context context) {
		super(context, Constant.DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The strategy table is named "t_stragegy" (Constant.TABLE_NAME_STRATEGY); stored databases
		// use that spelling.
		StringBuffer sb = new StringBuffer("CREATE TABLE ").append(Constant.TABLE_NAME_GROUP).append(" (").append(Constant._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(Constant.COL_NAME).append(" TEXT, ").append(Constant.COL_ENABLE).append(" INTEGER DEFAULT 0, ").append(Constant.COL_TYPE).append(" INTEGER)");
		db.execSQL(sb.toString());
		// This table also gets a name column, which STRATEGY_COLS in DbHelper never reads or
		// writes.
		sb = new StringBuffer("CREATE TABLE ").append(Constant.TABLE_NAME_STRATEGY).append(" (").append(Constant._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(Constant.COL_NAME).append(" TEXT, ").append(Constant.COL_STARTDATE).append(" TEXT, ").append(Constant.COL_ENDDATE).append(" TEXT, ")
				.append(Constant.COL_TYPE).append(" INTEGER, ").append(Constant.COL_GROUPID).append(" INTEGER)");
		db.execSQL(sb.toString());
		sb = new StringBuffer("CREATE TABLE ").append(Constant.TABLE_NAME_USERLIST).append(" (").append(Constant._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(Constant.COL_NAME).append(" TEXT, ").append(Constant.COL_GROUPID).append(" INTEGER, ").append(Constant.COL_PHONE).append(" TEXT)");
		db.execSQL(sb.toString());
		sb = new StringBuffer("CREATE TABLE ").append(Constant.TABLE_NAME_RECORD).append(" (").append(Constant._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
				.append(Constant.COL_NAME).append(" TEXT, ").append(Constant.COL_PHONE).append(" TEXT, ").append(Constant.COL_TIME).append(" TEXT)");
		db.execSQL(sb.toString());
		// Seeding inside onCreate, on the same db and within the transaction SQLiteOpenHelper
		// wraps around it, means the built-in groups exist before any caller can query.
		insertDefault(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping all four tables discards every group, member, strategy and call record, so no
		// user data survives a version increase.
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(Constant.TABLE_NAME_GROUP).toString());
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(Constant.TABLE_NAME_STRATEGY).toString());
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(Constant.TABLE_NAME_USERLIST).toString());
		db.execSQL(new StringBuilder("DROP TABLE IF EXISTS ").append(Constant.TABLE_NAME_RECORD).toString());
		onCreate(db);
	}

	private void insertDefault(SQLiteDatabase db) {
		// One parameterized statement is reused for all four rows, and every built-in group starts
		// enabled; ids follow insertion order, 1 through 4 in a new file.
		StringBuffer sb = new StringBuffer("INSERT INTO ").append(Constant.TABLE_NAME_GROUP).append("(").append(Constant.COL_NAME).append(",").append(Constant.COL_TYPE).append(",")
				.append(Constant.COL_ENABLE).append(")").append(" values(?,?,?)");
		db.execSQL(sb.toString(), new Object[] { "黑名单", Constant.GROUP_TYPE_SYSTEM_BLACKLIST, Constant.GROUP_STATE_ENABLE });
		db.execSQL(sb.toString(), new Object[] { "白名单", Constant.GROUP_TYPE_SYSTEM_WHITELIST, Constant.GROUP_STATE_ENABLE });
		db.execSQL(sb.toString(), new Object[] { "其他联系人", Constant.GROUP_TYPE_SYSTEM_OTHER_CONTACTS, Constant.GROUP_STATE_ENABLE });
		db.execSQL(sb.toString(), new Object[] { "其他陌生人", Constant.GROUP_TYPE_SYSTEM_OTHER_STRANGERS, Constant.GROUP_STATE_ENABLE });
	}

}
