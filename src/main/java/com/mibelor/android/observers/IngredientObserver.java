package com.mibelor.android.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.LogHelper;

/**
 * Registers itself on the application context for as long as it exists; this class never
 * unregisters it.
 */
public class IngredientObserver extends BroadcastReceiver 
{
	private ExtendedFragment mFragment;
	
	public IngredientObserver(ExtendedFragment fragment) 
	{
		IntentFilter intentFilter;

		mFragment = fragment;

		intentFilter = new IntentFilter("com.mibelor.android.INGREDIENT_CHANGED");
		mFragment.getActivity().getApplicationContext().registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Like the other observers, a change that arrives before the loader exists is left to
		// the loader's first load.
		if ((mFragment != null) && (mFragment.getLoader() != null))
		{
			mFragment.getLoader().onContentChanged();
		}

		LogHelper.infoLog("RecipeBook", "Ingredient change notification received...");
	}
}
