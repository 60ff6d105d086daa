package com.mibelor.android;

import android.os.Bundle;

import com.mibelor.android.fragments.RecipeCategoriesFragment;
import com.vm.common.activities.ExtendedActivity;

/**
 * Hosts the recipe categories page.
 */
public class RecipeCategoriesActivity extends ExtendedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_frame_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.categories);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, new RecipeCategoriesFragment()).commit();
	}
}
