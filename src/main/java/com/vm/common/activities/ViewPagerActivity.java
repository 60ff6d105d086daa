/*
 * Base activity that hosts a ViewPager under a sliding tab strip and keeps the shown page index in
 * mCurrentPage. A subclass supplies the adapter through onCreateViewPagerAdapter, which onCreate
 * calls before wiring the pager to the adapter and the tab strip to the pager. The strip forwards
 * page events to this activity, so onPageSelected updates the index, calls the onNewPage hook and
 * marks the matching tab view selected. The index is written to the saved-state bundle and read
 * back in the next onCreate.
 */
package com.vm.common.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import com.vm.common.R;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.PagerSlidingTabStrip;

public abstract class ViewPagerActivity extends ExtendedActivity implements ViewPager.OnPageChangeListener {
  /**
   * Index of the shown page; it survives recreation under the "CurrentPage" key and decides which
   * tab view is marked selected.
   */
  private int mCurrentPage = 0;

  private ViewPager mViewPager;
  private PagerSlidingTabStrip mPagerSlidingTabStrip;
  private ViewPagerAdapter mViewPagerAdapter;

  public PagerSlidingTabStrip getPagerSlidingTabStrip() {
    return mPagerSlidingTabStrip;
  }

  public int getCurrentPage() {
    return mCurrentPage;
  }

  /**
   * Before onCreate the pager is null, so only the index is stored and onCreate applies it later.
   */
  public void setCurrentPage(int currentPage) {
    mCurrentPage = currentPage;

    if (mViewPager != null) {
      mViewPager.setCurrentItem(currentPage);
    }
  }

  public ViewPager getViewPager() {
    return mViewPager;
  }

  public ViewPagerAdapter getViewPagerAdapter() {
    return mViewPagerAdapter;
  }

  /**
   * Before onCreate this only stores the adapter, and onCreate then overwrites it with the result
   * of onCreateViewPagerAdapter.
   */
  public void setViewPagerAdapter(ViewPagerAdapter viewPagerAdapter) {
    this.mViewPagerAdapter = viewPagerAdapter;

    if (mViewPager != null) {
      mViewPager.setAdapter(viewPagerAdapter);
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.view_pager);

    LogHelper.infoLog("Common", "view pager activity on create...");

    // The saved index is read here, before the pager is built, because onRestoreInstanceState runs
    // after onCreate.
    if (null != savedInstanceState){
      mCurrentPage = savedInstanceState.getInt("CurrentPage");
    }

    mViewPagerAdapter = onCreateViewPagerAdapter(savedInstanceState);
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mViewPagerAdapter);
    // A page set before onCreate is shown by the pager too, not only marked on the tab strip.
    mViewPager.setCurrentItem(mCurrentPage);

    mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    mPagerSlidingTabStrip.setViewPager(mViewPager);
    // Page events reach this activity through the strip rather than through a listener on the
    // pager.
    mPagerSlidingTabStrip.setOnPageChangeListener(this);

    addViewToToolbarLayout(mPagerSlidingTabStrip);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Tab views exist only once the strip is built, so the selected tab is marked again on each
    // start.
    selectTabView(mCurrentPage);
  }

  public void setViewTabProvider(PagerSlidingTabStrip.ViewTabProvider viewTabProvider) {
    mPagerSlidingTabStrip.setViewTabProvider(viewTabProvider);
  }

  public void onSaveInstanceState(Bundle saveInstanceState) {
    super.onSaveInstanceState(saveInstanceState);
    saveInstanceState.putInt("CurrentPage", mCurrentPage);
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState){
    super.onRestoreInstanceState(savedInstanceState);
  }

  public abstract ViewPagerAdapter onCreateViewPagerAdapter(Bundle savedInstanceState);

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  public void onPageScrollStateChanged(int scrollState) {
    // Once a swipe settles, the soft keyboard is hidden so it does not stay over the new page.
    if (scrollState == ViewPager.SCROLL_STATE_IDLE)
    {
      InputMethodManager imm = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
    }
  }

  public void onPageSelected(int position) {
    int prevPage = mCurrentPage;
    mCurrentPage = position;


    // prevPage keeps the old index so the hook sees both; a swipe from page 0 to page 2 calls
    // onNewPage(0, 2).
    onNewPage(prevPage, mCurrentPage);

    selectTabView(position);
  }

  private void selectTabView(int position)
  {
    // Only the child at position is selected: with 3 tabs and position 1, tabs 0 and 2 are
    // deselected, and a position outside the range deselects every tab.
    for (int i=0; i<mPagerSlidingTabStrip.getTabsContainer().getChildCount(); i++)
    {
      boolean selected = (i == position);
      mPagerSlidingTabStrip.getTabsContainer().getChildAt(i).setSelected(selected);
    }
  }

  /**
   * Hook for subclasses; empty by default.
   */
  public void onNewPage(int prevPage, int currentPage) {

  }
}
