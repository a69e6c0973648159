/*
 * Every accessor opens the same private preferences file by name, so values written by one call
 * are seen by the next.
 */
package com.quabenor.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's values, kept in the "user" SharedPreferences.
 */
public class UserUtils {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		// commit() writes synchronously before returning; its result is not checked.
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved login token; "" when nobody is signed in. */
	public static String getUserKey(Context context) {
		return prefs(context).getString("token", "");
	}

	public static void saveToken(Context context, String token) {
		putString(context, "token", token);
	}

	public static int getUid(Context context) {
		// Returns 0 when no uid has been saved.
		return prefs(context).getInt("uid", 0);
	}

	public static void saveUid(Context context, int uid) {
		// The uid is stored as an int, so it must be read with getInt under the same "uid" key.
		prefs(context).edit().putInt("uid", uid).commit();
	}

	public static void saveOpenId(Context context, String openId) {
		putString(context, "openid", openId);
	}

	public static String getAvatar(Context context) {
		return prefs(context).getString("avatar", "");
	}

	public static void saveAvatar(Context context, String avatar) {
		putString(context, "avatar", avatar);
	}

	/** The city last chosen on the job list; "" when none was chosen. */
	public static String getCachedCity(Context context) {
		return prefs(context).getString("city", "");
	}

	public static void saveCity(Context context, String city) {
		putString(context, "city", city);
	}
}
