/*
 * Strips every "+86" and "-" from a phone string, so "+86-138-0000" becomes "1380000".
 */
package com.leo.incomingcall;

public class Util {
	private final static String COUNTRY_CODE_PREFIX = "+86";
	private final static String MINUS = "-";

	/**
	 * 去除号码中的“+86”和“-”
	 */
	public static String clearPhoneStr(String phone) {
		return phone.replace(COUNTRY_CODE_PREFIX, "").replace(MINUS, "");
	}
}
