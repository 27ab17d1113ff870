/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the SDK is not served).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/** Returns whether the request was handed to WeChat. */
	boolean sendReq(BaseReq req);
}
