/*
 * A ViewGroup that measures its children with its own specs and places them itself. Each child
 * gets an equal vertical slot by index and a random left edge that keeps it inside the width. A
 * child keeps its previous x unless the panel changed, reFlash is set or the child has never been
 * laid out.
 */
package com.rendalio.framework.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Random;

/**
 * 标签面板：每个子View占一行，行内水平位置随机
 * 
 * 
 */
public class RECustomerPanel extends ViewGroup {
	private final Random random = new Random();
	/**
	 * Nothing here resets this flag, so once set, every layout re-randomizes until
	 * setReFlash(false) is called.
	 */
	private boolean reFlash = false;

	public RECustomerPanel(Context context) {
		super(context);
	}

	/**
	 * 为true时下次布局重新随机所有标签的位置，否则只给新标签定位
	 */
	public void setReFlash(boolean reFlash) {
		this.reFlash = reFlash;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = child.getLeft();
			// 新加入的标签尚未布局过（宽度为0）
			if (reFlash || changed || child.getWidth() == 0) {
				// The bound is the free width plus one, so x can reach r-l-w. For a panel 300 wide
				// and a child 100 wide, x falls in 0..200. When the child is wider than the panel,
				// the bound is 1 and x is 0.
				x = random.nextInt(Math.max(r - l - w, 0) + 1);
			}
			// For a height of 400 and 4 children, the tops are 0, 100, 200 and 300. Inside the
			// loop, count is at least 1.
			int y = i * (b - t) / count;
			child.layout(x, y, x + w, y + h);
		}
	}
}
