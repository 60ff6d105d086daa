/*
 * Builds a horizontal strip of tabs, one per page of a ViewPager's adapter, and draws a sliding
 * indicator and thin dividers over them. notifyDataSetChanged fills mTabsContainer with a tab per
 * page, taken from mViewTabProvider or made as a TextView of the page title. A PageListener
 * registered on the pager records the current position and scroll offset and then forwards each
 * event to the delegate listener. onDraw reads those two values to place the indicator.
 * setViewPager must be called before any tabs appear, and the setters that change tab shape
 * rebuild every tab.
 */
package com.vm.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, with a line under the current one. A tap on a tab
 * shows its page; the strip follows the pager and forwards its page events.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * Gives the view shown as a page's tab.
	 */
	public interface ViewTabProvider {
		View getPageTabView(int position);
	}

	/**
	 * Sole child of the scroll view; every tab lives here and onDraw indexes it by page position.
	 */
	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private ViewTabProvider mViewTabProvider;
	private boolean mShouldExpand;
	private int mTabBackground;
	/**
	 * Page the indicator starts from; set by the page listener and by notifyDataSetChanged, read
	 * by onDraw as a child index.
	 */
	private int mCurrentPosition;
	/**
	 * Fraction, from 0 up to below 1, of the way the pager has scrolled from mCurrentPosition to
	 * the next page.
	 */
	private float mCurrentPositionOffset;
	private Paint mIndicatorPaint = new Paint();
	private Paint mDividerPaint = new Paint();
	private int mIndicatorHeight;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Lets the tabs container stretch to the strip's width when the tabs are narrower, which
		// the weighted layout of setShouldExpand needs.
		setFillViewport(true);
		// A scroll view draws nothing of its own by default, so without this onDraw would not run
		// and neither the indicator nor the dividers would appear.
		setWillNotDraw(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Converts 3 dp into whole pixels for the current screen density.
		mIndicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		// Default indicator colour, until setIndicatorColorResource replaces it.
		mIndicatorPaint.setColor(0xFF666666);
		mDividerPaint.setColor(0x1A000000);
	}

	public LinearLayout getTabsContainer() {
		return mTabsContainer;
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Adds a listener rather than replacing one, so calling this twice on one pager leaves two
		// listeners updating the strip.
		pager.addOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setViewTabProvider(ViewTabProvider viewTabProvider) {
		mViewTabProvider = viewTabProvider;
		notifyDataSetChanged();
	}

	public void setShouldExpand(boolean shouldExpand) {
		mShouldExpand = shouldExpand;
		notifyDataSetChanged();
	}

	public void setDividerColor(int color) {
		mDividerPaint.setColor(color);
		invalidate();
	}

	public void setTabBackground(int resId) {
		mTabBackground = resId;
		notifyDataSetChanged();
	}

	public void setIndicatorColorResource(int resId) {
		mIndicatorPaint.setColor(getResources().getColor(resId));
		invalidate();
	}

	/**
	 * Builds the tabs again from the pager's adapter.
	 */
	public void notifyDataSetChanged() {
		// Clears the old tabs first, so a strip with no pager or no adapter is left empty and
		// onDraw draws nothing.
		mTabsContainer.removeAllViews();
		if (mPager == null || mPager.getAdapter() == null)
			return;
		for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
			View tab;
			if (mViewTabProvider != null) {
				tab = mViewTabProvider.getPageTabView(i);
			} else {
				TextView text = new TextView(getContext());
				text.setText(mPager.getAdapter().getPageTitle(i));
				text.setGravity(Gravity.CENTER);
				tab = text;
			}
			// Copied into a final local so each click listener keeps its own page number rather
			// than the loop variable.
			final int position = i;
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			if (mTabBackground != 0)
				tab.setBackgroundResource(mTabBackground);
			// When expanding, a width of 0 with weight 1 gives every tab an equal share of the
			// width; otherwise each tab is as wide as its content.
			LinearLayout.LayoutParams params = mShouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			mTabsContainer.addView(tab, params);
		}
		// Resynchronises the indicator with the pager, since rebuilding may happen while the pager
		// is on any page.
		mCurrentPosition = mPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0)
			return;
		int height = getHeight();
		View current = mTabsContainer.getChildAt(mCurrentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Eases the indicator between the current tab and the next one. With offset 0.25, current
		// tab spanning 0 to 100 and next tab spanning 100 to 250, left becomes 25 and right 137.5.
		// The last tab has no next one, so it is skipped.
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left = mCurrentPositionOffset * next.getLeft() + (1f - mCurrentPositionOffset) * left;
			right = mCurrentPositionOffset * next.getRight() + (1f - mCurrentPositionOffset) * right;
		}
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
		// Draws one divider fewer than there are tabs: a 1-pixel line at each tab's right edge,
		// over the middle half of the strip's height.
		for (int i = 0; i < mTabsContainer.getChildCount() - 1; i++) {
			View tab = mTabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), height / 4f, tab.getRight() + 1, height * 3 / 4f, mDividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Every scroll frame moves the indicator, then the event goes on to the delegate so
			// callers still see the pager's events.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
			if (mDelegatePageListener != null)
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null)
				mDelegatePageListener.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			// A settled selection has no partial offset, so the indicator sits exactly under the
			// chosen tab.
			mCurrentPositionOffset = 0f;
			invalidate();
			if (mDelegatePageListener != null)
				mDelegatePageListener.onPageSelected(position);
		}
	}
}
