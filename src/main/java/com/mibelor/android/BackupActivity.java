/*
 * Backup screen with two swipeable tabs, create and restore. The base pager activity asks this
 * class for the page count, titles, fragments and tab views. It is styled once in onCreate through
 * initPagerSlidingTabStrip.
 */
package com.mibelor.android;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibelor.android.fragments.CreateBackupFragment;
import com.mibelor.android.fragments.RestoreBackupFragment;
import com.vm.common.activities.ExtendedViewPagerActivity;
import com.vm.common.permissions.RequestMandatoryPermission;
import com.vm.common.view.PagerSlidingTabStrip;

import java.util.Locale;

@RequestMandatoryPermission
public class BackupActivity extends ExtendedViewPagerActivity implements PagerSlidingTabStrip.ViewTabProvider {

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.backup));

		initPagerSlidingTabStrip();
		// This activity builds each tab's view through getPageTabView.
		setViewTabProvider(this);
	}

	private void initPagerSlidingTabStrip() {
		getPagerSlidingTabStrip().setShouldExpand(true);
		getPagerSlidingTabStrip().setDividerColor(Color.TRANSPARENT);
		getPagerSlidingTabStrip().setTabBackground(R.drawable.tab_background);
		getPagerSlidingTabStrip().setBackgroundColor(
				getResources().getColor(R.color.sliding_tab_color));
		getPagerSlidingTabStrip().setIndicatorColorResource(R.color.color_primary);
	}

	@Override
	public int getPageCount() {
		// Must match the cases handled in getPageTitle and getPageFragment, which are 0 and 1.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		switch (position) {
			case 0:
				// Locale.US keeps the uppercasing the same on every device locale.
				return getResources().getString(R.string.create).toUpperCase(
						Locale.US);
			case 1:
				return getResources().getString(R.string.restore).toUpperCase(
						Locale.US);

		}
		return "No Title !";
	}

	@Override
	public Fragment getPageFragment(int position) {
		switch (position) {
			case 0:
				return new CreateBackupFragment();
			case 1:
				return new RestoreBackupFragment();
		}
		// A position outside 0 and 1 falls back to the create page.
		return new CreateBackupFragment();
	}

	@Override
	public View getPageTabView(int position) {
		// Inflated without a parent. The title is read from the view pager adapter.
		View view = getLayoutInflater().inflate(R.layout.tab_layout, null);
		((TextView) view.findViewById(R.id.title)).setText(getViewPagerAdapter().getPageTitle(position));
		return view;
	}
}
