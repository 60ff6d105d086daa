/*
 * Shows a circle in the theme's accent colour as the button's background and hides or shows the
 * button as an attached list scrolls. The list's first visible row is compared with the one seen
 * on the previous scroll callback. When that row moves to a later row the button goes invisible,
 * and when it moves to an earlier row the button shows again.
 */
package com.vm.common.view.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.vm.common.R;

/**
 * A round action button that floats over a list: it hides while the list moves on to later rows
 * and shows again when it moves back.
 */
public class FloatingActionButton extends ImageButton implements ScrollDirectionListener {

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(context.getResources().getColor(R.color.color_accent));
		setBackground(circle);
	}

	public void attachToListView(AbsListView listView) {
		// Sets the list's one scroll listener, so any listener set on the list before this is
		// replaced.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mLastFirstVisibleItem;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Compares with the first visible row from the last callback, starting from 0.
				// Going 0 to 3 hides the button, 3 to 1 shows it, and an unchanged index does
				// nothing.
				if (firstVisibleItem > mLastFirstVisibleItem)
					onScrollUp();
				else if (firstVisibleItem < mLastFirstVisibleItem)
					onScrollDown();
				mLastFirstVisibleItem = firstVisibleItem;
			}
		});
	}

	@Override
	public void onScrollUp() {
		// INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
		setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollDown() {
		setVisibility(View.VISIBLE);
	}
}
