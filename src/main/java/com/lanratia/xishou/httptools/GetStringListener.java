/*
 * Callback pair for requests that deliver raw response text, or that fail with an exception and
 * message.
 */
package com.lanratia.xishou.httptools;

import com.lidroid.xutils.exception.HttpException;

/**
 * @ClassName: GetStringListener
 * @Description: 工具
 */
public interface GetStringListener {
    public void onSuccessed(String result);

    public void onFailed(HttpException error, String msg);
}
