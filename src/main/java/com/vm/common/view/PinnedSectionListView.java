package com.vm.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list whose section headers stay pinned at the top while their items scroll.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

	/**
	 * This is used when the view is inflated from XML.
	 */
	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * defStyle is a style attribute the view falls back on.
	 */
	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
