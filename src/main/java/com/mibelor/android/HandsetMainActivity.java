/*
 * Hosts the handset main screen as a drawer activity whose left drawer holds two lists: a main
 * list of sections that map to fragment pages or separate activities, and a secondary list for
 * credits and quitting. Tapping the drawer header flips mDrawerMode, and updateDrawerView shows
 * one list while hiding the other. A slide offset of zero puts the main list back. The base class
 * calls getPageTitle, getPageTag, getPageFragment and onClickNewPage with a section and page
 * index, and each looks that position up in mMainSections and compares the item's name. Action bar
 * search and sort buttons are rebuilt from the current fragment when the options menu is created
 * or the drawer closes, and hidden while the drawer opens.
 */
package com.mibelor.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.mibelor.android.adapters.NavigationDrawerAdapter;
import com.mibelor.android.fragments.FavoriteRecipesFragment;
import com.mibelor.android.fragments.RecipeListFragment;
import com.mibelor.android.fragments.SearchAndImportFragment;
import com.mibelor.android.fragments.ShoppingListsFragment;
import com.mibelor.android.fragments.WhatToCookSearchFragment;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.utils.InstallHelper;
import com.mibelor.android.utils.UpdateNotificationHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.activities.DrawerActivity;
import com.vm.common.permissions.RequestMandatoryPermission;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;

/**
 * The drawer is set to full height in the constructor, so the flag is already in place when the
 * base class's onCreate runs.
 */
@RequestMandatoryPermission
public class HandsetMainActivity extends DrawerActivity
{

	/**
	 * Item names identify drawer entries: every dispatch method compares getName() against these
	 * values, and getPageTag returns them, so changing a value also changes that page's fragment
	 * tag.
	 */
	private final String RECIPE_LIST = "RecipeList";
	private final String FAVORITE_LIST = "FavoriteList";
	private final String WHAT_TO_COOK = "WhatToCook";
	private final String SEARCH_RECIPES = "SearchRecipes";
	private final String SHOPPING_LISTS = "ShoppingLists";
	private final String CATEGORIES = "Categories";
	private final String BACKUP = "Backup";
	private final String IMPORT_FILE = "ImportFile";
	private final String SUGGEST_APP = "SuggestApp";
	private final String SETTINGS = "Settings";
	private final String CREDITS = "Credits";
	private final String ABOUT = "About";
	private final String QUIT = "Quit";

	/**
	 * Values of mDrawerMode, choosing which of the two drawer lists is visible.
	 */
	public static final int MAIN_DRAWER_MODE = 0;
	public static final int SECONDARY_DRAWER_MODE = 1;

	/**
	 * Indexed by the section and page numbers the base class passes in, so the order of adds in
	 * initDrawer fixes those indices, e.g. section 0, page 4 is SHOPPING_LISTS and section 2, page
	 * 1 is ABOUT.
	 */
	private ArrayList<ExtendedListItemSet<NavigationDrawerItem>> mMainSections;
	private ArrayList<ExtendedListItemSet<NavigationDrawerItem>> mSecondarySections;

	/**
	 * Inflated and attached to the left drawer in initDrawer, so it is null until then;
	 * updateDrawerView dereferences it.
	 */
	private ExtendedListView mSecondaryDrawerList;

	NavigationDrawerAdapter mMainDrawerAdapter;
	NavigationDrawerAdapter mSecondaryDrawerAdapter;

	private RecipeManager mRecipeManager;
	private ShoppingListManager mShoppingListManager;

	/**
	 * Its state is restored in onCreate and written back in onSaveInstanceState, so it survives
	 * activity recreation.
	 */
	private InstallHelper mInstallManager;


	private int mDrawerMode = MAIN_DRAWER_MODE;
	/**
	 * Set on the first slide step toward open so that setDrawerOpenActionBarStatus runs once per
	 * opening, and cleared as soon as the drawer moves back toward closed.
	 */
	private boolean mMenuHidden = false;

	public HandsetMainActivity()
	{
		// Full height is requested here, before any lifecycle callback, rather than in onCreate.
		super();
		setIsDrawerFullHeight(true);
	}

