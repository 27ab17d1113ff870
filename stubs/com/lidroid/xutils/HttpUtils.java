/*
 * Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils (xUtils 2 is not served): sends POST
 * requests (form or multipart, see RequestParams) on its own thread pool and reports each on the
 * Android main thread through a RequestCallBack.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

	private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "xUtils-http");
					t.setDaemon(true);
					return t;
				}
			});

	private String responseTextCharset = "UTF-8";

	public HttpUtils() {
		executor.allowCoreThreadTimeOut(true);
	}

	/** How many requests may run at once. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		if (size > executor.getMaximumPoolSize()) {
			executor.setMaximumPoolSize(size);
			executor.setCorePoolSize(size);
		} else if (size > 0) {
			executor.setCorePoolSize(size);
			executor.setMaximumPoolSize(size);
		}
		return this;
	}

	/** The charset the response body is decoded with. */
	public HttpUtils configResponseTextCharset(String charset) {
		responseTextCharset = charset;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
			RequestParams params, RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack,
				responseTextCharset);
		executor.execute(handler);
		return handler;
	}
}
