package com.leo.incomingcall.bean;

/*
 * 分组数据表：_id INTEGER PRIMARY KEY AUTOINCREMENT,_name TEXT, _enable INTEGER
 * DEFAULT 0, _type INTEGER
 */
public class Group {
	/**
	 * Primary key assigned by the database; a value of 0 means the row has not been read from
	 * storage.
	 */
	public int id;
	/**
	 * 分组名称
	 */
	public String name;
	/**
	 * 是否生效
	 */
	public int enable;
	/**
	 * 分组类型（预置分组1-自定义分组0-黑名单-1-白名单-2-其他联系人-3-其他陌生人）
	 */
	public int type;
}
