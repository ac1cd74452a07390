package com.alvavia.sfip.util;

public class SystemUtils {
	/**
	 * The SFIP_HOME environment variable, the one NodeConf reads; null when unset.
	 */
	public static String getSfipHome() {
		return System.getenv("SFIP_HOME");
	}
}
