package com.vm.common.view.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list whose rows are reordered by dragging their handle, and removed by removeItem.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

	/**
	 * This is used when the list is inflated from XML.
	 */
	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
