/*
 * Turns RecyclerView scroll callbacks into up or down events for a ScrollDirectionListener. Each
 * onScrolled estimates a vertical offset from the first visible child. It reports a direction only
 * when the first visible position matches the previous callback and the offset has moved more than
 * a dimension-resource threshold since the last recorded change. setRecyclerView must supply the
 * list, with a LinearLayoutManager, before it scrolls while a listener is set.
 */
package com.vm.common.view.fab;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vm.common.R;

/**
 * Detects the scroll direction in RecyclerViews.
 */
public abstract class ScrollDirectionRecyclerViewDetector extends RecyclerView.OnScrollListener {

	public int mLastChangeY;
	private int mPreviousScrollY;
	private int mMinSignificantScroll;
	private int mPreviousFirstVisibleItem;

	private RecyclerView mRecyclerView;
	private ScrollDirectionListener mScrollDirectionListener;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);
		// The threshold is read here, so until the first scroll-state change it stays 0 and any
		// nonzero movement counts as significant.
		mMinSignificantScroll = recyclerView.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		int scrollY = estimateScrollY();
		if (mScrollDirectionListener != null) {
			int firstVisibleItem = getFirstVisibleItem();
			// Order matters: when the row changed, isSignificantDelta is not evaluated and
			// mLastChangeY keeps its old value, and mPreviousScrollY is only updated once both
			// checks pass.
			if (isSameRow(firstVisibleItem) && isSignificantDelta(scrollY)) {
				if (isScrollUp(scrollY)) {
					mScrollDirectionListener.onScrollUp();
				} else {
					mScrollDirectionListener.onScrollDown();
				}
			}
		}
	}

	public ScrollDirectionListener getScrollDirectionListener() {
		return mScrollDirectionListener;
	}

	public void setScrollDirectionListener(ScrollDirectionListener scrollDirectionListener) {
		this.mScrollDirectionListener = scrollDirectionListener;
	}

	private boolean isScrollUp(int scrollY) {
		boolean result = scrollY > mPreviousScrollY;
		mPreviousScrollY = scrollY;
		return result;
	}

	private boolean isSignificantDelta(int scrollY) {
		int delta = Math.abs(mLastChangeY - scrollY);
		boolean result = delta > mMinSignificantScroll;

		if (result) {
			mLastChangeY = scrollY;
		}

		return result;
	}

	private boolean isSameRow(int firstVisibleItem) {
		boolean result = firstVisibleItem == mPreviousFirstVisibleItem;
		mPreviousFirstVisibleItem = firstVisibleItem;
		return result;
	}

	private int estimateScrollY() {
		if (mRecyclerView != null && mRecyclerView.getChildAt(0) != null) {
			View firstVisibleChild = mRecyclerView.getChildAt(0);
			int topY = firstVisibleChild.getTop();
			// Treats every row as having the first visible child's height: position 3, height 100
			// px and top -20 give 3 * 100 + 20 = 320.
			return getFirstVisibleItem() * firstVisibleChild.getHeight() - topY;
		}
		else {
			return 0;
		}
	}

	private int getFirstVisibleItem() {
		int firstVisibleItem = 0;

		RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();

		if (layoutManager == null) {
			throw new IllegalStateException("Your RecyclerView does not have a LayoutManager.");
		}
		else {
			if (layoutManager instanceof LinearLayoutManager) {
				firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
			}
			else {
				throw new RuntimeException("Currently only LinearLayoutManager is supported for the RecyclerView.");
			}
		}

		return firstVisibleItem;
	}

	public void setRecyclerView(RecyclerView recyclerView) {
		this.mRecyclerView = recyclerView;
	}
}
