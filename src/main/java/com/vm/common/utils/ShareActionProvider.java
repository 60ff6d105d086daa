package com.vm.common.utils;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.core.view.ActionProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Action provider of the share button: a sub menu with one entry per share action; a tap hands
 * the action to the listener.
 */
public class ShareActionProvider extends ActionProvider {

	private Context mContext;
	private List<ShareActionInfo> mShareActions = new ArrayList<ShareActionInfo>();
	private OnShareClickListener mShareClickListener;

	public ShareActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	public void setOnShareClickListener(OnShareClickListener listener) {
		mShareClickListener = listener;
	}

	public void setShareActions(List<ShareActionInfo> shareActions) {
		mShareActions = shareActions;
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
		for (final ShareActionInfo shareAction : mShareActions) {
			MenuItem item = subMenu.add(shareAction.getLabel());
			if (shareAction.getIconResource() != 0)
				item.setIcon(mContext.getResources().getDrawable(shareAction.getIconResource()));
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return mShareClickListener != null && mShareClickListener.onShareActionClick(shareAction);
				}
			});
		}
	}

	/**
	 * Told which share action the user chose.
	 */
	public interface OnShareClickListener {
		boolean onShareActionClick(ShareActionInfo shareAction);
	}
}
