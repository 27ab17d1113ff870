/*
 * Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.XGPushManager (the SDK is not
 * served). registerPush only makes sure this install has its token (XGPushConfig.getToken); nothing
 * is sent anywhere and no pushes arrive.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	public static void registerPush(Context context) {
		XGPushConfig.getToken(context);
	}
}
