/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq (the SDK is not served): the
 * fields of a WeChat payment request, as the server hands them out.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;
}
