/*
 * Stand-in for the Tencent XG push SDK's com.tencent.android.tpush.service.XGPushService (the SDK is
 * not served): a service that does nothing, so that starting it works.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