	private void updateDrawerView()
	{
		// Shows exactly one of the two lists for the current mode and scrolls it to its first row;
		// a mode value other than the two constants changes nothing.
		if(mDrawerMode == MAIN_DRAWER_MODE)
		{
			getDrawerList().setVisibility(View.VISIBLE);
			mSecondaryDrawerList.setVisibility(View.GONE);
			getDrawerList().setSelection(0);
		}
		else if(mDrawerMode == SECONDARY_DRAWER_MODE)
		{
			getDrawerList().setVisibility(View.GONE);
			mSecondaryDrawerList.setVisibility(View.VISIBLE);
			mSecondaryDrawerList.setSelection(0);
		}
	}

	private void toggleMode()
	{
		// Only flips the mode; callers must call updateDrawerView afterwards for the change to
		// show, as onClick does.
		if(mDrawerMode == MAIN_DRAWER_MODE)
		{
			mDrawerMode = SECONDARY_DRAWER_MODE;
		}
		else
		{
			mDrawerMode = MAIN_DRAWER_MODE;
		}
	}

	public void setMainMode()
	{
		// Public entry that forces the main list and refreshes the drawer at once; onDrawerSlide
		// uses it when the drawer is fully closed.
		mDrawerMode = MAIN_DRAWER_MODE;
		updateDrawerView();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInstallManager = new InstallHelper(this);
		// Install state is restored before the first-run check, so a recreated activity keeps what
		// was saved; when the check returns true the drawer is opened as well.
		mInstallManager.restoreState(savedInstanceState);
		if(mInstallManager.checkFirstRunAndStartInstallActivity())
		{
			getDrawerLayout().openDrawer(GravityCompat.START);
		}
		// initDrawer uses the base class's drawer list and layout, so it follows super.onCreate.
		initDrawer();
		// Created after the drawer is built; updateOptionsMenuItemsStatus reads both managers for
		// sort actions, so they must exist before the options menu is created.
		mRecipeManager = new RecipeManager(this);
		mShoppingListManager = new ShoppingListManager(this);
		LogHelper.infoLog("RecipeBook", "create main handset activity");
	}


	@Override
	protected void onStart() {
		super.onStart();

		// The update check runs on every start, not only on first creation.
		UpdateNotificationHelper updateNotificationHelper = new UpdateNotificationHelper(this);
		updateNotificationHelper.checkUpdateAndNotify();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate; without it the install state is lost on recreation.
		mInstallManager.saveState(outState);
	}

