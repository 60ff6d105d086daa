/*
 * Checks whether an ExtendedActivity holds the storage write permission and, when it does not,
 * launches PermissionRequestActivity with a title, reason texts and an icon to ask for it. The
 * constructor registers the manager as an activity-result listener, so destroy must be called to
 * unregister it. When the request returns anything but RESULT_OK, the activity is finished.
 */
package com.mibelor.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;

import com.mibelor.android.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.permissions.PermissionRequestActivity;

public class PermissionManager implements PreferenceManager.OnActivityResultListener{

	public static final int STORAGE_PERMISSIONS_REQUEST = 10000;

	public ExtendedActivity getActivity() {
		return mActivity;
	}

	/**
	 * Only replaces the reference; the listener stays registered on the activity given to the
	 * constructor.
	 */
	public void setActivity(ExtendedActivity activity) {
		this.mActivity = activity;
	}

	private ExtendedActivity mActivity;



	public PermissionManager(ExtendedActivity activity) {

		this.mActivity = activity;
		this.mActivity.registerOnActivityResultListener(this);
	}

	/**
	 * Returns true only if the permission is already granted. False means a request was started,
	 * and its outcome arrives later through onActivityResult.
	 */
	public boolean checkAndRequestStoragePermission(){


		if(ContextCompat.checkSelfPermission(this.mActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

			Intent intent = new Intent(mActivity,PermissionRequestActivity.class);
			intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSION,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

			intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSION_TITLE,
					mActivity.getString(R.string.storage_permision_title));

			intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSION_REASON,
					String.format(mActivity.getString(R.string.storage_permision_reason),mActivity.getString(R.string.app_name)));

			intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSION_SETTINGS_REASON,
					String.format(mActivity.getString(R.string.storage_permision_reason_settings),mActivity.getString(R.string.app_name)));


			intent.putExtra(PermissionRequestActivity.EXTRA_PERMISSION_IMAGE,
					R.drawable.noun_folder_icon);

			// If the request screen is already on top, it is reused rather than stacked again.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mActivity.startActivityForResult(intent,STORAGE_PERMISSIONS_REQUEST);

			return false;
		}

		return true;
	}

	public void destroy(){

		mActivity.unregisterOnActivityResultListener(this);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// Without the storage permission the activity cannot work, so close it
		if(requestCode == STORAGE_PERMISSIONS_REQUEST && resultCode != Activity.RESULT_OK ){

			mActivity.finish();
		}
		return false;
	}
}
