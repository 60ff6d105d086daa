/*
 * Reads and writes the two show-tip flags in the private tips preferences file. Both flags default
 * to true, so each tip keeps showing until its setter stores false.
 */
package com.mibelor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TipsPreferencesHelper {

    private Context mContext;
    private SharedPreferences mTipsPrefs;

    public TipsPreferencesHelper(Context context) {
        mContext = context;
        mTipsPrefs = mContext.getSharedPreferences(SharedPreferencesContract.TipsPreferencesContract.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isShowDownloadRecipeTip(){
        return mTipsPrefs.getBoolean(SharedPreferencesContract.TipsPreferencesContract.KEY_SHOW_DOWNLOAD_RECIPE_TIP, true);
    }

    /**
     * commit writes to storage before returning; the other setter does the same.
     */
    public void setShowDownloadRecipeTip(boolean value){
        SharedPreferences.Editor editor = mTipsPrefs.edit();
        editor.putBoolean(SharedPreferencesContract.TipsPreferencesContract.KEY_SHOW_DOWNLOAD_RECIPE_TIP, value);
        editor.commit();
    }

    public boolean isShowImportRecipeFromBrowserTip(){
        return mTipsPrefs.getBoolean(SharedPreferencesContract.TipsPreferencesContract.KEY_SHOW_IMPORT_RECIPE_FROM_BROWSER_TIP, true);
    }

    public void setShowImportRecipeFromBrowserTip(boolean value){
        SharedPreferences.Editor editor = mTipsPrefs.edit();
        editor.putBoolean(SharedPreferencesContract.TipsPreferencesContract.KEY_SHOW_IMPORT_RECIPE_FROM_BROWSER_TIP, value);
        editor.commit();
    }
}
