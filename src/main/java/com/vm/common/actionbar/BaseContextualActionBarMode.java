package com.vm.common.actionbar;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.vm.common.activities.ExtendedActivity;

/**
 * Contextual action mode of an ExtendedActivity. It lets the mode start, so the text selection
 * menu of an edit box it is set on stays, and subclasses add their own items.
 */
public class BaseContextualActionBarMode implements ActionMode.Callback {

	protected ExtendedActivity mActivity;

	public BaseContextualActionBarMode(ExtendedActivity activity) {
		mActivity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Returning true lets the mode start. False would cancel it, and the selection menu with
		// it.
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the system the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// False leaves the tap unhandled, so an edit box's own actions such as copy and paste
		// still run.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}
}