	private void initDrawer()
	{
		setDrawerTitle(getString(R.string.app_name));

		// Main sections in display order: the core pages, then other tools, then settings and
		// about.
		mMainSections = new ArrayList<ExtendedListItemSet<NavigationDrawerItem>>();

		ArrayListItemSet<NavigationDrawerItem>  itemSet1 = new ArrayListItemSet<NavigationDrawerItem>();
		// The header is a plain string, not a resource, so it is not localised.
		itemSet1.HeaderObject = "RecipeBook";

		itemSet1.add(new NavigationDrawerItem(RECIPE_LIST, getString(R.string.my_recipes), R.drawable.chef_hat_24dp_grey600_xxxhdpi));
		itemSet1.add(new NavigationDrawerItem(FAVORITE_LIST, getString(R.string.favorites), R.drawable.ic_favorite_grey600_24dp));
		itemSet1.add(new NavigationDrawerItem(WHAT_TO_COOK, getString(R.string.what_to_cook), R.drawable.help_24dp_grey600));
		itemSet1.add(new NavigationDrawerItem(SEARCH_RECIPES, getString(R.string.search_and_import_from_web), R.drawable.search_cloud_24dp_grey600));
		itemSet1.add(new NavigationDrawerItem(SHOPPING_LISTS, getString(R.string.shopping_lists), R.drawable.ic_shopping_cart_grey600_24dp));

		ArrayListItemSet<NavigationDrawerItem>  itemSet2 = new ArrayListItemSet<NavigationDrawerItem>();
		itemSet2.HeaderObject = "Other";

		itemSet2.add(new NavigationDrawerItem(CATEGORIES, getString(R.string.categories), R.drawable.ic_label_grey600_24dp));
		itemSet2.add(new NavigationDrawerItem(BACKUP, getString(R.string.backup_drawer_title), R.drawable.backup_24dp_grey600_xxxhdpi));
		itemSet2.add(new NavigationDrawerItem(IMPORT_FILE, getString(R.string.import_file_title), R.drawable.import_24dp_grey600_xxxhdpi));

		ArrayListItemSet<NavigationDrawerItem>  itemSet3 = new ArrayListItemSet<NavigationDrawerItem>();
		itemSet3.HeaderObject = "Settings";

		itemSet3.add(new NavigationDrawerItem(SETTINGS, getString(R.string.settings), R.drawable.ic_settings_grey600_24dp));
		itemSet3.add(new NavigationDrawerItem(ABOUT, getString(R.string.about), R.drawable.ic_info_outline_grey600_24dp));

		mMainSections.add(itemSet1);
		mMainSections.add(itemSet2);
		mMainSections.add(itemSet3);


		// secondary list
		mSecondarySections = new ArrayList<ExtendedListItemSet<NavigationDrawerItem>>();

		ArrayListItemSet<NavigationDrawerItem>  itemSet4 = new ArrayListItemSet<NavigationDrawerItem>();
		itemSet4.HeaderObject = "Secondary";

		itemSet4.add(new NavigationDrawerItem(CREDITS, getString(R.string.credits), R.drawable.credit_24dp_grey600));
		itemSet4.add(new NavigationDrawerItem(QUIT, getString(R.string.quit_drawer_title), R.drawable.ic_exit_to_app_grey600_24dp));

		mSecondarySections.add(itemSet4);

		// The main adapter gets true and the secondary one false as the third argument; both turn
		// off pinned section headers.
		mMainDrawerAdapter = new NavigationDrawerAdapter(this, mMainSections, true);
		mMainDrawerAdapter.setPinSections(false);
		getDrawerList().setAdapter(mMainDrawerAdapter);
		getDrawerList().setBackgroundColor(Color.WHITE);

		// Inflated with attachToRoot false and then added with addView, so it becomes an extra
		// child of the left drawer next to the base list.
		mSecondaryDrawerList = (ExtendedListView) getLayoutInflater().inflate(R.layout.navigation_drawer_secondary_list, getLeftDrawerLayout(), false);
		mSecondaryDrawerAdapter = new NavigationDrawerAdapter(this, mSecondarySections, false);
		mSecondaryDrawerAdapter.setPinSections(false);
		mSecondaryDrawerList.setAdapter(mSecondaryDrawerAdapter);
		// Clicks go to this activity's onItemClick, which tells this list apart by its view id.
		mSecondaryDrawerList.setOnItemClickListener(this);
		getLeftDrawerLayout().addView(mSecondaryDrawerList);

		// The drawer starts in MAIN_DRAWER_MODE, so this shows the main list and hides the
		// secondary one.
		updateDrawerView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// The action bar buttons are recomputed each time the menu is built, and the method always
		// returns true so the menu is shown.
		updateOptionsMenuItemsStatus();

		return true;
	}


