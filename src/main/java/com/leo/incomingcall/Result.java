package com.leo.incomingcall;

/**
 * 升级检测访问的结果
 */

public class Result {

	/**
	 * Defaults stand until a successful update check overwrites them.
	 */
	public boolean success=false;
	public String lastestVersion="1.3";
	public int lastestLevel=3;
	public int code=-1;
	public String fileName;
}
