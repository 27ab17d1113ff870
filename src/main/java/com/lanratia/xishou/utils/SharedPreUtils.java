/*
 * Argument-order wrapper over SPUtils; unlike SPUtils.getString, its getString takes the value to
 * return for a missing key.
 */
package com.lanratia.xishou.utils;

import android.content.Context;

/**
 * Same store as SPUtils, with the key first and the context last.
 */
public class SharedPreUtils {

	public static void putBoolean(String key, boolean value, Context context) {
		SPUtils.putBoolean(context, key, value);
	}

	public static String getString(String key, String defValue, Context context) {
		// Reads the store directly rather than through SPUtils.getString, so the caller's
		// defValue, not "", comes back for a missing key.
		return SPUtils.getSp(context).getString(key, defValue);
	}

	public static void putString(String key, String value, Context context) {
		SPUtils.putString(context, key, value);
	}
}
