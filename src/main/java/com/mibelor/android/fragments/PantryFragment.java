/*
 * Shows the pantry's ingredients in one list. With no search text it is grouped by category, with
 * section headers and fast scroll; while the user searches, it is a flat list of matches. A loader
 * runs loadInBackground, which returns either a category-to-cursor map or one cursor, and
 * onLoadFinished wraps the result in CursorItemSet sections for the adapter. Tapping a row toggles
 * that ingredient in the host activity's ingredient list. A header row offers to add the search
 * text as a new ingredient. A multi-select action mode deletes the checked ingredients from the
 * pantry and reloads. The filter state survives recreation through the saved-instance bundle.
 */
package com.mibelor.android.fragments;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.loader.content.Loader;

import com.mibelor.android.PantryActivity;
import com.mibelor.android.R;
import com.mibelor.android.adapters.PantryIngredientListAdapter;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientCategory;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.observers.IngredientObserver;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.actionbar.ExtendedContextualActionBarMode;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.AsyncTaskWithDialog;
import com.vm.common.view.CursorItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PantryFragment extends ExtendedFragment implements ExtendedActionBarHandler.SearchButtonListener, AdapterView.OnItemClickListener, CursorItemSet.CursorToItemHandler<Ingredient>, ExtendedContextualActionBarMode.SelectAllButtonListener, ExtendedContextualActionBarMode.DeleteButtonListener, ExtendedActionBarHandler.NewButtonListener {
	
	public static final String EXTRA_INGREDIENTS = "ingredients";
	public static final String SAVED_INGREDIENTS = "savedIngredients";

	/**
	 * Bundle keys for the three filter fields, written in onSaveInstanceState and read back in
	 * onCreateFragmentView.
	 */
	private static final String STRING_FILTER = "string_filter";
	private static final String IS_FILTERING = "in_filtering";
	
	private static final String INGREDIENT_FILTER_EXISTS = "ingredient_filter_exists";

	private ExtendedListView mIngredientList;
	private PantryIngredientListAdapter mListAdapter;

	private ExtendedContextualActionBarMode mListContextualActionMode;
	
	private LinearLayout mAddIngredientHeader;

	private IngredientObserver mIngredientObserver;

	private RecipeManager mRecipeManager;
	
	/**
	 * The sections handed to the adapter. A new list replaces this one on every load or reset, so
	 * never keep a reference to it.
	 */
	private ArrayList<ExtendedListItemSet<Ingredient>> mIngredientDataSet = new ArrayList<ExtendedListItemSet<Ingredient>>();
	/**
	 * The trimmed search text, or null when there is none; null means the categorized view is
	 * shown.
	 */
	private String mCurFilter;
	private boolean mIsFiltering = false;
	/**
	 * Set in loadInBackground and read by updateListView. When true, the add prompt in the header
	 * is hidden because an ingredient with this exact name already exists.
	 */
	private boolean mIngredientFilterExists = false;

	/**
	 * The cast requires this fragment to be hosted by PantryActivity.
	 */
	public IngredientsList getIngredients() {
		return ((PantryActivity)getExtendedActivity()).getIngredients();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses an existing observer so a second onCreate on the same instance does not create a
		// second one.
		if (mIngredientObserver == null) {
			mIngredientObserver = new IngredientObserver(this);
		}
		mRecipeManager = new RecipeManager(getActivity());
		
		// Paired with closeDatabase in onDestroy.
		RecipeBookDatabaseManager.getInstance().openDatabase();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(STRING_FILTER, mCurFilter);
		outState.putBoolean(IS_FILTERING, mIsFiltering);
		outState.putBoolean(INGREDIENT_FILTER_EXISTS, mIngredientFilterExists);
	}
	
	@Override
	public ActionBarHandler onCreateActionBarHandler(Bundle savedInstanceState) {
		// Search text is capitalized by sentence, there is no cancel button, and the confirm
		// button reads "done" and runs synchronously.
		ExtendedActionBarHandler ab = new ExtendedActionBarHandler(
				getExtendedActivity(), getExtendedActivity()
						.getSupportActionBar(), true, false, true);
		
		ab.setSearchButtonListener(this);
		ab.setSearchViewInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		ab.setNewButtonListener(this);
		ab.showCancelButton(false);
		
		ab.setConfirmButtonText(getString(R.string.done));
		ab.setShowConfirmView(true);
		ab.setConfirmAsync(false);
		
		ab.setSearchableListView(mIngredientList);
		
		return ab;
	}
	
	public void finishContextualActionMode() {
		if (mListContextualActionMode != null) {
			mListContextualActionMode.finish();
		}
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mIngredientObserver != null) {
			// Unregisters from the application context, not from the fragment's activity.
			getActivity().getApplicationContext().unregisterReceiver(
					mIngredientObserver);
			mIngredientObserver = null;
		}
		
		RecipeBookDatabaseManager.getInstance().closeDatabase();

	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Restores the filter before updateListView runs, so the header and sections match the
		// filter state the fragment had before it was recreated.
		if (savedInstanceState != null) {
			mCurFilter = savedInstanceState.getString(STRING_FILTER);
			mIsFiltering = savedInstanceState.getBoolean(IS_FILTERING);
			mIngredientFilterExists = savedInstanceState.getBoolean(INGREDIENT_FILTER_EXISTS);
		}

		View view = inflater.inflate(R.layout.pantry_page, container, false);

		// Also builds the contextual action mode; it must run before updateListView, which uses
		// the list and the header.
		setHasOptionsMenu(true);
		
		initIngredientList(view, inflater);

		updateListView();

		return view;
	}
	
	private void initIngredientList(View view, LayoutInflater inflater) {
		mIngredientList = (ExtendedListView) view
				.findViewById(R.id.pantry_ingredients_list);
		
		if (mListAdapter == null) {
			mListAdapter = new PantryIngredientListAdapter(mIngredientDataSet, getActivity(), this);
		}
		
		mListAdapter.setSearchableTextView(R.id.pantry_ingredient_name);
		
		// The header must be added before setAdapter. Because of that, positions the list reports
		// include the header row.
		mAddIngredientHeader = (LinearLayout) inflater.inflate(R.layout.pantry_add_ingredient_header, mIngredientList, false);
		mAddIngredientHeader.setOnClickListener(this);
		
		mIngredientList.addHeaderView(mAddIngredientHeader);
		
		mIngredientList.setAdapter(mListAdapter);
		mIngredientList.setOnItemClickListener(this);

		// In modal multiple-choice mode, a long press starts mListContextualActionMode, and this
		// fragment handles its select-all and delete buttons.
		mIngredientList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

		mListContextualActionMode = new ExtendedContextualActionBarMode(
				(ExtendedActivity) getActivity(), getActivity()
						.getSupportFragmentManager());
		mListContextualActionMode.setDeleteButtonListener(this);
		mListContextualActionMode.setSelectAllButtonListener(this);
		// Deleting asks for confirmation first and then shows a progress dialog while
		// execDeleteAsync runs.
		mListContextualActionMode.setAskDeleteConfirm(true);
		mListContextualActionMode.setDeleteDialogPositiveButtonText(getString(R.string.yes));
		mListContextualActionMode.setDeleteDialogNegativeButtonText(getString(R.string.cancel));
		mListContextualActionMode.setDeleteDialogTitle(getString(R.string.alert));
		mListContextualActionMode.setDeleteDialogMessageText(getString(R.string.delete_ingredients_message));
		
		mListContextualActionMode.setDeleteProgressTitle(getString(R.string.delete_progress_title));
		mListContextualActionMode.setDeleteProgressMessage(getString(R.string.deleting_progress_message));
		mIngredientList.setMultiChoiceActionMode(mListContextualActionMode);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty or blank query is stored as null, which turns filtering off and brings back
		// the categorized view.
		String newFilter = newText != null && !TextUtils.isEmpty(newText.trim()) ? newText : null;
		
		// A missing previous filter is compared as "", so an empty query right after clearing does
		// not reload.
		if (mCurFilter == null) {
			mCurFilter = "";
		}
		
		// Compares the raw new text with the stored, trimmed filter. For example, with the stored
		// filter "egg", typing "egg " counts as a new query and forces a reload, while typing
		// "egg" does not.
		boolean hasNewQuery = !newText.equals(mCurFilter);
		
		mCurFilter = newFilter != null ? newFilter.trim() : null;
		
		if (mCurFilter != null) {
			mIsFiltering = true;
		} else {
			mIsFiltering = false;
		}
		
		if (hasNewQuery) {
			// Reloads through loadInBackground, which reads mCurFilter and mIsFiltering as they
			// are set just above.
			getLoader().forceLoad();
		}
		
		return true;
	}
	
	private void updateListView() {
		// While filtering, the list is flat, with no sections and no fast scroll.
		if (mIsFiltering) {
			mIngredientList.setFastScrollEnabled(false);
			mIngredientList.setFastScrollAlwaysVisible(false);
			mListAdapter.setShowSections(false);
			
			// The header echoes the search text in quotes: the filter egg shows as "egg".
			String title = "\"" + mCurFilter + "\"";
			((TextView)mAddIngredientHeader.findViewById(R.id.pantry_ingredient_name)).setText(title);
			
			// Offers to add the text only when loadInBackground found no ingredient with that
			// name.
			if (!mIngredientFilterExists) {
				((TextView)mAddIngredientHeader.findViewById(R.id.pantry_ingredient_name)).setVisibility(View.VISIBLE);
				((TextView)mAddIngredientHeader.findViewById(R.id.pantry_add_ingredient_tv)).setVisibility(View.VISIBLE);
			} else {
				((TextView)mAddIngredientHeader.findViewById(R.id.pantry_ingredient_name)).setVisibility(View.GONE);
				((TextView)mAddIngredientHeader.findViewById(R.id.pantry_add_ingredient_tv)).setVisibility(View.GONE);
			}
			
		} else {
			mIngredientList.setFastScrollEnabled(true);
			mListAdapter.setShowSections(true);
			// Always-visible fast scroll is only turned on for API level 11 and up.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) { //3.0
				mIngredientList.setFastScrollAlwaysVisible(true);
			}
			
			((TextView)mAddIngredientHeader.findViewById(R.id.pantry_ingredient_name)).setVisibility(View.GONE);
			((TextView)mAddIngredientHeader.findViewById(R.id.pantry_add_ingredient_tv)).setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCloseSearchView(SearchView searchView) {
		// Clearing a non-empty query with submit set runs onQueryTextChange, which drops the
		// filter and reloads the categorized list.
		boolean curFiltering = !TextUtils.isEmpty(searchView.getQuery());
	
		if (curFiltering) {
			searchView.setQuery(null, true);
		}
	
		return true; // return false if you want the SearchView to close
	}

	@Override
	public Object loadInBackground() {
	
		// Checks for an exact-name match before choosing the query, so updateListView in
		// onLoadFinished can decide whether to show the add prompt.
		if (mCurFilter != null) {
			mIngredientFilterExists = mRecipeManager.ingredientExists(mCurFilter);
		} else {
			mIngredientFilterExists = false;
		}
		
		if (mIsFiltering) {
			return mRecipeManager.getIngredientsCursor(mCurFilter);
		} else {
			return mRecipeManager.getIngredientsByCategory();
		}
	
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
	
		// Runs before the new sections are set, so the header and section mode match mIsFiltering
		// for this load.
		updateListView();
		
		super.onLoadFinished(loader, data);
		
		mIngredientDataSet = new ArrayList<ExtendedListItemSet<Ingredient>>();
		
		if (data instanceof LinkedHashMap<?, ?>) {
			
			// A category map is the unfiltered result: one section per category, in the map's
			// insertion order.
			@SuppressWarnings("unchecked")
			LinkedHashMap<IngredientCategory, Cursor> dataMap = (LinkedHashMap<IngredientCategory, Cursor>)data;
		
			for (IngredientCategory category : dataMap.keySet()) {
				CursorItemSet<Ingredient> csie = new CursorItemSet<Ingredient>(dataMap.get(category), this);
				csie.HeaderObject = category;
				mIngredientDataSet.add(csie);
			}
		
		} else if (data instanceof Cursor) {
			
			// A single cursor is the filtered result. It gets one section whose header category
			// has an empty name, since sections are not shown while filtering.
			CursorItemSet<Ingredient> csie = new CursorItemSet<Ingredient>((Cursor)data, this);
			IngredientCategory category = new IngredientCategory();
			category.setName("");
			csie.HeaderObject = category;
			mIngredientDataSet.add(csie);
		
		}
		
		mListAdapter.setSections(mIngredientDataSet);
	
	}
	
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		// Drops every section so the adapter holds none of the data from the reset loader.
		mIngredientDataSet = new ArrayList<ExtendedListItemSet<Ingredient>>();
		mListAdapter.setSections(mIngredientDataSet);
	}

	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.pantry_add_ingredient_header) {
			AddIngredentDialogFragment ingDlg = new AddIngredentDialogFragment();
			// Pre-fills the add dialog with the current search text, which is the name the header
			// shows in quotes.
			ingDlg.setIngredient(mCurFilter);
			ingDlg.show(getFragmentManager(), "Add ingredient");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the list's own adapter, because the position counts the header
		// row. Rows that are not Ingredient objects, such as the header, are ignored.
		Object it = mIngredientList.getAdapter().getItem(position);
		if (it instanceof Ingredient) {
			PantryActivity pa = (PantryActivity)getExtendedActivity();
			Ingredient ing = (Ingredient)it;
			// Adds the ingredient to the activity's current group if it is missing, otherwise
			// removes it by name.
			if (!pa.getIngredients().containsIngredient(ing)) {
				getIngredients().addIngredient(ing, pa.getGroupNumber());
			} else {
				if (pa.getIngredients().containsIngredient(ing)) {
					getIngredients().removeIngredient(ing.getName(), true);
				}
			}
			// Refreshes the activity's basket, then redraws this list so each row's state matches
			// the ingredient list.
			pa.updateBasketIngredientList();
			
			mListAdapter.notifyDataSetChanged();
			
		}
		
	}

	public PantryIngredientListAdapter getListAdapter() {
		   return mListAdapter;
	}

	@Override
	public Ingredient cursorToItem(Cursor cursor) {
		return mRecipeManager.cursorToIngredient(cursor);
	}

	@Override
	public int execDeleteAsync(AsyncTaskWithDialog asyncTask, ActionMode mode) {
		ArrayList<Ingredient> selectedIngredients = new ArrayList<Ingredient>();
		// The checked-position array can keep entries whose value is false after a row is
		// unchecked, so each entry's value is tested before its item is used.
		SparseBooleanArray selectedRowsMap = mIngredientList.getCheckedItemPositions();
		
		for (int i = 0; i < selectedRowsMap.size(); i++) {
			int key = selectedRowsMap.keyAt(i);
			
			if (selectedRowsMap.get(key)) {
				Object item = mIngredientList.getAdapter().getItem(key);
				if (item instanceof Ingredient) {
					selectedIngredients.add((Ingredient)item);
				}
			}
		}
		
		mRecipeManager.removeIngredientsFromPantry(selectedIngredients);
		
		// Passed on as the success argument to execDeleteAsyncCompleted, which does not read it.
		return 0;
	}

	@Override
	public boolean execDeleteAsyncCompleted(AsyncTaskWithDialog asyncTask, ActionMode mode, int success) {
		// Ends the action mode, then reloads so the deleted ingredients leave the list.
		mode.finish();
			
		getLoader().forceLoad();			
			
		return true;
	}

	@Override
	public void onDelete(ActionMode mode) {

	}

	@Override
	public void onSelectAll(ActionMode mode) {
		mIngredientList.setAllItemChecked();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	@Override
	public void onPressNewButton() {
		// Unlike a header click, this opens the add dialog with no name filled in.
		AddIngredentDialogFragment ingDlg = new AddIngredentDialogFragment();
		
			
		ingDlg.show(getFragmentManager(), "Add ingredient");

	}


	
}
