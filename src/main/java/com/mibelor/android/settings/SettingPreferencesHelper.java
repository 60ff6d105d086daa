/*
 * Reads and writes the app settings in a private SharedPreferences file and announces each write
 * with a broadcast. The constructor works out the default pictures folder and creates it if it is
 * missing, and the getters fall back to that default when no path is stored. Setters commit
 * synchronously and then call onSettingPreferencesChanged, so receivers of the broadcast read the
 * new value.
 */
package com.mibelor.android.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.mibelor.android.observers.SettingPreferencesObserver;
import com.mibelor.android.utils.SharedPreferencesContract;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;

import java.io.File;

public class SettingPreferencesHelper {

    private final String RECIPES_PICTURES_FOLDER = "RecipePictures";

    private Context mContext;
    private SharedPreferences mSettingsPrefs;
    private String mDefaultRecipesPicturesFolder;

    public SettingPreferencesHelper(Context c){
        mContext = c;
        mSettingsPrefs = mContext.getSharedPreferences(SharedPreferencesContract.SettingsPreferencesContract.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The default is the pictures directory returned by the helper plus a RecipePictures
        // subfolder; it is computed on every construction, and mkdirs runs only when the folder
        // does not exist yet.
        mDefaultRecipesPicturesFolder =  CommonUtils.getExternalFilesDirOrInternalFallback(Environment.DIRECTORY_PICTURES, mContext, "Pictures") + File.separator + RECIPES_PICTURES_FOLDER;

        if(!TextUtils.isEmpty(mDefaultRecipesPicturesFolder)){
            File f = new File(mDefaultRecipesPicturesFolder);

            if(!f.exists()){
                f.mkdirs();
            }
        }
    }

    /**
     * Sends the change action through the application context, so the broadcast does not depend on
     * the calling activity's lifetime.
     */
    public void onSettingPreferencesChanged(){
        LogHelper.infoLog("RecipeBook", "Notify Setting Preferences change...");

        Intent i = new Intent();
        i.setAction(SettingPreferencesObserver.SETTING_PREFERENCES_CHANGED);
        mContext.getApplicationContext().sendBroadcast(i);
    }

    public void setKeepScreenOnRecipeView(boolean b){
        SharedPreferences.Editor prefsEditor = mSettingsPrefs.edit();

        prefsEditor.putBoolean(SharedPreferencesContract.SettingsPreferencesContract.KEY_KEEP_SCREEN_ON_RECIPE, b);
        // commit, unlike apply, writes before it returns, so receivers of the broadcast sent next
        // read the updated flag.
        prefsEditor.commit();

        onSettingPreferencesChanged();
    }

    public boolean isKeepScreenOnRecipeView(){
        // Defaults to false when nothing is stored.
        return mSettingsPrefs.getBoolean(SharedPreferencesContract.SettingsPreferencesContract.KEY_KEEP_SCREEN_ON_RECIPE, false);
    }

    public void setRecipesPicturesFolderPath(String path){
        SharedPreferences.Editor prefsEditor = mSettingsPrefs.edit();

        prefsEditor.putString(SharedPreferencesContract.SettingsPreferencesContract.KEY_RECIPES_PICTURES_FOLDER_PATH, path);
        prefsEditor.commit();

        onSettingPreferencesChanged();
    }

    public String getRecipesPicturesFolderPath(){
        // Returns the stored path as it is, without checking that the folder still exists; use the
        // fallback variant when the folder must exist.
        return mSettingsPrefs.getString(SharedPreferencesContract.SettingsPreferencesContract.KEY_RECIPES_PICTURES_FOLDER_PATH, mDefaultRecipesPicturesFolder);
    }

    public String getRecipesPicturesFolderPathOrFallback(){
        String recipesPicturesFolder = mSettingsPrefs.getString(SharedPreferencesContract.SettingsPreferencesContract.KEY_RECIPES_PICTURES_FOLDER_PATH, mDefaultRecipesPicturesFolder);

        // If the stored folder is missing, the default folder is returned instead and created if
        // needed; the stored preference is left unchanged, so the same check repeats on later
        // calls.
        if(!new File(recipesPicturesFolder).exists()){
            recipesPicturesFolder = CommonUtils.getExternalFilesDirOrInternalFallback(Environment.DIRECTORY_PICTURES , mContext, "Pictures") + File.separator + RECIPES_PICTURES_FOLDER;

            File newFolder = new File(recipesPicturesFolder);
            if(!newFolder.exists()){
                newFolder.mkdirs();
            }
        }

        return recipesPicturesFolder;
    }

    /**
     * The address of the update notification file; a setting, so that it can point elsewhere.
     */
    public String getUpdateNotificationUrl(){
        return mSettingsPrefs.getString("updateNotificationUrl", "https://downloads.example/updateNotification.xml?dl=1");
    }

}
