/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (the SDK is not served). A
 * billing stand-in: the API it makes sends nothing anywhere and pays nothing; sendReq tells the user
 * so and answers false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof PayReq) {
					Log.i("WXAPI", "WeChat stand-in: prepayId " + ((PayReq) req).prepayId + " not paid");
				}
				Toast.makeText(context, "微信支付（模拟）：未支付", Toast.LENGTH_SHORT).show();
				return false;
			}
		};
	}
}
