package com.leo.incomingcall.bean;

/**
 * 历史记录表：_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _phone
 * TEXT,_time TEXT
 */
public class Record {
	/**
	 * Primary key; getRecord lists rows by this key in descending order, so the newest row comes
	 * first.
	 */
	public int id;
	/**
	 * 姓名
	 */
	public String name;

	/**
	 * 电话号码
	 */
	public String number;

	/**
	 * 时间
	 */
	public String time;

}
