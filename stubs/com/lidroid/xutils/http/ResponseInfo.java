/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.ResponseInfo (xUtils 2 is not served):
 * the decoded response body handed to RequestCallBack.onSuccess.
 */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

	public final T result;

	ResponseInfo(T result) {
		this.result = result;
	}
}
