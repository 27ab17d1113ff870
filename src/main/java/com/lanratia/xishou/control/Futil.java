/*
 * Shared helpers used around the app. AddHashMap fills a request map with the device params and
 * any saved login params, and xutils posts that map as a form through the shared HTTP client,
 * parses the reply and hands it to the caller's Handler. Toasts, two-button dialogs and string
 * storage in the SPUtils preference file round it out. showMessage is how request failures are
 * reported, and it moves to the main thread itself, so callbacks on any thread may use it. Login
 * state is a boolean kept in the same store.
 */
package com.lanratia.xishou.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lanratia.xishou.application.Sysapplication;
import com.lanratia.xishou.httptools.AddStableParams;
import com.lanratia.xishou.httptools.AddressCommand;
import com.lanratia.xishou.httptools.SingleInstanceUtils;
import com.lanratia.xishou.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: Futil
 * @Description: 请求、提示、对话框与本地存储的公共方法
 */
public class Futil {

	private static final String TAG = "Futil";

	/**
	 * Bound to the main looper so that showMessage can post a toast from a background thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Adds the common params in place: the device params and, when saved by login or register,
	 * member_id and session_key. Returns the same map.
	 */
	public static HashMap<String, String> AddHashMap(HashMap<String, String> map) {
		AddStableParams.addStableParams(map);
		Context context = Sysapplication.getInstance();
		// SPUtils.getString returns "" for a missing key, so the equals calls below never meet
		// null.
		String memberId = SPUtils.getString(context, AddressCommand.MEMBER_ID);
		String sessionKey = SPUtils.getString(context, AddressCommand.SESSION_KEY);
		// Empty means nothing was saved, so the key is left out of the form instead of being sent
		// with an empty value.
		if (!memberId.equals("")) {
			map.put(AddressCommand.MEMBER_ID, memberId);
		}
		if (!sessionKey.equals("")) {
			map.put(AddressCommand.SESSION_KEY, sessionKey);
		}
		return map;
	}

	/**
	 * Posts map as a form to url. The reply body, parsed as one JSONObject, reaches handler as
	 * Message(what, obj) on the main thread. A failed request or a reply that is not a JSON
	 * object sends no message and shows a toast.
	 */
	public static void xutils(final String url, HashMap<String, String> map,
			final Handler handler, final int what) {
		RequestParams params = new RequestParams("utf-8");
		// Every entry becomes a form field, usually after AddHashMap has added the common params.
		for (Map.Entry<String, String> e : map.entrySet()) {
			params.addBodyParameter(e.getKey(), e.getValue());
		}
		SingleInstanceUtils.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject obj;
						try {
							// Only a top-level JSON object is accepted, so a JSON array or plain
							// text fails here.
							obj = new JSONObject(responseInfo.result);
						} catch (JSONException e) {
							Log.e(TAG, url + ": " + e.getMessage());
							showMessage("数据解析失败");
							return;
						}
						// obtainMessage ties the Message to handler, so it is delivered on that
						// handler's looper; callers switch on what to tell replies apart.
						handler.sendMessage(handler.obtainMessage(what, obj));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.e(TAG, url + ": " + msg);
						showMessage("网络连接失败，请检查网络");
					}
				});
	}

	/** A short toast through the application context; may be called from any thread. */
	public static void showMessage(final String text) {
		// On the main thread the toast is shown at once; on any other thread it is posted to
		// mainHandler, since a Toast needs a looper thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(Sysapplication.getInstance(), text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Sysapplication.getInstance(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** Both buttons report to listener (which = BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	public static void showDialog(Context context, String message, String positive,
			String negative, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(positive, listener)
				.setNegativeButton(negative, listener).show();
	}

	/** Stores value under key in the SPUtils store; every caller stores strings (type 2). */
	public static void saveValue(Context context, String key, Object value, int type) {
		// type is ignored and any value is stored as its toString, so for example an Integer 5
		// reads back as the String "5".
		SPUtils.putString(context, key, value == null ? null : value.toString());
	}

	/** Reads key from the SPUtils store; a missing key reads as "". */
	public static Object getValue(Context context, String key, int type) {
		// type is ignored, so the result is always a String whatever type was passed.
		return SPUtils.getString(context, key);
	}

	/**
	 * True only after something has stored true under ISLOGIN; a missing key reads as false.
	 */
	public static boolean isLogin() {
		return SPUtils.getBoolean(Sysapplication.getInstance(), "ISLOGIN");
	}
}
