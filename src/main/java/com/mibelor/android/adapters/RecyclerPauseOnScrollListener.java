package com.mibelor.android.adapters;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the image loader while a RecyclerView is dragged or flung, as chosen, and resumes it when
 * the list comes to rest.
 */
public class RecyclerPauseOnScrollListener extends RecyclerView.OnScrollListener {

	private ImageLoader mImageLoader;
	private boolean mPauseOnScroll;
	private boolean mPauseOnFling;

	public RecyclerPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		mImageLoader = imageLoader;
		mPauseOnScroll = pauseOnScroll;
		mPauseOnFling = pauseOnFling;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
			// Idle always resumes, even if neither flag is set, so a pause made anywhere else also
			// ends when the list stops.
			case RecyclerView.SCROLL_STATE_IDLE:
				mImageLoader.resume();
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
				if (mPauseOnScroll)
					mImageLoader.pause();
				break;
			// SETTLING is the fling after the finger lifts. Any state not listed here is ignored.
			case RecyclerView.SCROLL_STATE_SETTLING:
				if (mPauseOnFling)
					mImageLoader.pause();
				break;
		}
	}
}
