/*
 * Tells one fragment's loader that its content changed whenever the shopping-list-changed action
 * is broadcast. The receiver registers on the application context as soon as it is built, which
 * requires the fragment to be attached to an activity. Broadcasts that arrive while the fragment
 * has no loader are dropped and not logged.
 */
package com.mibelor.android.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.LogHelper;

public class ShoppingListObserver extends BroadcastReceiver 
{
	private ExtendedFragment mFragment;

	public ShoppingListObserver(ExtendedFragment fragment) 
	{
		IntentFilter intentFilter;

		mFragment = fragment;

		intentFilter = new IntentFilter("com.mibelor.android.SHOPPING_LIST_CHANGED");
		mFragment.getActivity().getApplicationContext().registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if ((mFragment != null) && (mFragment.getLoader() != null)) 
		{
			mFragment.getLoader().onContentChanged();

			LogHelper.infoLog("RecipeBook", "Shipping list change notification received...");
		}
	}
}
