package com.leo.incomingcall.bean;

/*
 * 策略表：_id INTEGER PRIMARY KEY AUTOINCREMENT,_startdate TEXT, _enddate TEXT,
 * _type INTEGER, _groupId INTEGER
 */
public class Strategy {

	/**
	 * 主键
	 */
	public int id;

	/**
	 * 对应分组Id
	 */
	public int groupId;

	/**
	 * 操作类型
	 */
	public int operateType;

	/**
	 * 生效开始时间
	 */
	public String startTime;
	/**
	 * 生效结束时间
	 */
	public String endTime;
}
