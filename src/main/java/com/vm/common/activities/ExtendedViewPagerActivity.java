package com.vm.common.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A ViewPagerActivity whose pages are given by three methods.
 */
public abstract class ExtendedViewPagerActivity extends ViewPagerActivity {

	@Override
	public ViewPagerAdapter onCreateViewPagerAdapter(Bundle savedInstanceState) {
		return new ViewPagerAdapter(getSupportFragmentManager(), this);
	}

	public abstract int getPageCount();

	public abstract CharSequence getPageTitle(int position);

	public abstract Fragment getPageFragment(int position);
}
