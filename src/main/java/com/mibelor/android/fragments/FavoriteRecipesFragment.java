/*
 * Shows the user's favorite recipes as a grid of cards, filtered by the search text and ordered by
 * the chosen sort id, and lets each card be opened, edited, printed, turned into a shopping list
 * or removed from favorites. The query runs in loadInBackground through
 * RecipeManager.getFavoriteRecipes(filter, sort id), and onLoadFinished wraps the result in a new
 * item set that it hands to the adapter. A changed filter, a new sort choice or removing the last
 * card forces a reload, while setRecipesChanged defers a reload to the next onResume. Card clicks
 * carry the adapter position in the view tag, which indexes mRecipeDataSet. The database is opened
 * in onCreate and closed in onDestroy, and filter, sort id, pending-change flag and shopping-list
 * recipe survive recreation through the saved state.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.AddEditRecipeActivity;
import com.mibelor.android.PrintRecipeActivity;
import com.mibelor.android.R;
import com.mibelor.android.ShoppingListFromRecipeActivity;
import com.mibelor.android.ViewRecipeActivity;
import com.mibelor.android.adapters.FavoriteRecipesAdapter;
import com.mibelor.android.adapters.RecyclerPauseOnScrollListener;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.observers.RecipeObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;
import com.vm.common.utils.SortActionInfo;
import com.vm.common.utils.SortActionProvider;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedRecyclerView;

import java.util.ArrayList;

public class FavoriteRecipesFragment extends ExtendedFragment implements ExtendedActionBarHandler.SearchButtonListener,
        PopupMenu.OnMenuItemClickListener, SortActionProvider.OnSortClickListener {

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in
     * onCreateFragmentView.
     */
    private final static String STRING_FILTER = "string_filter";
    public final static String RECIPE_FOR_SHOPPING_LIST = "recipe_for_shopping_list";
    private final static String RECIPES_CHANGED = "recipeChanged";
    private final static String CHECKED_SORT_ACTION = "checkedSortAction";

    /**
     * Request code matched in onActivityResult so that only a successful edit shows the saved
     * toast.
     */
    private final static int EDIT_RECIPE_REQUEST = 1;

    /**
     * Intent extra that carries the recipe id, as a long, to ViewRecipeActivity.
     */
    public final static String EXTRA_RECIPE_ID = "id_recipe";

    private RecipeManager mRecipeManager;
    /**
     * True only while onCreateOptionsMenu expands the search view, so text-change callbacks fired
     * during expansion cannot overwrite the restored filter.
     */
    private boolean mIsRestoring = false;
    private String mRecipeFilter;
    private ExtendedRecyclerView mRecipeList;
    private FavoriteRecipesAdapter mAdapter;
    /**
     * Null until the first load finishes; each load replaces it, and positions taken from view
     * tags index into it.
     */
    private ExtendedListItemSet<Recipe> mRecipeDataSet;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mEmptyView;
    private RecipeObserver mRecipeObserver;
    private Recipe mRecipeForShoppingList;
    /**
     * Sort id passed to getFavoriteRecipes and mirrored on the action bar; starts at 1.
     */
    private int mCheckedSortActionId;
    /**
     * Set from outside through setRecipesChanged and consumed by onResume, which reloads once and
     * clears it.
     */
    private boolean mRecipesChanged;
    /**
     * Position of the card whose overflow button opened the popup, kept because onMenuItemClick
     * receives only the MenuItem.
     */
    private int popupMenuPosition;

    public void setRecipesChanged(boolean recipesChanged) {
        this.mRecipesChanged = recipesChanged;
    }

    public int getCheckedSortActionId() {
        return mCheckedSortActionId;
    }

    /**
     * Defaults apply when there is no saved state: an empty shopping-list recipe, sort id 1 and no
     * pending reload.
     */
    public FavoriteRecipesFragment() {
        mRecipeForShoppingList = new Recipe();
        mCheckedSortActionId = 1;
        mRecipesChanged = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mRecipeObserver == null) {
            mRecipeObserver = new RecipeObserver(this);
        }
        mRecipeManager = new RecipeManager(getActivity());
        // Balanced by closeDatabase in onDestroy; every query made through mRecipeManager happens
        // between the two calls.
        RecipeBookDatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reload waits until the fragment is visible again, and clearing the flag makes one
        // change cause only one reload.
        if(mRecipesChanged) {
            getLoader().onContentChanged();
            mRecipesChanged = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STRING_FILTER, mRecipeFilter);
        outState.putParcelable(RECIPE_FOR_SHOPPING_LIST, mRecipeForShoppingList);
        outState.putInt(CHECKED_SORT_ACTION, mCheckedSortActionId);
        outState.putBoolean(RECIPES_CHANGED, mRecipesChanged);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRecipeObserver != null) {
            Activity activity = getActivity();
            // The observer is unregistered from the application context and the field nulled, so a
            // second onDestroy path skips this block.
            activity.getApplicationContext().unregisterReceiver(mRecipeObserver);
            mRecipeObserver = null;
        }
        RecipeBookDatabaseManager.getInstance().closeDatabase();

        if(mAdapter != null){
            mAdapter.clearFirstDisplayBuffer();
        }
    }

    @Override
    public void onReleaseResources(Object viewHolder) {
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved values override the constructor defaults; the filter may come back null when no
        // search was active.
        if (savedInstanceState != null) {
            mRecipeFilter = savedInstanceState.getString(STRING_FILTER);
            mRecipeForShoppingList = savedInstanceState.getParcelable(RECIPE_FOR_SHOPPING_LIST);
            mCheckedSortActionId = savedInstanceState.getInt(CHECKED_SORT_ACTION);
            mRecipesChanged = savedInstanceState.getBoolean(RECIPES_CHANGED);
        }

        View rootView = inflater.inflate(R.layout.favorite_recipes_layout, container, false);

        initRecipeList(rootView);
        // Must follow initRecipeList, because the scroll listener is set on mRecipeList, which
        // that call assigns.
        applyScrollListener();
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        ExtendedActivity extendedActivity = getExtendedActivity();
        if (extendedActivity != null) {
            ExtendedActionBarHandler actionBarHandler = (ExtendedActionBarHandler) extendedActivity.getActionBarHandler();
            // Only a non-empty saved filter reopens the search view; setQuery with submit false
            // then puts the text back, and because it equals mRecipeFilter the resulting
            // onQueryTextChange starts no reload.
            if (actionBarHandler.getSearchView() != null && ! TextUtils.isEmpty(mRecipeFilter)) {
                mIsRestoring = true;
                actionBarHandler.expandSearchView();
                mIsRestoring = false;
                actionBarHandler.getSearchView().setQuery(mRecipeFilter, false);
            }
        }
    }

    private void initRecipeList(View rootView) {
        mRecipeList = (ExtendedRecyclerView) rootView.findViewById(R.id.favorites_list);
        mEmptyView = rootView.findViewById(R.id.empty_list_item);
        mRecipeList.setEmptyView(mEmptyView);
        // The column count comes from resources, so different configurations can show different
        // grid widths.
        int mColCount = getResources().getInteger(R.integer.num_col_favorites);
        mLayoutManager = new GridLayoutManager(getExtendedActivity(), mColCount);
        mRecipeList.setLayoutManager(mLayoutManager);
        // mRecipeDataSet is normally still null here; the real list arrives later through
        // setDataSet in onLoadFinished.
        mAdapter = new FavoriteRecipesAdapter(mRecipeDataSet, this);
        mRecipeList.setAdapter(mAdapter);
    }

    private void applyScrollListener() {
        mRecipeList.setOnScrollListener(new RecyclerPauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (!CommonUtils.textIsEqual(mRecipeFilter, newText)) {
            // Events during restoring are ignored; otherwise the new text is trimmed before it
            // becomes the query filter, and the loader is forced to re-run loadInBackground with
            // it.
            if (!mIsRestoring) {
                mRecipeFilter = newText;
                if (mRecipeFilter != null) {
                    mRecipeFilter = mRecipeFilter.trim();
                }
                // The loader can be absent before it has been created, so the reload is skipped
                // then.
                if(getLoader() != null) {
                    getLoader().forceLoad();
                }
            }
        }
        return true;
    }

    @Override
    public Object loadInBackground() {
        // Uses the current filter and sort id; onLoadFinished casts the returned object to
        // ArrayList<Recipe>.
        return mRecipeManager.getFavoriteRecipes(mRecipeFilter, mCheckedSortActionId);
    }

    @Override
    public boolean onCloseSearchView(SearchView searchView) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        return true;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object object) {
        super.onLoadFinished(loader, object);
        LogHelper.infoLog("LoaderCustom", "on load finished list fragment: " + toString());

        // A fresh item set per load keeps card positions in step with the list the adapter shows.
        mRecipeDataSet = new ArrayListItemSet<>((ArrayList<Recipe>) object);
        mAdapter.setDataSet(mRecipeDataSet);
        // Images for the empty view are set only when a load returns no recipes.
        if (mRecipeDataSet.getItemCount() <= 0) {
            setupEmptyView();
        }
    }

    private void setupEmptyView() {
        if (mEmptyView != null) {
            ImageView backgroundImg = (ImageView) mEmptyView.findViewById(R.id.background_image);
            backgroundImg.setImageResource(R.drawable.chalkboard);
            ImageView logoImg = (ImageView) mEmptyView.findViewById(R.id.add_logo);
            logoImg.setImageResource(R.drawable.add_favorite_img);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Only the adapter is cleared; mRecipeDataSet still refers to the previous list.
        mAdapter.setDataSet(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Each card control stores its adapter position as the view tag, and the (int) cast
        // unboxes it.
        if (v.getId() == R.id.action_overflow) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.inflate(R.menu.favorite_recipe_card_menu);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenuPosition = (int) v.getTag();

            if (popupMenu.getMenu() != null) {
                MenuItem menuItem = popupMenu.getMenu().findItem(R.id.action_print);
                // Printing depends on the Android print framework, added in KitKat (API 19), so
                // the print item is hidden on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    menuItem.setVisible(false);
                }
            }

            popupMenu.show();
        }
        if (v.getId() == R.id.card_view_layout) {
            openRecipe((int) v.getTag());
        }
        if (v.getId() == R.id.action_edit) {
            editRecipe((int) v.getTag());
        }
        if (v.getId() == R.id.action_create_shopping_list) {
            startCreateShoppingListActivity((int) v.getTag());
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;

        if (item.getItemId() == R.id.action_remove_from_favorites) {
            removeRecipeFromFavorites(popupMenuPosition);
            result = true;
        } else if (item.getItemId() == R.id.action_print) {
            printRecipe(popupMenuPosition);
            result = true;
        }

        return result;
    }

    private void removeRecipeFromFavorites(int position) {
        // The recipe is read before removeItem so the position still points at it.
        Recipe selectedRecipe = mRecipeDataSet.getItem(position);
        mRecipeManager.removeRecipeFromFavorites(selectedRecipe);
        mAdapter.removeItem(position);

        // When the last card goes, a forced reload lets onLoadFinished see the empty result and
        // set up the empty view.
        if (mAdapter.getItemCount() == 0) {
            if(getLoader() != null) {
                getLoader().forceLoad();
            }
        }
    }

    private void openRecipe(int position) {
        long id = mRecipeDataSet.getItem(position).getId();

        Intent openRecipe = new Intent(getActivity(), ViewRecipeActivity.class);
        openRecipe.putExtra(EXTRA_RECIPE_ID, id);
        startActivity(openRecipe);
    }

    private void editRecipe(int position) {
        if (getActivity() != null) {
            long recipeId = mRecipeDataSet.getItem(position).getId();
            // The full recipe is read again by id from the manager and passed as a parcelable
            // extra, rather than the list item itself.
            Recipe recipe = mRecipeManager.getRecipe(recipeId);

            Intent editRecipe = new Intent(getActivity(), AddEditRecipeActivity.class);
            editRecipe.putExtra("recipe", recipe);
            startActivityForResult(editRecipe, EDIT_RECIPE_REQUEST);
        }
    }

    private void printRecipe(int position) {
        if (getActivity() != null) {
            long recipeId = mRecipeDataSet.getItem(position).getId();
            Recipe recipe = mRecipeManager.getRecipe(recipeId);

            Intent printRecipe = new Intent(getActivity(), PrintRecipeActivity.class);
            printRecipe.putExtra("com.mibelor.android.PrintRecipeActivity.recipe", recipe);
            startActivity(printRecipe);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Other result codes and requests are ignored, and super is not called here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == EDIT_RECIPE_REQUEST) {
                String message = getString(R.string.recipe_saved);
                Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startCreateShoppingListActivity(int position) {
        long recipeId = mRecipeDataSet.getItem(position).getId();
        // Kept in a field so the chosen recipe is written to the saved state.
        mRecipeForShoppingList = mRecipeManager.getRecipe(recipeId);

        Intent shoppingList = new Intent(getActivity(), ShoppingListFromRecipeActivity.class);
        shoppingList.putExtra("recipe", mRecipeForShoppingList);
        startActivity(shoppingList);
    }

    @Override
    public boolean onSortActionClick(SortActionInfo actionInfo) {
        ExtendedActivity activity = getExtendedActivity();
        if (activity != null) {
            // Clicking the sort already in use does nothing; a new id is stored, shown as checked
            // on the action bar and used by a forced reload. The method returns true in both
            // cases.
            if (mCheckedSortActionId != actionInfo.getId()) {
                mCheckedSortActionId = actionInfo.getId();
                ((ExtendedActionBarHandler) activity.getActionBarHandler()).
                    setCheckedSortActionId(mCheckedSortActionId);
                if(getLoader() != null) {
                    getLoader().forceLoad();
                }
            }
        }
        return true;
    }

}
