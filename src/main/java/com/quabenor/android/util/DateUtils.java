/*
 * Formats a date with the given pattern, building a new SimpleDateFormat in the default locale on
 * each call.
 */
package com.quabenor.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