	/**
	 * Looks up the current page's item name; when the drawer is closed and the page is recipe
	 * list, shopping lists or favorites, it shows search and sort wired to that fragment, with the
	 * matching manager's sort actions and the fragment's checked action. The cast assumes the
	 * current fragment matches the item, and a null fragment skips the setup. The search page and
	 * an open drawer hide both buttons; other pages, such as what-to-cook, leave them as they
	 * were.
	 */
	private void updateOptionsMenuItemsStatus()
	{
		ExtendedActionBarHandler actionBarHandler = (ExtendedActionBarHandler)getActionBarHandler();
		if(mMainSections.get(getCurrentSection()).getItem(getCurrentPage()).getName().equals(RECIPE_LIST) && !isDrowerOpen())
		{
			RecipeListFragment currentFragment = (RecipeListFragment)getCurrentFragment();
			if(currentFragment != null)
			{
				actionBarHandler.showSearchButton(true);
				actionBarHandler.setSearchButtonListener(currentFragment);

				actionBarHandler.showSortButton(true);
				actionBarHandler.setSortClickListener(currentFragment);
				// Recipe list and favorites share the recipe sort actions; each fragment supplies
				// which action is checked.
				actionBarHandler.setSortActions(mRecipeManager.getRecipeSortActions());
				actionBarHandler.setCheckedSortActionId(currentFragment.getCheckedSortActionId());
			}
		}
		if(mMainSections.get(getCurrentSection()).getItem(getCurrentPage()).getName().equals(SHOPPING_LISTS) && !isDrowerOpen())
		{
			ShoppingListsFragment currentFragment = (ShoppingListsFragment)getCurrentFragment();
			if(currentFragment != null)
			{
				actionBarHandler.showSearchButton(true);
				actionBarHandler.setSearchButtonListener(currentFragment);

				actionBarHandler.showSortButton(true);
				actionBarHandler.setSortClickListener(currentFragment);
				actionBarHandler.setSortActions(mShoppingListManager.getShoppingListSortActions());
				actionBarHandler.setCheckedSortActionId(currentFragment.getCheckedSortActionId());
			}
		}
		if(mMainSections.get(getCurrentSection()).getItem(getCurrentPage()).getName().equals(FAVORITE_LIST) && !isDrowerOpen())
		{
			FavoriteRecipesFragment currentFragment = (FavoriteRecipesFragment)getCurrentFragment();
			if(currentFragment != null)
			{
				actionBarHandler.showSearchButton(true);
				actionBarHandler.setSearchButtonListener(currentFragment);

				actionBarHandler.showSortButton(true);
				actionBarHandler.setSortClickListener(currentFragment);
				actionBarHandler.setSortActions(mRecipeManager.getRecipeSortActions());
				actionBarHandler.setCheckedSortActionId(currentFragment.getCheckedSortActionId());
			}
		}
		// This if/else-if pair is separate from the three checks above; with the drawer open only
		// its else branch runs, hiding both buttons whatever page is current.
		if(mMainSections.get(getCurrentSection()).getItem(getCurrentPage()).getName().equals(SEARCH_RECIPES) && !isDrowerOpen())
		{
			actionBarHandler.showSearchButton(false);
			actionBarHandler.showSortButton(false);
		}
		else if(isDrowerOpen())
		{
			actionBarHandler.showSearchButton(false);
			actionBarHandler.showSortButton(false);
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float oldSlideOffset, float newSlideOffset)
	{
		// A rising offset means opening, and mMenuHidden makes the open-side work run once per
		// opening, e.g. offsets 0.1, 0.3, 0.6 call setDrawerOpenActionBarStatus only at 0.1; any
		// falling step clears the flag so the next opening runs it again.
		if(newSlideOffset > oldSlideOffset && !mMenuHidden)
		{
			//drawer open
			setDrawerOpenActionBarStatus();
			mMenuHidden = true;
		}
		else if(oldSlideOffset > newSlideOffset)
		{
			mMenuHidden = false;
		}
		// Offset zero means fully closed: the drawer returns to the main list and the action bar
		// buttons and checked rows are restored.
		if (newSlideOffset == 0)
		{
			setMainMode();
			//drawer closed
			setDrawerClosedActionBarStatus();
		}
	}

	@Override
	public void onDrawerClosed(View view)
	{

	}

	@Override
	public void onDrawerOpened(View view)
	{

	}

	private void setDrawerOpenActionBarStatus()
	{

		// Both buttons are hidden first; for a recipe or shopping list fragment the checked rows
		// are saved before its contextual action mode ends, so setDrawerClosedActionBarStatus can
		// bring them back.
		ExtendedActionBarHandler actionBarHandler = (ExtendedActionBarHandler)getActionBarHandler();
		actionBarHandler.showSearchButton(false);
		actionBarHandler.showSortButton(false);
		if(getCurrentFragment() instanceof RecipeListFragment)
		{
			RecipeListFragment currentFragment = (RecipeListFragment)getCurrentFragment();
			currentFragment.saveCheckedItemsStatus();
			currentFragment.finishContextualActionMode();
		}
		if(getCurrentFragment() instanceof ShoppingListsFragment)
		{
			ShoppingListsFragment currentFragment = (ShoppingListsFragment)getCurrentFragment();
			currentFragment.saveCheckedItemsStatus();
			currentFragment.finishContextualActionMode();
		}

	}

	private void setDrawerClosedActionBarStatus()
	{
		// Counterpart of setDrawerOpenActionBarStatus: the buttons are rebuilt first, then rows
		// saved on opening are restored in the list fragment.
		updateOptionsMenuItemsStatus();
		if(getCurrentFragment() instanceof RecipeListFragment)
		{
			RecipeListFragment currentFragment = (RecipeListFragment)getCurrentFragment();
			currentFragment.restoreCheckedItemsStatus();
		}
		if(getCurrentFragment() instanceof ShoppingListsFragment)
		{
			ShoppingListsFragment currentFragment = (ShoppingListsFragment)getCurrentFragment();
			currentFragment.restoreCheckedItemsStatus();
		}
	}

	@Override
	public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState)
	{
		// Supplies the extended handler that the casts in this class rely on; the three false
		// flags are passed as they stand.
		return new ExtendedActionBarHandler(this, getSupportActionBar(), false, false, false);
	}


