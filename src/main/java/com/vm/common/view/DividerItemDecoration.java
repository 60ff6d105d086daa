package com.vm.common.view;

import android.content.Context;

/**
 * Draws the theme's list divider between the rows of a RecyclerView.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

	/**
	 * Orientation is one of the base class's HORIZONTAL or VERTICAL constants.
	 */
	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
