/*
 * Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushConfig (the SDK is not
 * served). getToken gives this install's device token: made once at random and kept in the app's
 * own preferences, so it stays the same until the app's data is cleared.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

	private static final String PREFS = "xg_push_standin";
	private static final String KEY_TOKEN = "token";

	public static synchronized String getToken(Context context) {
		SharedPreferences sp = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = sp.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
