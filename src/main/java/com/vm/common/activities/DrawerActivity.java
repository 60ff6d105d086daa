/*
 * Hosts pages in a navigation drawer on top of ExtendedActivity. Drawer items are addressed as
 * (section, page) pairs, and the abstract methods map each pair to a title, a fragment tag and a
 * fragment. onCreate wires the drawer views and toggle and restores the current pair. onPostCreate
 * shows that pair's page once the subclass has built its pages, and onItemClick switches pages,
 * keeping the current pair, the title and the checked row in step. The pair is saved across
 * recreation, and slide events are passed on with both the old and the new offset.
 */
package com.vm.common.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.vm.common.R;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListView;

/**
 * An ExtendedActivity with a navigation drawer. The drawer's main list is made of sections of
 * pages; a tap asks the subclass for the page's fragment and shows it, or lets the subclass open
 * an activity when it returns none.
 */
public abstract class DrawerActivity extends ExtendedActivity implements AdapterView.OnItemClickListener, DrawerLayout.DrawerListener {

	private static final String CURRENT_SECTION = "DrawerCurrentSection";
	private static final String CURRENT_PAGE = "DrawerCurrentPage";

	/**
	 * Defaults to false, which selects the drawer_activity layout.
	 */
	private boolean mIsDrawerFullHeight;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private ViewGroup mLeftDrawerLayout;
	private ExtendedListView mDrawerList;
	private TextView mDrawerTitle;
	/**
	 * Both indexes start at 0, so a fresh start shows the first page of the first section.
	 */
	private int mCurrentSection = 0;
	private int mCurrentPage = 0;
	/**
	 * Holds the last offset seen by onDrawerSlide, so the next event can report it as the previous
	 * value.
	 */
	private float mSlideOffset = 0;

	public static class GetPageFragmentEventArgs {
		/**
		 * A subclass sets this to true in getPageFragment to have the switch pushed onto the back
		 * stack under the page's tag.
		 */
		public boolean AddToBackStack = false;
	}

	public static class ClickNewPageEventArgs {
	}

	/**
	 * Full height: the drawer opens over the toolbar; otherwise below it. Read in onCreate.
	 */
	public void setIsDrawerFullHeight(boolean isDrawerFullHeight) {
		mIsDrawerFullHeight = isDrawerFullHeight;
	}

