/*
 * Reads and writes the app's four SQLite tables (groups, group members, per-group strategies and
 * call records) for callers that pass in an IncomingCallManagerData helper. Each method opens its
 * own database from that helper, runs one query, insert, update or delete, maps cursor rows by
 * column position onto the bean classes, and closes the database when done. No state is kept
 * between calls. Many read methods catch query failures, log them, and return an empty list, null
 * or an empty name instead of throwing.
 */
package com.leo.incomingcall.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.leo.incomingcall.Constant;
import com.leo.incomingcall.bean.Group;
import com.leo.incomingcall.bean.Record;
import com.leo.incomingcall.bean.Strategy;
import com.leo.incomingcall.bean.User;

import java.util.ArrayList;

public class DbHelper {

	private static final String TAG = "<DbHelper>";

	/**
	 * Ordering by _id ascending lists rows in insertion order, so the four built-in groups seeded
	 * at database creation come before groups the user adds later.
	 */
	private static final String ORDERBY = "_id ASC";
	private static final String ORDERBY_DESC = "_id DESC";

	/**
	 * Joins the group table to the member list on group id to find which group a phone number
	 * belongs to; the selected columns follow GROUP_COLS order, so the same index mapping applies
	 * to its cursor.
	 */
	private static final String QUERY_USER_GROUP = "SELECT T1._ID, T1._NAME, T1._TYPE, T1._ENABLE FROM T_GROUP T1, T_USERLIST T2  WHERE T1._ID=T2._GROUPID AND T2._PHONE=?";

	/**
	 * Positions in these arrays are read directly by index in the mapping loops (0 is _id, and so
	 * on), so reordering an array means changing every loop that uses it.
	 */
	private static final String[] GROUP_COLS = new String[] { BaseColumns._ID, Constant.COL_NAME, Constant.COL_TYPE, Constant.COL_ENABLE };
	private static final String[] USER_COLS = new String[] { BaseColumns._ID, Constant.COL_NAME, Constant.COL_PHONE, Constant.COL_GROUPID };
	private static final String[] STRATEGY_COLS = new String[] { BaseColumns._ID, Constant.COL_GROUPID, Constant.COL_TYPE, Constant.COL_STARTDATE, Constant.COL_ENDDATE };
	private static final String[] RECORD_COLS = new String[] { BaseColumns._ID, Constant.COL_NAME, Constant.COL_PHONE, Constant.COL_TIME };