	@Override
	public String getPageTitle(int section, int page)
	{
		// Titles come from the main sections only, so indices must refer to mMainSections, never
		// to the secondary list.
		return mMainSections.get(section).getItem(page).getTitle();
	}

	@Override
	public Fragment getPageFragment(int section, int page, Fragment oldFragment, GetPageFragmentEventArgs e)
	{
		// Page changes are never added to the back stack.
		e.AddToBackStack = false;
		if(mMainSections.get(section).getItem(page).getName().equals(RECIPE_LIST))
		{
			// Recipe list, shopping lists and favorites reuse oldFragment when one is passed;
			// search and what-to-cook always get a new fragment; names handled in onClickNewPage,
			// such as CATEGORIES, return null here.
			return (oldFragment != null ?  (RecipeListFragment)oldFragment : new RecipeListFragment());
		}
		else if(mMainSections.get(section).getItem(page).getName().equals(SEARCH_RECIPES))
		{
			return new SearchAndImportFragment();
		}
		else if(mMainSections.get(section).getItem(page).getName().equals(SHOPPING_LISTS))
		{
			return (oldFragment != null ?  (ShoppingListsFragment)oldFragment : new ShoppingListsFragment());
		}
		else if(mMainSections.get(section).getItem(page).getName().equals(FAVORITE_LIST))
		{
			return (oldFragment != null ?  (FavoriteRecipesFragment)oldFragment : new FavoriteRecipesFragment());
		}
		else if(mMainSections.get(section).getItem(page).getName().equals(WHAT_TO_COOK))
		{
			return new WhatToCookSearchFragment();
		}
		return null;
	}

	@Override
	public String getPageTag(int section, int page)
	{
		// The tag is the item name, so it is always one of the constants above.
		return mMainSections.get(section).getItem(page).getName();
	}

	@Override
	public void onClickNewPage(int section, int page, ClickNewPageEventArgs e)
	{

		// Checked rows in the current list fragment are cleared before any navigation from the
		// drawer.
		if(getCurrentFragment() instanceof RecipeListFragment)
		{
			((RecipeListFragment)getCurrentFragment()).clearCheckedPositions();
		}

		if(getCurrentFragment() instanceof ShoppingListsFragment)
		{
			((ShoppingListsFragment)getCurrentFragment()).clearCheckedPositions();
		}

		// Categories, backup and import only start their activity and leave the drawer open; about
		// and settings also close it.
		if(mMainSections.get(section).getItem(page).getName().equals(CATEGORIES))
		{
			this.startActivity(new Intent(this, RecipeCategoriesActivity.class));
		}

		if(mMainSections.get(section).getItem(page).getName().equals(BACKUP))
		{
			this.startActivity(new Intent(this, BackupActivity.class));
		}

		if(mMainSections.get(section).getItem(page).getName().equals(IMPORT_FILE))
		{
			this.startActivity(new Intent(this, ImportFileActivity.class));
		}

		if(mMainSections.get(section).getItem(page).getName().equals(ABOUT))
		{
			this.startActivity(new Intent(this, AboutActivity.class));
			getDrawerLayout().closeDrawer(GravityCompat.START);
		}

		if(mMainSections.get(section).getItem(page).getName().equals(SETTINGS))
		{
			this.startActivity(new Intent(this, SettingsActivity.class));
			getDrawerLayout().closeDrawer(GravityCompat.START);
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The base handling runs first for every click; the secondary list is then told apart by
		// its view id.
		super.onItemClick(parent, v, position, id);

		if(parent.getId() == R.id.secondary_drawer_list)
		{
			NavigationDrawerItem item = (NavigationDrawerItem)mSecondaryDrawerList.getAdapter().getItem(position);

			if(item.getName().equals(QUIT))
			{
				// Goes through the finish override below, so image loading is stopped before the
				// activity ends.
				this.finish();
			}

			if(item.getName().equals(CREDITS))
			{
				this.startActivity(new Intent(this, CreditsActivity.class));
				getDrawerLayout().closeDrawer(GravityCompat.START);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		// Tapping the drawer header switches between the main and secondary lists.
		if(v.getId() == R.id.drawer_header)
		{
			toggleMode();
			updateDrawerView();
		}
	}

	@Override
	public void finish()
	{
		// Pending image loads on the shared loader are stopped before the activity finishes.
		ImageLoader.getInstance().stop();
		super.finish();
	}

}
