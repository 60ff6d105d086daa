/*
 * Passes the settings-changed broadcast on to a single listener. The constructor registers the
 * receiver on the application context, and only onDestroy unregisters it, so owners must call
 * onDestroy exactly once; a second call makes unregisterReceiver throw IllegalArgumentException.
 */
package com.mibelor.android.observers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SettingPreferencesObserver extends BroadcastReceiver
{
	public static final String SETTING_PREFERENCES_CHANGED = "com.mibelor.android.SETTING_PREFERENCES_CHANGED";	

	private Context mContext;
	private OnSettingPreferencesListener mOnSettingPreferencesListener;
	
	/**
	 * The owner implements this callback; it carries no details, only the fact that a setting
	 * changed.
	 */
	public interface OnSettingPreferencesListener 
	{
		public void onSettingPreferencesChanged();
	}

	public SettingPreferencesObserver(Context context, OnSettingPreferencesListener listener) 
	{
		IntentFilter intentFilter = new IntentFilter(SETTING_PREFERENCES_CHANGED);
	
		mOnSettingPreferencesListener = listener;	
		context.getApplicationContext().registerReceiver(this, intentFilter);
		// Kept so that onDestroy can unregister from the same application context.
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// A null listener is allowed, in which case broadcasts are ignored.
		if (mOnSettingPreferencesListener != null)
		{
			mOnSettingPreferencesListener.onSettingPreferencesChanged();
		}
	}
	
	public void onDestroy()
	{
		mContext.getApplicationContext().unregisterReceiver(this);
	}
}
