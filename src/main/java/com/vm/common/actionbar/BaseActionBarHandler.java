/*
 * Implements ActionBarHandler on top of an ExtendedActivity and an optional ActionBar. It caches
 * the title, subtitle and custom view locally and mirrors them to the bar when one exists.
 * createActionBarHandler and finish bracket the handler's life by notifying the registered
 * Callback, and the menu hooks are empty defaults for subclasses.
 */
package com.vm.common.actionbar;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.vm.common.activities.ExtendedActivity;

public class BaseActionBarHandler extends ActionBarHandler {
	protected ExtendedActivity mActivity;
	private ActionBarHandler.Callback mCallback;
	private boolean mFinished;
	private CharSequence mTitle;
	private CharSequence mSubtitle;	
	private View mCustomView;
	
	public BaseActionBarHandler(ExtendedActivity activity, ActionBar actionBar) {
		mActivity = activity;
		mActionBar = actionBar;		
	}
	
	public void setCallback (ActionBarHandler.Callback callback) {
		if (mCallback != callback) {
			mCallback = callback;
		}
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Stored first so getTitle still returns the value when mActionBar is null and nothing is
		// shown.
		mTitle = title;		
		if (mActionBar != null) {
			mActionBar.setTitle(mTitle);
		}
	}

	@Override
	public void setSubtitle(CharSequence subtitle) {
		mSubtitle = subtitle;
		
		if (mActionBar != null) {
			mActionBar.setSubtitle(mSubtitle);
		}		
	}

	@Override
	public void setTitle(int resId) {
		// Resolves the resource through the activity and reuses the CharSequence overload, so
		// caching and the null-bar check stay in one place.
		setTitle(mActivity.getString(resId));
	}

	@Override
	public void setSubtitle(int resId) {
		setSubtitle(mActivity.getString(resId));
	}

	@Override
	public void setCustomView(View view) {
		mCustomView = view;
		if (mActionBar != null) {
			mActionBar.setCustomView(mCustomView);
		}		
	}

	@Override
	public CharSequence getTitle() {
		return mTitle;
	}

	@Override
	public CharSequence getSubtitle() {
		return mSubtitle;
	}

	@Override
	public View getCustomView() {
		return mCustomView;
	}

	@Override
	public void createActionBarHandler () {

		if (mCallback != null) {
			mCallback.onCreateActionBarHandler(this);
		}

		// Invalidating makes the activity rebuild its options menu, so menu changes made by the
		// callback take effect.
		mActivity.invalidateOptionsMenu();
	}

	@Override
	public void finish() {
		// Guards the callback's destroy notice so it fires at most once. mFinished is never
		// cleared, so every later call returns here.
		if (mFinished) {
			return;
		}
		
		mFinished = true;
		
		if (mCallback != null) {
			mCallback.onDestroyActionBarHandler(this);
		}		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public boolean onOptionMenuItemSelected(MenuItem item) {
		return false;
	}

}
