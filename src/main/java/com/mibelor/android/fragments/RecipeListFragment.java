/*
 * Shows recipes in a list filtered by a chosen category, a trimmed search text and a sort action
 * id, loading them through the fragment's loader. loadInBackground returns a two-element list
 * holding the recipe cursor and a category list with counts. onLoadFinished unpacks it, rebuilds
 * the toolbar category spinner and wraps the cursor as the adapter's single section, and
 * onReleaseResources closes that cursor. Changes to the search text, the spinner selection or the
 * sort order, and each finished delete, call forceLoad. Category, checked positions, sort id,
 * change flag and filter go into the Bundle and are read back in onCreate. Deleting in the
 * contextual mode is split into two steps: onDelete collects the checked recipes and
 * execDeleteAsync deletes them.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.loader.content.Loader;

import com.mibelor.android.AddEditRecipeActivity;
import com.mibelor.android.R;
import com.mibelor.android.ViewRecipeActivity;
import com.mibelor.android.adapters.RecipeListAdapter;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.RecipeCategoryDAO;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.observers.RecipeCategoryObserver;
import com.mibelor.android.observers.RecipeObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.actionbar.ExtendedContextualActionBarMode;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.AsyncTaskWithDialog;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;
import com.vm.common.utils.SortActionInfo;
import com.vm.common.utils.SortActionProvider;
import com.vm.common.view.CursorItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;
import java.util.Iterator;

public class RecipeListFragment extends ExtendedFragment
        implements ExtendedActionBarHandler.SearchButtonListener,
        AdapterView.OnItemClickListener,
        ExtendedContextualActionBarMode.DeleteButtonListener,
        AdapterView.OnItemSelectedListener,
        ExtendedContextualActionBarMode.SelectAllButtonListener, SortActionProvider.OnSortClickListener,
        CursorItemSet.CursorToItemHandler<Recipe> {
    private static final String RECIPES_CATEGORIES = "recipeCategories";

    public static final String CATEGORY = "category";

    private ExtendedListView mRecipeList;
    private RecipeManager mRecipeManager;
    private RecipeListAdapter mAdapter;
    private View mEmptyView;
    private Spinner mCategorySpinner;

    /**
     * Bundle keys written in onSaveInstanceState and read back under the same names in onCreate.
     */
    public static final String CHECKED_ITEMS = "checkedItems";
    private static final String CHECKED_SORT_ACTION = "checkedSortAction";
    private static final String RECIPES_CHANGED = "recipeChanged";
    private static final String STRING_FILTER = "string_filter";

    /**
     * Category passed to getRecipesCursor. A null value is passed through as is, the same null
     * that getCategoriesWithCounter uses for its all-recipes count.
     */
    private RecipeCategory mCategory;

    /**
     * Sections given to the adapter. onLoadFinished and onLoaderReset replace the list with a new
     * one rather than clearing it, then hand it over through setSections.
     */
    private ArrayList<ExtendedListItemSet<Recipe>> mRecipeDataSet = new ArrayList<>();
    /**
     * List positions, not recipe ids, of checked rows. saveCheckedItemsStatus fills it,
     * restoreCheckedItemsStatus reapplies it, and it is kept across recreation.
     */
    private ArrayList<Integer> mCheckedPosition = new ArrayList<>();

    private ExtendedContextualActionBarMode mListContextualActionMode;

    /**
     * Sort id passed to getRecipesCursor for the shown list. It changes only in onSortActionClick
     * or on restore, while the count queries always pass 0.
     */
    private int mCheckedSortActionId = 1;

    public int getCheckedSortActionId() {
        return mCheckedSortActionId;
    }

    /**
     * Set from outside. onResume acts on it once and clears it, and the Bundle keeps it across
     * recreation.
     */
    private boolean mRecipesChanged = false;
    /**
     * Cursor from the latest load. onItemClick reads it to turn a clicked position into a recipe
     * id.
     */
    private Cursor mCursor;

    public void setRecipesChanged(boolean recipesChanged) {
        mRecipesChanged = recipesChanged;
    }

    public RecipeCategory getCategory() {
        return mCategory;
    }

    public void setCategory(RecipeCategory category) {
        mCategory = category;
    }

    private RecipeObserver mRecipeObserver;
    private RecipeCategoryObserver mRecipeCategoryObserver;

    private String mRecipeFilter;

    /**
     * Read once in onCreate. getCategoriesWithCounter, which runs from loadInBackground, builds
     * its labels from these cached strings.
     */
    private String mMyRecipesTitle = "";
    private String mNoCategoryTitle = "";

    public void finishContextualActionMode() {
        if (mListContextualActionMode != null) {
            mListContextualActionMode.finish();
        }

    }

    /**
     * Replaces mCheckedPosition with the currently checked positions. Does nothing while the list
     * view is not yet created.
     */
    public void saveCheckedItemsStatus() {
        if (mRecipeList != null) {
            mCheckedPosition.clear();
            SparseBooleanArray checked = mRecipeList.getCheckedItemPositions();
            // need to save indexes
            for (int n = 0; n < checked.size(); n++) {
                int key = checked.keyAt(n);
                // The array can keep keys mapped to false for rows that were unchecked, so only
                // true entries count. For example {2:true, 5:false, 7:true} stores [2, 7].
                if (checked.get(key)) {
                    mCheckedPosition.add(key);
                }
            }

        }

    }

    /**
     * Rechecks the saved positions, skipping any at or beyond the current row count. With 5 rows,
     * a saved 7 is dropped and a saved 2 is checked again. It never unchecks a row.
     */
    public void restoreCheckedItemsStatus() {
        if (mRecipeList != null) {
            int count = mRecipeList.getCount();
            Iterator<Integer> it = mCheckedPosition.iterator();
            while (it.hasNext()) {
                Integer position = it.next();
                if (position < count) {
                    mRecipeList.setItemChecked(position, true);
                }
            }
        }

    }

    public void clearCheckedPositions() {
        mCheckedPosition.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observers are created only once per instance and are unregistered and nulled in
        // onDestroy.
        if (mRecipeObserver == null) {
            mRecipeObserver = new RecipeObserver(this);
        }

        if (mRecipeCategoryObserver == null) {
            mRecipeCategoryObserver = new RecipeCategoryObserver(this);
        }

        mRecipeManager = new RecipeManager(getActivity());

        // Matched by the closeDatabase call in onDestroy.
        RecipeBookDatabaseManager.getInstance().openDatabase();

        if (savedInstanceState != null) {
            mCategory = (RecipeCategory) savedInstanceState.getSerializable(CATEGORY);
            mCheckedPosition = savedInstanceState.getIntegerArrayList(CHECKED_ITEMS);
            mCheckedSortActionId = savedInstanceState.getInt(CHECKED_SORT_ACTION);
            mRecipesChanged = savedInstanceState.getBoolean(RECIPES_CHANGED);
            mRecipeFilter = savedInstanceState.getString(STRING_FILTER);
        }

        mMyRecipesTitle = getString(R.string.my_recipes);
        mNoCategoryTitle = getString(R.string.no_category);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the loader its content changed if a change was flagged while the fragment was
        // away, then clears the flag so it fires once.
        if (mRecipesChanged) {
            getLoader().onContentChanged();
            mRecipesChanged = false;
        }
    }

    /**
     * Fills the toolbar spinner from the database categories, with a "my recipes" entry that has
     * no id set inserted at position 0. It selects mCategory before the listener is attached.
     */
    public void initCategoryTitleSpinner() {
        getExtendedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        mCategorySpinner = new Spinner(getExtendedActivity().getToolbar().getContext());
        mCategorySpinner.setId(R.id.category_spinner_id);
        RecipeCategoryDAO dao = new RecipeCategoryDAO(getActivity());
        RecipeBookDatabaseManager.getInstance().openDatabase();
        ArrayList<RecipeCategory> categoryList = dao.getAllRecipeCategories();
        RecipeBookDatabaseManager.getInstance().closeDatabase();
        RecipeCategory allRecipesCategory = new RecipeCategory();
        allRecipesCategory.setName(getString(R.string.my_recipes));
        categoryList.add(0, allRecipesCategory);
        ArrayAdapter<RecipeCategory> adapter = new ArrayAdapter<>(getExtendedActivity(), R
                .layout.toolbar_spinner_item, categoryList);
        adapter.setDropDownViewResource(R.layout.toolbar_spinner_dropdown_item);
        mCategorySpinner.setAdapter(adapter);
        CommonUtils.setSpinnerSelectedObject(mCategorySpinner, mCategory);
        getExtendedActivity().getToolbar().addView(mCategorySpinner);
        mCategorySpinner.setOnItemSelectedListener(this);

    }

    /**
     * Returns the database categories with a "no category" entry (NO_CATEGORY_ID) appended and a
     * "my recipes" entry at index 0. Each name gets its recipe count in brackets, so a category
     * "Soups" with 3 recipes becomes "Soups (3)".
     */
    public ArrayList<RecipeCategory> getCategoriesWithCounter() {
        RecipeCategoryDAO dao = new RecipeCategoryDAO(getActivity());
        RecipeBookDatabaseManager.getInstance().openDatabase();
        ArrayList<RecipeCategory> categoryList = dao.getAllRecipeCategories();
        RecipeBookDatabaseManager.getInstance().closeDatabase();

        RecipeCategory noCategory = new RecipeCategory();
        noCategory.setName(mNoCategoryTitle);
        noCategory.setId(RecipeCategoryDAO.NO_CATEGORY_ID);
        categoryList.add(noCategory);
        Cursor recipesCursor;
        int cursorCount;
        // Runs one count query per category, each with an empty filter and sort id 0. Every cursor
        // is closed right after getCount.
        for (RecipeCategory category : categoryList) {
            recipesCursor = mRecipeManager.getRecipesCursor(category, "", 0);
            cursorCount = recipesCursor.getCount();
            recipesCursor.close();
            category.setName(CommonUtils.isNull(category.getName(), "") + " (" + cursorCount + ")");
        }

        // Inserted after the loop so it is not counted per category. Its count comes from a query
        // with a null category.
        RecipeCategory allRecipesCategory = new RecipeCategory();
        allRecipesCategory.setName(mMyRecipesTitle);
        categoryList.add(0, allRecipesCategory);
        recipesCursor = mRecipeManager.getRecipesCursor(null, "", 0);
        cursorCount = recipesCursor.getCount();
        recipesCursor.close();
        allRecipesCategory.setName(CommonUtils.isNull(allRecipesCategory.getName(), "") + " (" + cursorCount +
                ")");

        return categoryList;
    }

    /**
     * Builds a fresh spinner from the counted list. It swaps the spinner in and attaches the
     * listener only when a spinner with category_spinner_id is already in the toolbar. Otherwise
     * the new spinner is left out of the toolbar with no listener.
     */
    public void updateCategoryWithCounterTitleSpinner(ArrayList<RecipeCategory> categoryList) {
        getExtendedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        mCategorySpinner = new Spinner(getExtendedActivity().getToolbar().getContext());
        mCategorySpinner.setId(R.id.category_spinner_id);

        ArrayAdapter<RecipeCategory> adapter = new ArrayAdapter<>(getExtendedActivity(), R
                .layout.toolbar_spinner_item, categoryList);
        adapter.setDropDownViewResource(R.layout.toolbar_spinner_dropdown_item);
        mCategorySpinner.setAdapter(adapter);
        CommonUtils.setSpinnerSelectedObject(mCategorySpinner, mCategory);
        View categorySpinner = getExtendedActivity().getToolbar().findViewById(R.id
                .category_spinner_id);
        if (categorySpinner != null) {
            getExtendedActivity().getToolbar().removeView(categorySpinner);
            getExtendedActivity().getToolbar().addView(mCategorySpinner);
            mCategorySpinner.setOnItemSelectedListener(this);

        }
    }

    /**
     * Both this and showCategoryTitleSpinner use mCategorySpinner, so initCategoryTitleSpinner
     * must have run first. The spinner and the action bar title are always switched in opposite
     * directions.
     */
    public void hideCategoryTitleSpinner() {
        mCategorySpinner.setVisibility(View.GONE);
        getExtendedActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    public void showCategoryTitleSpinner() {
        mCategorySpinner.setVisibility(View.VISIBLE);
        getExtendedActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Restores the title and removes the spinner found by id. If none is found, only the title
     * changes.
     */
    public void destroyCategoryTitleSpinner() {
        getExtendedActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        View categorySpinner = getExtendedActivity().getToolbar().findViewById(R.id
                .category_spinner_id);
        if (categorySpinner != null) {
            getExtendedActivity().getToolbar().removeView(categorySpinner);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the application context and nulls each observer, so a second pass skips
        // them.
        if (mRecipeObserver != null) {
            getActivity().getApplicationContext().unregisterReceiver(mRecipeObserver);
            mRecipeObserver = null;
        }
        if (mRecipeCategoryObserver != null) {
            getActivity().getApplicationContext().unregisterReceiver(mRecipeCategoryObserver);
            mRecipeCategoryObserver = null;
        }
        // Closes the database opened in onCreate, then drops the adapter's first-display buffer
        // and the toolbar spinner.
        RecipeBookDatabaseManager.getInstance().closeDatabase();
        if (mAdapter != null) {
            mAdapter.clearFirstDisplayBuffer();
        }
        destroyCategoryTitleSpinner();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getFloatingActionButton().setVisibility(View.VISIBLE);
        getFloatingActionButton().setImageResource(R.drawable
                .ic_create_white_24dp);
        View view = inflater.inflate(R.layout.recipe_list_layout, container, false);
        // The list must exist before applyScrollListener uses it. The spinner is built after both.
        initRecipeList(view);
        applyScrollListener();
        initCategoryTitleSpinner();
        return view;
    }

    /**
     * Wires the list, empty view and adapter. It turns on modal multiple choice driven by
     * mListContextualActionMode, which is set to ask for delete confirmation using the texts
     * below, and registers the list for the action bar search.
     */
    private void initRecipeList(View view) {
        mRecipeList = (ExtendedListView)
                view.findViewById(R.id.recipe_list);
        mEmptyView = view.findViewById(R.id.empty_list_item);
        mRecipeList.setEmptyView(mEmptyView);

        mAdapter = new RecipeListAdapter(mRecipeDataSet, getActivity());
        mRecipeList.setAdapter(mAdapter);
        // The single cursor section is shown without section headers, which lets onItemClick use a
        // list position directly as a cursor row.
        mAdapter.setShowSections(false);

        mAdapter.setSearchableTextView(R.id.recipe_name);

        mRecipeList.setOnItemClickListener(this);
        mRecipeList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListContextualActionMode = new ExtendedContextualActionBarMode((ExtendedActivity)
                getActivity(), getActivity().getSupportFragmentManager());
        mListContextualActionMode.setDeleteButtonListener(this);
        mListContextualActionMode.setSelectAllButtonListener(this);
        mListContextualActionMode.setAskDeleteConfirm(true);
        mListContextualActionMode.setDeleteDialogPositiveButtonText(getString(R.string.yes));
        mListContextualActionMode.setDeleteDialogNegativeButtonText(getString(R.string.cancel));
        mListContextualActionMode.setDeleteDialogTitle(getString(R.string.alert));
        mListContextualActionMode.setDeleteDialogMessageText(getString(R.string
                .delete_recipes_message));
        mListContextualActionMode.setDeleteProgressTitle(getString(R.string.delete_progress_title));
        mListContextualActionMode.setDeleteProgressMessage(getString(R.string
                .deleting_progress_message));
        mRecipeList.setMultiChoiceActionMode(mListContextualActionMode);

        ((ExtendedActionBarHandler) getExtendedActivity().getActionBarHandler())
                .setSearchableListView(mRecipeList);
    }

    private void applyScrollListener() {

        // Image loading continues during ordinary scrolling and pauses only during flings.
        mRecipeList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(CATEGORY, mCategory);
        outState.putIntegerArrayList(CHECKED_ITEMS, mCheckedPosition);
        outState.putInt(CHECKED_SORT_ACTION, mCheckedSortActionId);
        outState.putBoolean(RECIPES_CHANGED, mRecipesChanged);
        outState.putString(STRING_FILTER, mRecipeFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Any OK result shows the saved toast whatever the request code. No reload is started
        // here.
        if (resultCode == Activity.RESULT_OK) {
            String savedMessage = getString(R.string.recipe_saved);

            Toast.makeText(getActivity().getApplicationContext(), savedMessage, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Compares the raw new text with the stored, already trimmed filter. Only a difference
        // stores the text (trimmed) and forces a reload.
        if (!CommonUtils.textIsEqual(mRecipeFilter, newText)) {
            mRecipeFilter = newText;
            if (mRecipeFilter != null) {
                mRecipeFilter = mRecipeFilter.trim();
            }
            if (getLoader() != null) {
                getLoader().forceLoad();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Consumes the submit and does nothing more, since the list already follows each text
        // change.
        return true;
    }

    @Override
    public boolean onCloseSearchView(SearchView view) {

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogHelper.infoLog(LOADER_CUSTOM, "Item clicked: " + id);
        // Moves mCursor to the clicked position and reads the recipe id from that row, rather than
        // using the adapter id. This needs a finished load.
        mCursor.moveToPosition(position);
        long idRecipe = mRecipeManager.cursorToRecipeId(mCursor);
        Intent intent = new Intent(getActivity(), ViewRecipeActivity.class);
        // ViewRecipeActivity gets the id under the extra "id_recipe".
        intent.putExtra("id_recipe", idRecipe);
        startActivity(intent);

    }

    @Override
    public Object loadInBackground() {
        // Returns null once the fragment is detached. Otherwise index 0 is the filtered, sorted
        // recipe cursor and index 1 the counted category list, the order that onLoadFinished and
        // onReleaseResources read by index.
        if (getActivity() != null) {
            ArrayList<RecipeCategory> categoryList = getCategoriesWithCounter();
            Cursor recipeList = mRecipeManager.getRecipesCursor(mCategory, mRecipeFilter,
                    mCheckedSortActionId);
            ArrayList<Object> list = new ArrayList<>();

            list.add(recipeList);
            list.add(categoryList);
            return list;
        }
        return null;
    }

    private static final String LOADER_CUSTOM = "LoaderCustom";

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        super.onLoadFinished(loader, data);
        if (data instanceof ArrayList<?>) {
            ArrayList<?> objectList = (ArrayList<?>) data;
            Cursor cursor = (Cursor) objectList.get(0);
            ArrayList<RecipeCategory> categoryList = (ArrayList<RecipeCategory>) objectList.get(1);
            LogHelper.infoLog(LOADER_CUSTOM, "on load finished list fragment: " + toString());
            // The spinner is rebuilt on every load, so its counts follow deletes and changes.
            updateCategoryWithCounterTitleSpinner(categoryList);

            mCursor = cursor;

            mRecipeDataSet = new ArrayList<>();
            // Each row is turned into a Recipe through cursorToItem.
            CursorItemSet<Recipe> cursorItemSet = new CursorItemSet<Recipe>(mCursor, this);
            mRecipeDataSet.add(cursorItemSet);
            mAdapter.setSections(mRecipeDataSet);
            // The empty view's images are set only when the cursor is null or has no rows.
            if (mCursor == null || mCursor.getCount() <= 0) {
                setupEmptyView();
            }

        }

    }

    private void setupEmptyView() {
        if (mEmptyView != null) {
            ((ImageView) mEmptyView.findViewById(R.id.background_image))
                    .setImageResource(R.drawable.chalkboard);
            ((ImageView) mEmptyView.findViewById(R.id.add_logo))
                    .setImageResource(R.drawable.add_recipe_img);
            ((ImageView) mEmptyView.findViewById(R.id.add_txt))
                    .setImageResource(R.drawable.add_recipe);

        }

    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        // Empties the adapter's sections, while mCursor keeps its last reference.
        mRecipeDataSet = new ArrayList<>();

        mAdapter.setSections(mRecipeDataSet);

    }


    @Override
    public void onReleaseResources(Object data) {
        if (data instanceof ArrayList<?>) {
            ArrayList<?> objectList = (ArrayList<?>) data;
            // Only the cursor at index 0 needs releasing. The category list is a plain list.
            Cursor cursor = (Cursor) objectList.get(0);
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Filled in onDelete and passed to deleteRecipes in the async step.
     */
    ArrayList<Recipe> recipesToDelete = new ArrayList<>();

    @Override
    public void onDelete(ActionMode mode) {
        // The checked items are recipe objects, so each one is cast to Recipe.
        Object[] recipesCheckedObject = mRecipeList.getCheckedItems().toArray();
        // Only the recipes checked now are deleted, not those of an earlier delete.
        recipesToDelete.clear();

        for (Object object : recipesCheckedObject) {
            recipesToDelete.add((Recipe) object);

        }
    }

    @Override
    public int execDeleteAsync(AsyncTaskWithDialog asyncTask, ActionMode mode) {
        // Deletes the recipes collected in onDelete. The returned 0 is passed on as the progress
        // value.
        mRecipeManager.deleteRecipes(recipesToDelete);

        return 0;
    }

    @Override
    public boolean execDeleteAsyncCompleted(AsyncTaskWithDialog asyncTask, ActionMode mode,
                                            int progress) {
        // Ends the contextual mode, then forces a reload so the list and spinner counts drop the
        // deleted rows.
        mode.finish();
        if (getLoader() != null) {
            getLoader().forceLoad();
        }
        return true;
    }


    /**
     * Called by the CursorItemSet for the rows it turns into Recipe objects.
     */
    @Override
    public Recipe cursorToItem(Cursor cursor) {

        return mRecipeManager.cursorToRecipe(cursor);
    }

    @Override
    public void onFloatingButtonPressed() {

        // Uses request code 0. onActivityResult then shows the saved toast on RESULT_OK.
        startActivityForResult(new Intent(getActivity(), AddEditRecipeActivity.class), 0);
    }

    /**
     * Starts at -1 so the first selection always counts as new.
     */
    private int lastSelectedPosition = -1;

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A rebuilt spinner that reports the same position again, such as 2 after 2, sets no
        // category and starts no load.
        if (position != lastSelectedPosition) {

            RecipeCategory selectedCategory = (RecipeCategory) mCategorySpinner.getItemAtPosition
                    (position);
            setCategory(selectedCategory);
            // A load is forced only when the loader has started. Otherwise the next load uses the
            // new category.
            if (getLoader() != null && getLoader().isStarted()) {
                getLoader().forceLoad();

            }

        }
        lastSelectedPosition = mCategorySpinner.getSelectedItemPosition();

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onSelectAll(ActionMode mode) {
        mRecipeList.setAllItemChecked();

    }

    /**
     * Reloads only for a different sort id and keeps the action bar's checked sort item in step.
     * It returns true whether or not the id changed.
     */
    @Override
    public boolean onSortActionClick(SortActionInfo actionInfo) {
        if (mCheckedSortActionId != actionInfo.getId()) {
            mCheckedSortActionId = actionInfo.getId();
            ((ExtendedActionBarHandler) getExtendedActivity().getActionBarHandler())
                    .setCheckedSortActionId(mCheckedSortActionId);
            if (getLoader() != null) {
                getLoader().forceLoad();

            }
        }
        return true;
    }


}
