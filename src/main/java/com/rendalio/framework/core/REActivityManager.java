/*
 * A singleton for the whole process, created on first use, that keeps the activities handed to
 * add. exit finishes each one in list order and empties the list. finishByAct removes one activity
 * and then finishes it.
 */
package com.rendalio.framework.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理已打开的Activity，用于退出应用
 * 
 * 
 */
public class REActivityManager {
	private static REActivityManager activityManager;
	private List<Activity> activities = new ArrayList<Activity>();

	public static REActivityManager getActivityManager() {
		if (activityManager == null) {
			activityManager = new REActivityManager();
		}
		return activityManager;
	}

	public void add(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 结束所有Activity
	 */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishByAct(Activity activity) {
		// remove drops only the first occurrence, so an activity added twice is still listed once
		// after this call.
		activities.remove(activity);
		activity.finish();
	}
}
