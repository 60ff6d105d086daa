package com.mibelor.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.manager.PermissionManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.permissions.RequestMandatoryPermission;

/**
 * Starts what every screen and service of the app reads: the shared database and the image
 * loader. It also asks for the storage permission for each activity marked with
 * {@link RequestMandatoryPermission}, which is closed when the permission is refused.
 */
public class RecipeBookApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		RecipeBookDatabaseManager.initialize(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity instanceof ExtendedActivity && activity.getClass().isAnnotationPresent(RequestMandatoryPermission.class)) {
					PermissionManager permissionManager = new PermissionManager((ExtendedActivity) activity);
					// After a recreation the request screen is already on its way.
					if (savedInstanceState == null)
						permissionManager.checkAndRequestStoragePermission();
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
