/*
 * Checks text against one precompiled email pattern.
 */
package com.quabenor.android.util;

import java.util.regex.Pattern;

public class ValidateUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text).matches();
	}
}