	/**
	 * 加载分组
	 */
	public ArrayList<Group> getGroup(IncomingCallManagerData helper) {
		// On an exception the error is logged and whatever was mapped before it is returned,
		// possibly an empty list.
		ArrayList<Group> result = new ArrayList<Group>(4);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.query(Constant.TABLE_NAME_GROUP, GROUP_COLS, null, null, null, null, ORDERBY);
			Group group;
			while (c.moveToNext()) {
				group = new Group();
				group.id = c.getInt(0);
				group.name = c.getString(1);
				group.type = c.getInt(2);
				group.enable = c.getInt(3);
				result.add(group);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return result;

	}

	/**
	 * 加载除指定分组外类型不小于-1的分组
	 * 
	 * @param id 要排除的分组Id
	 */
	public ArrayList<Group> getAllGroupWithoutOther(IncomingCallManagerData helper, String id) {
		ArrayList<Group> result = new ArrayList<Group>(4);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Keeps groups whose type is at least the whitelist type constant and whose id differs
			// from the given one; the id is bound as text, so the caller passes the excluded
			// group's id as a string.
			Cursor c = db.query(Constant.TABLE_NAME_GROUP, GROUP_COLS, "_type>=? and _id<>?", new String[] { String.valueOf(Constant.GROUP_TYPE_SYSTEM_WHITELIST),
					id }, null, null, ORDERBY);
			Group group;
			while (c.moveToNext()) {
				group = new Group();
				group.id = c.getInt(0);
				group.name = c.getString(1);
				group.type = c.getInt(2);
				group.enable = c.getInt(3);
				result.add(group);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return result;

	}

	/**
	 * 查询分组下的用户
	 */
	public ArrayList<User> getUserByGroupId(IncomingCallManagerData helper, int groupId) {
		ArrayList<User> userList = new ArrayList<User>(0);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor c = db.query(Constant.TABLE_NAME_USERLIST, USER_COLS, "_groupId=?", new String[] { String.valueOf(groupId) }, null, null,
					ORDERBY);
			User user;
			while (c.moveToNext()) {
				user = new User();
				user.id = c.getInt(0);
				user.name = c.getString(1);
				user.phone = c.getString(2);
				// Taken from the argument rather than column 3, since the where clause already
				// guarantees the stored value equals it.
				user.groupId = groupId;
				userList.add(user);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			// Closes the helper's cached database even when the query failed.
			helper.close();
		}
		return userList;
	}

	/**
	 * 把联系人添加换到指定组
	 */
	public void saveUser(IncomingCallManagerData helper, String number, String name, int groupId) {
		// The member table has no unique constraint on phone, so calling this for a number already
		// listed adds a second row rather than moving it; changePhoneGourp moves existing rows.
		// Insert failures are logged, not thrown.
		ContentValues values = new ContentValues();
		values.put(Constant.COL_PHONE, number);
		values.put(Constant.COL_NAME, name);
		values.put(Constant.COL_GROUPID, groupId);

		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.insertOrThrow(Constant.TABLE_NAME_USERLIST, null, values);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.close();
			helper.close();
		}
	}

	/**
	 * 把联系人修改
	 */
	public void modifyUser(IncomingCallManagerData helper, String name, String number, String id) {
		// Only name and phone of the row whose _id equals id are rewritten; the member's group
		// stays unchanged.
		ContentValues values = new ContentValues();
		values.put(Constant.COL_NAME, name);
		values.put(Constant.COL_PHONE, number);
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.update(Constant.TABLE_NAME_USERLIST, values, "_id=?", new String[] { id });
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			helper.close();
		}
	}

	/**
	 * 按电话号码查分组
	 */
	public Group getUserGroupByPhone(IncomingCallManagerData helper, String phone) {
		// Not wrapped in try, so database or query exceptions reach the caller. Returns null when
		// the number is in no group; if several member rows share the number, only the first row
		// the join yields is used.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(QUERY_USER_GROUP, new String[] { phone });
		Group group = null;
		if (c.moveToNext()) {
			group = new Group();
			group.id = c.getInt(0);
			group.name = c.getString(1);
			group.type = c.getInt(2);
			group.enable = c.getInt(3);
		}
		c.close();
		db.close();
		return group;
	}

	/**
	 * 查其他陌生人分组
	 */
	public Group getOtherStrangerGroup(IncomingCallManagerData helper) {
		Group group = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Takes the lowest-id group whose type is the other-strangers constant, or null if
			// none exists; the database is closed in finally even if the query throws.
			Cursor c = db.query(Constant.TABLE_NAME_GROUP, GROUP_COLS, "_type=?", new String[] { String.valueOf(Constant.GROUP_TYPE_SYSTEM_OTHER_STRANGERS) }, null, null, ORDERBY);
			if (c.moveToNext()) {
				group = new Group();
				group.id = c.getInt(0);
				group.name = c.getString(1);
				group.type = c.getInt(2);
				group.enable = c.getInt(3);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.close();
		}
		return group;
	}

	/**
	 * 查其他联系人分组
	 */
	public Group getOtherContactsGroupByPhone(IncomingCallManagerData helper) {
		Group group = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Same lookup as getOtherStrangerGroup but for the other-contacts type; no phone
			// number is involved in the query.
			Cursor c = db.query(Constant.TABLE_NAME_GROUP, GROUP_COLS, "_type=?", new String[] { String.valueOf(Constant.GROUP_TYPE_SYSTEM_OTHER_CONTACTS) }, null, null, ORDERBY);
			if (c.moveToNext()) {
				group = new Group();
				group.id = c.getInt(0);
				group.name = c.getString(1);
				group.type = c.getInt(2);
				group.enable = c.getInt(3);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.close();
		}
		return group;
	}