	@Override
	protected int getBaseLayoutId() {
		return mIsDrawerFullHeight ? R.layout.drawer_activity_full_height : R.layout.drawer_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mLeftDrawerLayout = (ViewGroup) findViewById(R.id.left_drawer);
		mDrawerList = (ExtendedListView) findViewById(R.id.drawer_list);
		mDrawerTitle = (TextView) findViewById(R.id.drawer_title);
		findViewById(R.id.drawer_header).setOnClickListener(this);
		// The activity is also the list's item listener; onItemClick ignores clicks that come from
		// other lists.
		mDrawerList.setOnItemClickListener(this);
		mDrawerLayout.addDrawerListener(this);
		// The toolbar's home button shows the drawer's toggle, which opens and closes it.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, getToolbar(), R.string.drawer_open, R.string.drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// On recreation the saved pair is restored here, before onPostCreate looks up its page.
		if (savedInstanceState != null) {
			mCurrentSection = savedInstanceState.getInt(CURRENT_SECTION);
			mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE);
		}
	}

	/**
	 * The subclass builds its pages in its own onCreate, so the first page is shown only now.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
		String tag = getPageTag(mCurrentSection, mCurrentPage);
		// After recreation the fragment manager may already hold the page under its tag; reusing
		// that fragment avoids putting a second copy on top.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
		if (fragment == null) {
			GetPageFragmentEventArgs e = new GetPageFragmentEventArgs();
			// The result is installed directly, so getPageFragment must return a fragment for the
			// current pair on this path.
			fragment = getPageFragment(mCurrentSection, mCurrentPage, null, e);
			// commitNow applies the change at once, so getCurrentFragment finds the page as soon
			// as onPostCreate returns.
			getSupportFragmentManager().beginTransaction().replace(R.id.page_container, fragment, tag).commitNow();
		}
		setTitle(getPageTitle(mCurrentSection, mCurrentPage));
		selectCurrentPageItem();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(CURRENT_SECTION, mCurrentSection);
		outState.putInt(CURRENT_PAGE, mCurrentPage);
	}

	/**
	 * Checks the current pair's row, and does nothing until the subclass has given the drawer list
	 * an adapter.
	 */
	private void selectCurrentPageItem() {
		ExtendedListAdapter<?> adapter = mDrawerList.getExtendedListAdapter();
		if (adapter != null) {
			mDrawerList.setItemChecked(adapter.getItemPositionInList(mCurrentSection, mCurrentPage), true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only taps on the drawer list switch pages.
		if (parent != mDrawerList)
			return;
		ExtendedListAdapter<?> adapter = mDrawerList.getExtendedListAdapter();
		int section = adapter.getItemSection(position);
		int page = adapter.getItemPositionInSection(position);
		// A negative section or page is treated as no page, and the tap is ignored.
		if (section < 0 || page < 0)
			return;

		// The subclass hears of every valid tap first, even one for which getPageFragment later
		// returns null.
		onClickNewPage(section, page, new ClickNewPageEventArgs());

		String tag = getPageTag(section, page);
		GetPageFragmentEventArgs e = new GetPageFragmentEventArgs();
		// The fragment already held under the page's tag, if any, is offered for reuse. A null
		// result leaves the current pair, the title and the drawer unchanged.
		Fragment fragment = getPageFragment(section, page, getSupportFragmentManager().findFragmentByTag(tag), e);
		if (fragment != null) {
			// The pair changes only when a fragment is shown, so saved state and the checked row
			// follow the visible page.
			mCurrentSection = section;
			mCurrentPage = page;
			androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
					.replace(R.id.page_container, fragment, tag);
			if (e.AddToBackStack)
				transaction.addToBackStack(tag);
			transaction.commit();
			setTitle(getPageTitle(section, page));
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
		// Runs even when no fragment was returned, so the current pair's row is checked again.
		selectCurrentPageItem();
	}

	public DrawerLayout getDrawerLayout() {
		return mDrawerLayout;
	}

	public ExtendedListView getDrawerList() {
		return mDrawerList;
	}

	public ViewGroup getLeftDrawerLayout() {
		return mLeftDrawerLayout;
	}

	public void setDrawerTitle(String title) {
		mDrawerTitle.setText(title);
	}

	/**
	 * True while the drawer is on screen; at a slide offset of 0 the layout still reports it open.
	 */
	public boolean isDrowerOpen() {
		return mDrawerLayout.isDrawerVisible(GravityCompat.START);
	}

	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.page_container);
	}

	public int getCurrentSection() {
		return mCurrentSection;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public abstract String getPageTitle(int section, int page);

	/**
	 * oldFragment is the fragment found under the page's tag, or null. Returning null shows
	 * nothing new, except in onPostCreate, where a fragment is required.
	 */
	public abstract Fragment getPageFragment(int section, int page, Fragment oldFragment, GetPageFragmentEventArgs e);

	/**
	 * Each page needs its own tag, because tags are used both to find a page's existing fragment
	 * and to name its back stack entry.
	 */
	public abstract String getPageTag(int section, int page);

	public abstract void onClickNewPage(int section, int page, ClickNewPageEventArgs e);

	/**
	 * Called on every drawer movement with the previous and the new offset.
	 */
	public void onDrawerSlide(View drawerView, float oldSlideOffset, float newSlideOffset) {
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// The stored offset is swapped before the hook is called, so the hook receives the
		// previous event's value; the first call reports 0 as the old offset.
		float oldSlideOffset = mSlideOffset;
		mSlideOffset = slideOffset;
		onDrawerSlide(drawerView, oldSlideOffset, slideOffset);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
