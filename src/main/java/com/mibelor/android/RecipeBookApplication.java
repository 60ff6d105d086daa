package com.mibelor.android;

import android.app.Application;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Starts what every screen and service of the app reads: the shared database and the image loader.
 */
public class RecipeBookApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RecipeBookDatabaseManager.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
