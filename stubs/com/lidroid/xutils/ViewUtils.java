/*
 * Stand-in for xUtils 2's com.lidroid.xutils.ViewUtils (xUtils 2 is not served). The real one
 * sets the handler's fields annotated for view injection; no field in this app is annotated, so
 * there is nothing to inject.
 */
package com.lidroid.xutils;

import android.view.View;

public class ViewUtils {

	public static void inject(Object handler, View view) {
	}
}
