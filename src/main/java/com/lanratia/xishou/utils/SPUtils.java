/*
 * Wraps one private SharedPreferences file for the whole app, holding booleans, strings and a list
 * of IsRead records stored as a JSON string through fastjson. Every write goes through commit, so
 * the value is written when the call returns and the calling thread waits for it.
 */
package com.lanratia.xishou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanratia.xishou.bean.IsRead;

import java.util.List;

/**
 * The app's one preference store. SharedPreUtils and Futil.saveValue/getValue read and write the
 * same file, so a key written through one is read through the others.
 */
public class SPUtils {

	/**
	 * Renaming this would leave everything already saved under the old file unread.
	 */
	public static final String FILE_NAME = "myApp";

	public static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/** A missing key reads as false. */
	public static boolean getBoolean(Context context, String key) {
		return getSp(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here and in putString.
		getSp(context).edit().putBoolean(key, value).commit();
	}

	/** A missing key reads as "", so callers may call equals on the result. */
	public static String getString(Context context, String key) {
		return getSp(context).getString(key, "");
	}

	/** A null value removes the key. */
	public static void putString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).commit();
	}

	/** The read states of the messages, kept as a JSON array; null when none was saved. */
	public static List<IsRead> getTempFromPref(Context context, String key) {
		// A missing key comes back as "", which takes the null branch below.
		String json = getString(context, key);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		return JSON.parseArray(json, IsRead.class);
	}

	public static void saveTempToPref(Context context, String key, List<IsRead> list) {
		// An empty list is stored as "[]", which reads back as an empty list rather than null.
		putString(context, key, JSON.toJSONString(list));
	}
}
