/*
 * Detects a list's scroll direction by comparing the first visible child's top edge between scroll
 * events. It calls onScrollUp when that edge moves down the screen and onScrollDown when it moves
 * up.
 */
package com.selrelix.library.controller;

import android.view.View;
import android.widget.AbsListView;

public class ScrollDirectionListener implements AbsListView.OnScrollListener {

	public interface OnScrollDirectionCallback {
		void onScrollUp(int lastXItem);

		void onScrollDown(int lastXItem);
	}

	private final OnScrollDirectionCallback callback;
	private int oldFirstVisibleItem = -1;
	private int oldTop = -1;

	public ScrollDirectionListener(final OnScrollDirectionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		if (visibleItemCount == 0 || totalItemCount == 0 || null == view
				|| view.getChildCount() == 0) {
			return;
		}
		// Direction is judged only while the same item stays first. When a new item becomes first,
		// its top is recorded as the new baseline and that event reports nothing. For example, a
		// top moving from -10 to -4 calls onScrollUp.
		if (firstVisibleItem == oldFirstVisibleItem) {
			final View firstChild = view.getChildAt(0);
			final int top = firstChild.getTop();
			if (top > oldTop) {
				callback.onScrollUp(firstVisibleItem);
			} else if (top < oldTop) {
				callback.onScrollDown(firstVisibleItem);
			}
			oldTop = top;
		} else {
			final View firstChild = view.getChildAt(0);
			if (null != firstChild) {
				oldFirstVisibleItem = firstVisibleItem;
				oldTop = firstChild.getTop();
			}
		}
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
	}
}
