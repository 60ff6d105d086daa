/*
 * Registers itself on the application context for the recipe-changed action as soon as it is
 * built, so the fragment must already be attached to an activity. It never calls onContentChanged
 * itself; it only sets the recipes-changed flag on a RecipeListFragment or FavoriteRecipesFragment
 * and only logs for any other fragment.
 */
package com.mibelor.android.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mibelor.android.fragments.FavoriteRecipesFragment;
import com.mibelor.android.fragments.RecipeListFragment;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.LogHelper;

public class RecipeObserver extends BroadcastReceiver 
{
	private ExtendedFragment mFragment;

	public RecipeObserver(ExtendedFragment fragment) 
	{
		IntentFilter intentFilter;

		mFragment = fragment;

		intentFilter = new IntentFilter("com.mibelor.android.RECIPE_CHANGED");
		mFragment.getActivity().getApplicationContext().registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The loader check also gates the flags, so a fragment without a loader gets no flag even
		// though the loader is not used here.
		if ((mFragment != null) && (mFragment.getLoader() != null))
		{
			if (mFragment instanceof RecipeListFragment)
			{
				((RecipeListFragment)mFragment).setRecipesChanged(true);
			}
						
			// This is a separate test rather than an else-if, so a fragment that is an instance of
			// both types gets both calls.
			if (mFragment instanceof FavoriteRecipesFragment)
			{
				((FavoriteRecipesFragment)mFragment).setRecipesChanged(true);
			}
			
			LogHelper.infoLog("RecipeBook", "Recipe change notification received...");
		}
	}
}
