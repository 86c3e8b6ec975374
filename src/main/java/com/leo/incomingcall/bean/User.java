package com.leo.incomingcall.bean;

/*
 * 用户表：_id INTEGER PRIMARY KEY AUTOINCREMENT,_name TEXT, _phone TEXT,_groupId
 * INTEGER
 */
public class User {
	public int id;
	/**
	 * 号码姓名
	 */
	public String name;
	/**
	 * 电话号码
	 */
	public String phone;
	/**
	 * 分组Id
	 */
	public int groupId;

	@Override
	public boolean equals(Object o) {
		// Two users are equal exactly when both phones are non-null and equal; a null phone never
		// matches. hashCode is not overridden.
		return ((o instanceof User) && (o != null) && (phone != null) && (phone.equals(((User) o).phone)));
	}
}
