package com.rendalio.framework.view.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 水平滑动手势：向左滑动翻到下一页，向右滑动翻到上一页
 * 
 * 
 */
public class REGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Raw pixels and pixels per second, not density-independent units.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * 滑动监听接口
	 */
	public interface OnFlingListener {
		void flingToNext();

		void flingToPrevious();
	}

	private OnFlingListener mOnFlingListener;

	public void setOnFlingListener(OnFlingListener onFlingListener) {
		mOnFlingListener = onFlingListener;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
				// Returning true consumes the fling. A fling that is too slow or too short returns
				// false and nothing is called.
				mOnFlingListener.flingToNext();
				return true;
			}
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
				mOnFlingListener.flingToPrevious();
				return true;
			}
		}
		return false;
	}
}
