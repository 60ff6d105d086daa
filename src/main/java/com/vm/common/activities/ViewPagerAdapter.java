package com.vm.common.activities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of an ExtendedViewPagerActivity: count, titles and fragments come from the activity.
 * The fragments are kept, so views the pages bound stay valid.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private ExtendedViewPagerActivity mActivity;

	public ViewPagerAdapter(FragmentManager fragmentManager, ExtendedViewPagerActivity activity) {
		super(fragmentManager);
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mActivity.getPageCount();
	}

	@Override
	public Fragment getItem(int position) {
		return mActivity.getPageFragment(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mActivity.getPageTitle(position);
	}
}
