/*
 * Holds the running Application in a static field for code without a context and keeps a list of
 * activities that registered through addActivity.
 */
package com.lanratia.xishou.application;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: gives the app-wide context to code that has none, and keeps the open
 * activities that registered themselves.
 */
public class Sysapplication extends Application {

	/**
	 * Null until onCreate runs, so getInstance() returns null if called earlier.
	 */
	private static Sysapplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static Sysapplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void addActivity(Activity activity) {
		// Finishing activities are pruned on each call before the new one is added, and an
		// activity already present is not added twice; no other code shown removes entries.
		for (Iterator<Activity> it = activityList.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}
}
