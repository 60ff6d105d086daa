/*
 * Runs first-launch setup for a host activity. checkFirstRunAndStartInstallActivity launches
 * InstallActivity once per host instance unless the preference flag already marks installation
 * complete. When that activity returns, the registered result listener finishes the host if the
 * flag is still unset. install fills four tables from bundled XML inside one database transaction,
 * picking the ingredient and recipe category files by language code, stops at the first failing
 * step, and records the language only on success. saveState and restoreState carry the launch flag
 * across recreation, so a rotation does not start a second install screen.
 */
package com.mibelor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.mibelor.android.InstallActivity;
import com.mibelor.android.R;
import com.mibelor.android.database.DifficultyDAO;
import com.mibelor.android.database.IngredientCategoryDAO;
import com.mibelor.android.database.IngredientDAO;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.RecipeCategoryDAO;
import com.mibelor.android.entities.Language;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.utils.CommonUtils;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParserException;

public class InstallHelper implements PreferenceManager.OnActivityResultListener {
	
	/**
	 * Passed to startActivityForResult and checked in onActivityResult to recognise the install
	 * result.
	 */
	public final int INSTALL_REQUEST_CODE = 6000;

	/**
	 * Id handed to the disclaimer dialog fragment.
	 */
	private final int DISCLAIMER_DIALOG = 0;
	/**
	 * Fragment tag under which the disclaimer is shown.
	 */
	private final String DISCLAIMER_DIALOG_NAME = "com.mibelor.android.manager.InstallHelper.disclaimer";
	/**
	 * Bundle key for mInstallActivityExecuted.
	 */
	private final String INSTALL_ACTIVITY_EXECUTED = "installActivityExecuted";

		
	/**
	 * App-private preferences that hold the completion flag and the installed language.
	 */
	private SharedPreferences mAppPrefs;
	/**
	 * Set once the install screen is launched, so later checks do not launch it again.
	 */
	private boolean mInstallActivityExecuted = false;
	
	private ExtendedActivity mActivity;
	
