/*
 * Defines the contract for an object that owns an ActionBar's title, subtitle and custom view,
 * takes part in options-menu creation and item selection, and reports its own creation and
 * teardown through Callback. Subclasses implement the abstract members, while the tag and the save
 * and restore hooks have default behaviour here.
 */
package com.vm.common.actionbar;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

public abstract class ActionBarHandler {
	/**
	 * An opaque value for callers; this class only stores and returns it.
	 */
	protected Object mTag;
	protected ActionBar mActionBar;
	
	public static interface Callback {
		public boolean onCreateActionBarHandler (ActionBarHandler actionBarHandler);
		public void onDestroyActionBarHandler (ActionBarHandler actionBarHandler);
	}
	
	public abstract void setTitle (CharSequence title);
	public abstract void setTitle (int resId);
	public abstract void setSubtitle (CharSequence title);
	public abstract void setSubtitle (int resId);
	
	public abstract void setCustomView (View view);
	
	public abstract CharSequence getTitle ();
	public abstract CharSequence getSubtitle ();
	public abstract View getCustomView ();
	
	public abstract void createActionBarHandler ();
	public abstract void finish ();


	public abstract void onCreateOptionsMenu (Menu menu, MenuInflater inflater);
	public abstract boolean onOptionMenuItemSelected (MenuItem item);
	
	public void setTag (Object tag) {
		mTag = tag;
	}
	
	public Object getTag () {
		return mTag;
	}
	
	/**
	 * Empty by default; subclasses override this and onSaveInstanceState to keep state across
	 * recreation.
	 */
	public void onRestoreInstanceState (Bundle savedInstanceState) {
		
	}
	
	public void onSaveInstanceState (Bundle outState) {
		
	}
}
