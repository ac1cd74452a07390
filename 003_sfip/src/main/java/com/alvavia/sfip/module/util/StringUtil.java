package com.alvavia.sfip.module.util;

import java.text.DecimalFormat;

public class StringUtil {
	/**
	 * Two decimals, for example 66.666 gives "66.67".
	 */
	public static String toStringFromDouble(double value) {
		return new DecimalFormat("0.00").format(value);
	}
}
