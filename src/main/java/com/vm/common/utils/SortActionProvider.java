package com.vm.common.utils;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Action provider of the sort button: a sub menu with one checkable entry per sort action, the
 * current one checked; a tap hands the action to the listener.
 */
public class SortActionProvider extends ActionProvider {

	private List<SortActionInfo> mSortActions = new ArrayList<SortActionInfo>();
	private Integer mCheckedSortActionId;
	private OnSortClickListener mSortClickListener;

	public SortActionProvider(Context context) {
		super(context);
	}

	public void setSortActions(List<SortActionInfo> sortActions) {
		mSortActions = sortActions;
	}

	public void setCheckedSortActionId(Integer checkedSortActionId) {
		mCheckedSortActionId = checkedSortActionId;
	}

	public void setSortClickListener(OnSortClickListener listener) {
		mSortClickListener = listener;
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		for (final SortActionInfo sortAction : mSortActions) {
			MenuItem item = subMenu.add(0, sortAction.getId(), 0, sortAction.getTitle());
			item.setCheckable(true);
			item.setChecked(mCheckedSortActionId != null && mCheckedSortActionId == sortAction.getId());
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return mSortClickListener != null && mSortClickListener.onSortActionClick(sortAction);
				}
			});
		}
		subMenu.setGroupCheckable(0, true, true);
	}

	public interface OnSortClickListener {
		boolean onSortActionClick(SortActionInfo info);
	}
}
