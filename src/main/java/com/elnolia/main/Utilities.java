package com.elnolia.main;

import android.content.Context;
import android.os.Build;

/**
 * Time text and progress for the player, plus small SDK helpers.
 */
public class Utilities {

	/**
	 * "m:ss", or "h:mm:ss" from one hour on: 65000 gives "1:05", 3725000 gives "1:02:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = totalSeconds % 3600 / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Whole percent of total that current has reached; 0 while total is 0.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration == 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	@SuppressWarnings("deprecation")
	public static int getColor(Context context, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return context.getResources().getColor(id, context.getTheme());
		}
		return context.getResources().getColor(id);
	}

	public static int SDK_INT() {
		return Build.VERSION.SDK_INT;
	}
}
