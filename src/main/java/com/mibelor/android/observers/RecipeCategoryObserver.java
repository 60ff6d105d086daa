/*
 * Refreshes one fragment whenever the recipe-category-changed action is broadcast. The constructor
 * registers the receiver on the application context immediately, so the fragment must already be
 * attached to an activity. A RecipeListFragment is only marked as changed through
 * setRecipesChanged, while any other fragment has its loader told that its content changed.
 */
package com.mibelor.android.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibelor.android.fragments.RecipeListFragment;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.LogHelper;

public class RecipeCategoryObserver extends BroadcastReceiver 
{
	/**
	 * Action string that senders broadcast to reach this receiver.
	 */
	public static final String RECIPE_CATEGORY_CHANGED = "com.mibelor.android.RECIPE_CATEGORY_CHANGED";

	private ExtendedFragment mFragment;
	
	public RecipeCategoryObserver(ExtendedFragment fragment) 
	{
		IntentFilter intentFilter;

		mFragment = fragment;

		intentFilter = new IntentFilter(RECIPE_CATEGORY_CHANGED);
		
		mFragment.getActivity().getApplicationContext().registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// While the fragment has no loader the broadcast is dropped, and nothing is logged.
		if ((mFragment != null) && mFragment.getLoader() != null)
		{
			if (mFragment instanceof RecipeListFragment)
			{
				((RecipeListFragment)mFragment).setRecipesChanged(true);
			}
			else
			{
				mFragment.getLoader().onContentChanged();
			}

			LogHelper.infoLog("RecipeBook", "Recipe category change notification received...");
		}
	}
}
