package com.elnolia.main;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code without one, counts the activities in the foreground
 * (each calls activityStarted in onResume and activityStopped in onPause) and records low memory.
 */
public class AppExtend extends Application {
	public static Context context;
	/**
	 * Set once the system reports low memory; never cleared.
	 */
	public static boolean onLowMemory;
	private static int visibleActivities;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		onLowMemory = true;
	}

	public static void activityStarted() {
		visibleActivities++;
	}

	public static void activityStopped() {
		visibleActivities--;
	}

	public static boolean isApplicationOnBackground() {
		return visibleActivities <= 0;
	}
}