	public InstallHelper(ExtendedActivity activity){
		this.mActivity = activity;
		// Registering here routes the host's activity results to onActivityResult.
		this.mActivity.registerOnActivityResultListener(this);
		mAppPrefs = mActivity.getApplicationContext().getSharedPreferences(SharedPreferencesContract.AppPreferencesContract.PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
 	
	/**
	 * Returns true only when this call launches the install screen. It returns false both when
	 * installation is complete and when the screen was launched earlier, so false alone does not
	 * mean installed.
	 */
	public boolean checkFirstRunAndStartInstallActivity(){
		boolean installInProgress = true;
		
		if (!getInstallationCompleted() && !mInstallActivityExecuted) {
			Intent it = new Intent(mActivity, InstallActivity.class);					
			mActivity.startActivityForResult(it, INSTALL_REQUEST_CODE);
			mInstallActivityExecuted = true;			
		} else
			installInProgress = false;	
		
		return installInProgress;
	}
		
	public void saveState(Bundle outState) {
		outState.putBoolean(INSTALL_ACTIVITY_EXECUTED, mInstallActivityExecuted);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Defaults to false when the bundle lacks the key.
			mInstallActivityExecuted = savedInstanceState.getBoolean(INSTALL_ACTIVITY_EXECUTED, false);			
		}
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The install result closes the host activity unless installation completed; other results
		// are left to the other listeners.
		if (requestCode != INSTALL_REQUEST_CODE)
			return false;
		// The flag is read from preferences at this moment, so setInstallationCompleted must have
		// committed before the result arrives, or the host closes.
		if (!getInstallationCompleted()){
			mActivity.finish();			
		} 
		return true;
	}
	
	public boolean getInstallationCompleted() {
		return mAppPrefs.getBoolean(SharedPreferencesContract.AppPreferencesContract.KEY_INSTALLATION_COMPLETED, false);
	}

	public void setInstallationCompleted() {
		SharedPreferences.Editor editor = mAppPrefs.edit();
		editor.putBoolean(SharedPreferencesContract.AppPreferencesContract.KEY_INSTALLATION_COMPLETED, true);
		// commit writes synchronously, so getInstallationCompleted sees true right after.
		editor.commit(); 
	}
	
	public void setInstalledLanguage(Language language) {
		SharedPreferences.Editor editor = mAppPrefs.edit();
		editor.putString(SharedPreferencesContract.AppPreferencesContract.KEY_INSTALLED_LANGUAGE, language.getCode());
		editor.commit(); 
	}
	
	/**
	 * Each step runs only if the earlier ones succeeded; for example, when initPantry fails, the
	 * recipe category and difficulty steps are skipped and false is returned. The database is
	 * opened first because the steps call getDatabase.
	 */
	public boolean install(Language language) {
		RecipeBookDatabaseManager.getInstance().openDatabase();
		//start db transaction
		RecipeBookDatabaseManager.getInstance().getDatabase().beginTransaction();
		
		//init ingredient category table
		boolean dbSucces = initIngredientCategories();
		//Initiate pantry table
		if (dbSucces)
			dbSucces = initPantry(language);		
			
		//Initialize recipe category table
		if (dbSucces)
			dbSucces = initRecipeCategories(language);		
	
		//Initialize recipe difficulty table
		if (dbSucces)
			dbSucces = initRecipeDifficulties();
	
		//set transaction successful
		RecipeBookDatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
		//end transaction
		RecipeBookDatabaseManager.getInstance().getDatabase().endTransaction();
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		
		// The language is stored only after every step succeeded.
		if (dbSucces) {
			setInstalledLanguage(language);
		}
		
		return dbSucces;
	}
	
	private boolean initIngredientCategories() {
		boolean result = false;
		// The parser is closed after insertion, including when insertion threw an XML or IO error.
		XmlResourceParser parser = mActivity.getResources().getXml(R.xml.ingredient_category_records);
		IngredientCategoryDAO dao = new IngredientCategoryDAO(mActivity);
		// Existing rows are deleted before inserting, so running install again does not duplicate
		// categories.
		dao.deleteAllIngredientCategories();
		try {
			dao.insertIngredientCategoriesFromXml(parser, RecipeBookDatabaseManager.getInstance().getDatabase());
			result = true;
		} catch (XmlPullParserException e) {				
		} catch (IOException e) {				
		}
		parser.close();
			
		return result;
	}

	private boolean initRecipeCategories(Language language) {
		// The code is lowercased with the English locale, so a code "EN" gives
		// recipe_category_records_en whatever the device locale.
		String fileName = "recipe_category_records_" + language.getCode().toLowerCase(Locale.ENGLISH);
		String xmlString = CommonUtils.getRawText(mActivity.getResources(), fileName, mActivity.getPackageName());
		return new RecipeCategoryDAO(mActivity).initRecipeCategoriesFromXml(xmlString);
	}
	
	private boolean initRecipeDifficulties() {
		boolean result = false;
		XmlResourceParser parser = mActivity.getResources().getXml(R.xml.difficulty_records);
		DifficultyDAO dao = new DifficultyDAO(mActivity);
		dao.deleteAllDifficulties();
		try {
			dao.insertDifficultiesFromXml(parser, RecipeBookDatabaseManager.getInstance().getDatabase());
			result = true;
		} catch (XmlPullParserException e) {				
		} catch (IOException e) {				
		}
		parser.close();
		
		return result;
	}
	
	private boolean initPantry(Language language) {		
		// Built like the recipe category name: a code "EN" gives ingredient_records_en.
		String filePath = "ingredient_records_" + language.getCode().toLowerCase(Locale.ENGLISH);
		String xmlString = CommonUtils.getRawText(mActivity.getResources(), filePath, mActivity.getPackageName());
		IngredientDAO ingrDAO = new IngredientDAO(mActivity);
		return ingrDAO.initIngredientsFromXmlPantry(xmlString);
	}
	
	public void showInstallErrorMessage() {
		String message = mActivity.getString(R.string.initializing_error);
		// Uses the application context, so the toast does not depend on the activity.
		Toast.makeText(mActivity.getApplicationContext(),message,Toast.LENGTH_LONG).show();
	}
	
	public void showDisclaimer() {    	
    	// No negative button and not cancelable, so the user can dismiss it only with OK.
    	ExtendedDialogFragment disclaimer = new ExtendedDialogFragment(DISCLAIMER_DIALOG);
    	disclaimer.setMessageText(mActivity.getString(R.string.disclaimer));
    	disclaimer.setTitle(mActivity.getString(R.string.disclaimer_title));
    	disclaimer.setPositiveButtonText(mActivity.getString(R.string.ok));
    	disclaimer.setShowNegativeButton(false);
    	disclaimer.setCancelable(false);
    	disclaimer.show(mActivity.getSupportFragmentManager(), DISCLAIMER_DIALOG_NAME);
    }




}
