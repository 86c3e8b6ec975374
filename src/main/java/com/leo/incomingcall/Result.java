/*
 * Carries an update check's outcome, defaulting to failure with the current version and level.
 */
package com.leo.incomingcall;

/**
 * 升级检测访问的结果
 */

public class Result {

	public boolean success=false;
	public String lastestVersion=Constant.CURRENT_VERSION;
	public int lastestLevel=Constant.CURRENT_LEVEL;
	public int code=-1;
	public String fileName;
}
