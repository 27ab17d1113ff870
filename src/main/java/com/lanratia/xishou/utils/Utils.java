/*
 * Two small screen helpers: dip2px converts dp to pixels for the device density, and show makes a
 * short toast with the given context.
 */
package com.lanratia.xishou.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5, where a plain cast would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
