package com.mibelor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.mibelor.android.entities.Language;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.InstallHelper;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;

/**
 * First run: the user picks the language of the seed data, the tables are filled, the
 * disclaimer is shown, and the caller gets RESULT_OK once it is confirmed.
 */
public class InstallActivity extends ExtendedActivity implements ExtendedDialogFragment.OnDialogResultListener {

	private InstallHelper mInstallHelper;
	private Spinner mLanguageSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.install_activity);
		getSupportActionBar().setTitle(R.string.app_name);
		mInstallHelper = new InstallHelper(this);

		mLanguageSpinner = (Spinner) findViewById(R.id.language_spinner);
		ArrayAdapter<Language> adapter = new ArrayAdapter<Language>(this, android.R.layout.simple_spinner_item, new RecipeManager(this).getLanguages());
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLanguageSpinner.setAdapter(adapter);
		findViewById(R.id.install_button).setOnClickListener(this);
		listenToDisclaimer();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.install_button) {
			v.setEnabled(false);
			if (mInstallHelper.install((Language) mLanguageSpinner.getSelectedItem())) {
				mInstallHelper.setInstallationCompleted();
				mInstallHelper.showDisclaimer();
				getSupportFragmentManager().executePendingTransactions();
				listenToDisclaimer();
			} else {
				mInstallHelper.showInstallErrorMessage();
				finish();
			}
		}
	}

	private void listenToDisclaimer() {
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ExtendedDialogFragment)
				((ExtendedDialogFragment) fragment).setOnDialogResultListener(this);
		}
	}

	@Override
	public void onDialogResult(ExtendedDialogFragment dialog, Integer resultCode, Object result) {
		setResult(RESULT_OK);
		finish();
	}
}
