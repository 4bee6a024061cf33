/*
 * Extends ViewFlipper so horizontal fling gestures turn pages. setOnViewFlipperListener builds a
 * GestureDetector around an REGestureListener that calls back flingToNext or flingToPrevious. Each
 * callback first notifies the registered OnViewFlipperListener and then flips to the next or
 * previous child.
 */
package com.rendalio.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import com.rendalio.framework.view.listener.REGestureListener;

public class REViewFlipper extends ViewFlipper implements REGestureListener.OnFlingListener {
    /**
     * ViewFlipper监听接口
     */
    public interface OnViewFlipperListener {
        /**
         * 向后翻页
         */
        public void showNextView();

        /**
         * 向前翻页
         */
        public void showPreviousView();
    }

    private GestureDetector mGestureDetector = null;
    private OnViewFlipperListener mOnViewFlipperListener = null;

    public REViewFlipper(Context context) {
        super(context);
    }

    public REViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置ViewFliper监听
     *
     * @param onViewFlipperListener 翻页监听
     */
    public void setOnViewFlipperListener(OnViewFlipperListener onViewFlipperListener) {
        // The detector exists only after this call, so fling callbacks, which use the listener
        // stored here, can only arrive once it has been set.
        mOnViewFlipperListener = onViewFlipperListener;
        // 生成手势检测
        REGestureListener myGestureListener = new REGestureListener();
        myGestureListener.setOnFlingListener(this);
        mGestureDetector = new GestureDetector(myGestureListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.widget.ViewFlipper#onInterceptTouchEvent(android.view.MotionEvent
     * )
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Before a listener is set, interception falls back to ViewFlipper's default. Afterwards
        // the detector's result decides, and returning true takes the rest of the gesture away
        // from the child views.
        return (mGestureDetector != null) ? mGestureDetector
                .onTouchEvent(ev) : super.onInterceptTouchEvent(ev);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rendalio.framework.view.listener.REGestureListener.OnFlingListener
     * #flingToNext()
     */
    @Override
    public void flingToNext() {
        // The listener runs before the flip, so it can prepare the page that is about to be shown.
        mOnViewFlipperListener.showNextView();
        showNext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.rendalio.framework.view.listener.REGestureListener.OnFlingListener
     * #flingToPrevious()
     */
    @Override
    public void flingToPrevious() {
        mOnViewFlipperListener.showPreviousView();
        showPrevious();
    }
}
