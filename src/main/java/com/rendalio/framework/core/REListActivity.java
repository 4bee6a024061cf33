/*
 * Abstract list activity whose scroll listener asks for the next page through pageLoadData when
 * scrolling stops on the last row.
 */
package com.rendalio.framework.core;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

public abstract class REListActivity extends REActivity {
	protected ListView listView;

	protected boolean isTouch = true;
	protected boolean isLoad = false;
	protected boolean isLast = false;
	protected boolean isRefreshFoot = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected OnScrollListener scrollLoadListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (isTouch && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// isLoad is set before pageLoadData and is not cleared here, so a subclass
					// must reset it, and set isLast at the end, for further pages to load.
					if (!isLoad && !isLast) {
						isLoad = true;
						pageLoadData();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: first visible 10 plus 5 visible equals 15 total, so the last row is on
			// screen and isRefreshFoot becomes true.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				isRefreshFoot = true;
			} else {
				isRefreshFoot = false;
			}

		}
	};

	protected abstract void initVal();

	protected abstract void loadData();

	protected abstract void pageLoadData();
}
