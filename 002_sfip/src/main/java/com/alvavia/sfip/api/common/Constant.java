/*
 * Holds two public static string constants of six digits each.
 */
package com.alvavia.sfip.api.common;

public class Constant {
	public static final String SUCCESSS_CODE_SUFFIX = "000000";
	public static final String ERR_COMMON_INVALID_PARAM = "990001";
}