	public Group getUserGroupByName(IncomingCallManagerData helper, String name) {
		Group group = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// Exact match on the stored name (SQLite compares TEXT case-sensitively by default);
			// nothing prevents duplicate names, so the lowest id wins.
			Cursor c = db.query(Constant.TABLE_NAME_GROUP, GROUP_COLS, "_name=?", new String[] { name }, null, null, ORDERBY);
			if (c.moveToNext()) {
				group = new Group();
				group.id = c.getInt(0);
				group.name = c.getString(1);
				group.type = c.getInt(2);
				group.enable = c.getInt(3);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.close();
		}
		return group;
	}

	/**
	 * 修改用户所在分组
	 */
	public void changePhoneGourp(IncomingCallManagerData helper, String number, int groupId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Constant.COL_GROUPID, groupId);
		// Moves every member row with this number to groupId; a number not in the table updates
		// nothing. Exceptions are not caught here.
		db.update(Constant.TABLE_NAME_USERLIST, cv, "_phone=?", new String[] { number });
		db.close();
	}

	/**
	 * 更改分组状态
	 */
	public void changeGroupState(IncomingCallManagerData helper, String id, int state) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Constant.COL_ENABLE, state);
		// Writes state into the enable column of the group with this id; exceptions propagate to
		// the caller.
		db.update(Constant.TABLE_NAME_GROUP, cv, "_id=?", new String[] { id });
		db.close();
	}

	/**
	 * 添加分组
	 */
	public int saveGroup(IncomingCallManagerData helper, int id, String name) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// A positive id means an existing group: only its name is rewritten and the same id is
		// returned. Otherwise a new enabled user-type group is inserted and its row id returned,
		// for example 5 when only the four seeded groups exist. If the insert fails, the original
		// id (zero or negative) is returned.
		if (id > 0) {
			cv.put(Constant.COL_NAME, name);
			db.update(Constant.TABLE_NAME_GROUP, cv, "_id=?", new String[] { String.valueOf(id) });
			db.close();
		} else {
			cv.put(Constant.COL_NAME, name);
			cv.put(Constant.COL_ENABLE, Constant.GROUP_STATE_ENABLE);
			cv.put(Constant.COL_TYPE, Constant.GROUP_TYPE_USER);
			try {
				id = Integer.parseInt(String.valueOf(db.insertOrThrow(Constant.TABLE_NAME_GROUP, null, cv)));
			} catch (Exception e) {
				Log.e(TAG, "", e);
			} finally {
				db.close();
				helper.close();
			}
		}
		return id;
	}

	/**
	 * 保存任务策略
	 */
	public void saveStrategy(IncomingCallManagerData helper, int id, int groupId, int operateType, String startDate, String endDate) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// A positive id updates that strategy's type and dates but keeps its group; otherwise a
		// new row is inserted for groupId. Insert errors are logged, update errors propagate.
		if (id > 0) {
			cv.put(Constant.COL_TYPE, operateType);
			cv.put(Constant.COL_ENDDATE, endDate);
			cv.put(Constant.COL_STARTDATE, startDate);
			db.update(Constant.TABLE_NAME_STRATEGY, cv, "_id=?", new String[] { String.valueOf(id) });
			db.close();
		} else {
			cv.put(Constant.COL_TYPE, operateType);
			cv.put(Constant.COL_ENDDATE, endDate);
			cv.put(Constant.COL_STARTDATE, startDate);
			cv.put(Constant.COL_GROUPID, groupId);
			try {
				db.insertOrThrow(Constant.TABLE_NAME_STRATEGY, null, cv);
			} catch (Exception e) {
				Log.e(TAG, "", e);
			} finally {
				db.close();
			}
		}
		// Runs after either path has closed the database.
		helper.close();
	}

	/**
	 * 查询策略
	 */
	public Strategy getStrategyByGroupId(IncomingCallManagerData helper, String groudId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// No ORDER BY, so if a group has several strategy rows which one is returned is not fixed;
		// null when the group has none.
		Cursor c = db.query(Constant.TABLE_NAME_STRATEGY, STRATEGY_COLS, "_groupId=?", new String[] { groudId }, null, null, null);
		Strategy strategy = null;
		if (c.moveToNext()) {
			strategy = new Strategy();
			strategy.id = c.getInt(0);
			strategy.groupId = c.getInt(1);
			strategy.operateType = c.getInt(2);
			strategy.startTime = c.getString(3);
			strategy.endTime = c.getString(4);
		}
		c.close();
		db.close();
		return strategy;
	}

	/**
	 * 删策略
	 */
	public void deleteStrategyByGroupId(IncomingCallManagerData helper, String groupId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete(Constant.TABLE_NAME_STRATEGY, "_groupId=?", new String[] { groupId });
		db.close();
	}

	/**
	 * 删组
	 */
	public void deleteGroup(IncomingCallManagerData helper, String groupId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// The schema defines no foreign keys, so deleting a group leaves its member and strategy
		// rows; callers remove those with deleteUserByGroupId and deleteStrategyByGroupId.
		db.delete(Constant.TABLE_NAME_GROUP, "_id=?", new String[] { groupId });
		db.close();
	}

	public void deleteUserByGroupId(IncomingCallManagerData helper, String groupId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete(Constant.TABLE_NAME_USERLIST, "_groupId=?", new String[] { groupId });
		db.close();
	}

	/**
	 * 从组中删除人
	 */
	public void deleteGroupUser(IncomingCallManagerData helper, String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Deletes by the member row's _id; deleteGroupUserByPhone below instead removes every row
		// with that number across all groups.
		db.delete(Constant.TABLE_NAME_USERLIST, "_id=?", new String[] { id });
		db.close();
	}

	/**
	 * 按电话号码删人
	 */
	public void deleteGroupUserByPhone(IncomingCallManagerData helper, String phone) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete(Constant.TABLE_NAME_USERLIST, "_phone=?", new String[] { phone });
		db.close();
	}

	public ArrayList<Record> getRecord(IncomingCallManagerData helper) {
		ArrayList<Record> result = new ArrayList<Record>(4);
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			// Newest records come first, since _id grows with each saveRecord insert.
			Cursor c = db.query(Constant.TABLE_NAME_RECORD, RECORD_COLS, null, null, null, null, ORDERBY_DESC);
			Record record;
			while (c.moveToNext()) {
				record = new Record();
				record.id = c.getInt(0);
				record.name = c.getString(1);
				record.number = c.getString(2);
				record.time = c.getString(3);
				result.add(record);
			}
			c.close();
			db.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return result;
	}

	public void saveRecord(IncomingCallManagerData helper, String number, String name, String currentTime) {
		ContentValues values = new ContentValues();
		values.put(Constant.COL_PHONE, number);
		values.put(Constant.COL_NAME, name);
		// Stored as the caller's text; getRecord orders by _id, not by this value, so its format
		// does not affect listing order.
		values.put(Constant.COL_TIME, currentTime);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.insertOrThrow(Constant.TABLE_NAME_RECORD, null, values);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.close();
			helper.close();
		}
	}

	public void deleteRecord(IncomingCallManagerData helper) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// A null where clause deletes every call record.
		db.delete(Constant.TABLE_NAME_RECORD, null, null);
		db.close();
	}

	public void deleteRecord(IncomingCallManagerData helper, String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.delete(Constant.TABLE_NAME_RECORD, "_id=?", new String[] { id });
		db.close();
	}

	/**
	 * 按电话查人名
	 */
	public String getNameByPhone(IncomingCallManagerData helper, String incomingNumber) {
		// Stays the empty string rather than null when the number is not listed or the query
		// fails; if the number appears in several groups, the name comes from the first row
		// returned.
		String name = "";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c;
		try {
			c = db.query(Constant.TABLE_NAME_USERLIST, USER_COLS, "_phone=?", new String[] { incomingNumber }, null, null, null);
			if (c.moveToNext()) {
				name = c.getString(1);
			}
			c.close();
		} catch (Exception e) {
			Log.e(TAG, "", e);
		} finally {
			db.close();
			helper.close();
		}
		return name;
	}
}
