/*
 * Shows the file import screen: a frame layout whose up-enabled action bar is titled for import
 * and which hosts an ImportFileFragment.
 */
package com.mibelor.android;

import android.os.Bundle;

import com.mibelor.android.fragments.ImportFileFragment;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.permissions.RequestMandatoryPermission;

@RequestMandatoryPermission
public class ImportFileActivity extends ExtendedActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_frame_layout);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(this.getString(R.string.import_file_title));
		// Added only on a fresh start, since after recreation the fragment manager restores the
		// existing fragment.
		if(savedInstanceState == null)
		{
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, new ImportFileFragment())
					.commit();
		}
	}

}
