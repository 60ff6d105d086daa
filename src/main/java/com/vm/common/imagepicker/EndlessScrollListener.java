package com.vm.common.imagepicker;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list comes within visibleThreshold items of its end.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

	private int mVisibleThreshold;
	private int mCurrentPage;
	private int mPreviousTotalItemCount = 0;
	private boolean mLoading = true;

	public EndlessScrollListener(int visibleThreshold, int startPage) {
		mVisibleThreshold = visibleThreshold;
		mCurrentPage = startPage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount < mPreviousTotalItemCount) {
			mPreviousTotalItemCount = totalItemCount;
			if (totalItemCount == 0)
				mLoading = true;
		}
		if (mLoading && totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
		}
		if (!mLoading && totalItemCount > 0 && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
			mCurrentPage++;
			mLoading = true;
			onLoadMore(mCurrentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onLoadMore(int page, int totalItemsCount);
}
