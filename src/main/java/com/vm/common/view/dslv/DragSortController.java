package com.vm.common.view.dslv;

/**
 * Starts drags on a DragSortListView from its rows' drag handles.
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

	/**
	 * The controller is built for the list whose rows it drags.
	 */
	public DragSortController(DragSortListView listView) {
		super(listView);
	}
}
