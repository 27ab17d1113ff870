/*
 * Callback pair for requests whose response is parsed into a JSONObject, or that fail with an
 * exception and message.
 */
package com.lanratia.xishou.httptools;

import com.lidroid.xutils.exception.HttpException;

import org.json.JSONObject;

/**
 * @ClassName: GetJsonListener
 * @Description: 工具
 */
public interface GetJsonListener {
    public void onSuccessed(JSONObject jsonObject);

    public void onFailed(HttpException error, String msg);
}
