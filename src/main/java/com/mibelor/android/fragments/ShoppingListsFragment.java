/*
 * Lists the user's shopping lists from a database cursor, with filtering by search text, sorting,
 * multi-select deletion, and opening or creating a list. Each search, sort or delete change calls
 * the loader's forceLoad. The query in loadInBackground reads the current filter and sort id, and
 * onLoadFinished wraps the returned cursor as the adapter's only section. Deletion is split across
 * the contextual action mode's callbacks: onDelete collects the checked lists, execDeleteAsync
 * deletes them, and execDeleteAsyncCompleted ends the mode and reloads. Checked positions, sort id
 * and filter are saved in the instance state and read back in onCreate.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.loader.content.Loader;

import com.mibelor.android.AddEditShoppingListActivity;
import com.mibelor.android.R;
import com.mibelor.android.ViewShoppingListActivity;
import com.mibelor.android.adapters.ShoppingListsAdapter;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.observers.ShoppingListObserver;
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

public class ShoppingListsFragment extends ExtendedFragment implements
		ExtendedActionBarHandler.SearchButtonListener, AdapterView.OnItemClickListener,
		ExtendedContextualActionBarMode.DeleteButtonListener, SortActionProvider.OnSortClickListener,
		ExtendedContextualActionBarMode.SelectAllButtonListener,
		CursorItemSet.CursorToItemHandler<ShoppingList> {

	/**
	 * Bundle keys for the state written in onSaveInstanceState and read in onCreate.
	 */
	private static final String STRING_FILTER = "string_filter";
	public static final String CHECKED_ITEMS = "checkedItems";
	private static final String CHECKED_SORT_ACTION = "checkedSortAction";

	private ShoppingListsAdapter mAdapter;
	private ExtendedListView mList;
	private View mEmptyView;
	private ArrayList<ExtendedListItemSet<ShoppingList>> mShoppingListDataSet = new ArrayList<>();
	private String mShoppingListFilter;
	private ShoppingListManager mShoppingListManager;
	private Cursor mCursor;
	private ExtendedContextualActionBarMode mListContextualActionMode;
	private ArrayList<Integer> mCheckedPosition = new ArrayList<>();
	/**
	 * Sort choice passed to the shopping list query; it starts at 1 and changes only through
	 * onSortActionClick or restored state.
	 */
	private int mCheckedSortActionId = 1;
	/**
	 * Filled by onDelete and consumed by execDeleteAsync, so it carries the selection between the
	 * two delete callbacks.
	 */
	ArrayList<ShoppingList> shoppingListsToDelete = new ArrayList<>();

	private ShoppingListObserver mShoppingListObserver;

	public ShoppingListsFragment() {

	}

	public void finishContextualActionMode() {
		if (mListContextualActionMode != null) {
			mListContextualActionMode.finish();
		}
	}

	public int getCheckedSortActionId() {
		return mCheckedSortActionId;
	}

	/**
	 * Copies the list's checked positions into mCheckedPosition so they can be saved or restored
	 * later. The SparseBooleanArray can hold entries whose value is false, so only true entries
	 * are kept: keys {0:true, 3:false, 5:true} give [0, 5].
	 */
	public void saveCheckedItemsStatus() {
		if (mList != null) {
			mCheckedPosition.clear();
			SparseBooleanArray checkedItems = mList.getCheckedItemPositions();
			int size = checkedItems.size();
			for (int i = 0; i < size; i++) {
				int position = checkedItems.keyAt(i);
				if (checkedItems.get(position)) {
					mCheckedPosition.add(position);
				}
			}
		}
	}

	/**
	 * Re-checks the saved positions, skipping any past the current item count. If the list shrank
	 * from 6 to 4 rows, a saved position 5 is ignored instead of being passed to setItemChecked.
	 */
	public void restoreCheckedItemsStatus() {
		if (mList != null) {
			int size = mList.getCount();
			for (Integer pos : mCheckedPosition) {
				if (pos < size) {
					mList.setItemChecked(pos, true);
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

		if (mShoppingListObserver == null) {
			mShoppingListObserver = new ShoppingListObserver(this);
		}

		mShoppingListManager = new ShoppingListManager(getActivity());

		// Opened here and closed in onDestroy, so the database stays open for the whole fragment
		// lifetime.
		RecipeBookDatabaseManager.getInstance().openDatabase();
		if (savedInstanceState != null) {
			mCheckedPosition = savedInstanceState.getIntegerArrayList(CHECKED_ITEMS);
			mCheckedSortActionId = savedInstanceState.getInt(CHECKED_SORT_ACTION);
			mShoppingListFilter = savedInstanceState.getString(STRING_FILTER);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mShoppingListObserver != null) {
			// Unregisters the observer from the application context and then clears the field, so
			// a second pass through onDestroy does not unregister it again.
			getActivity().getApplicationContext().unregisterReceiver(mShoppingListObserver);
			mShoppingListObserver = null;
		}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		getFloatingActionButton().setVisibility(View.VISIBLE);
		getFloatingActionButton().setImageResource(R.drawable.ic_create_white_24dp);
		View view = inflater
				.inflate(R.layout.shopping_lists_layout, container, false);
		initList(view);
		return view;
	}

	@Override
	public void onFloatingButtonPressed() {
		Intent intent = new Intent(getActivity(), AddEditShoppingListActivity.class);
		startActivityForResult(intent, 0);
	}

	private void initList(View view) {
		mList = (ExtendedListView) view.findViewById(R.id.list);
		mEmptyView = view.findViewById(R.id.empty_list_item);
		mList.setEmptyView(mEmptyView);

		mAdapter = new ShoppingListsAdapter(mShoppingListDataSet, getActivity());
		mList.setAdapter(mAdapter);
		// With sections hidden, adapter positions line up with cursor rows, which onItemClick
		// relies on when it moves the cursor to the clicked position.
		mAdapter.setShowSections(false);
		mAdapter.setSearchableTextView(R.id.shopping_list_name);
		mList.setOnItemClickListener(this);
		// Multiple-modal choice lets a long press start mListContextualActionMode, which drives
		// the delete and select-all callbacks below.
		mList.setChoiceMode(ExtendedListView.CHOICE_MODE_MULTIPLE_MODAL);
		mListContextualActionMode = new ExtendedContextualActionBarMode(
				(ExtendedActivity) getActivity(), getActivity()
						.getSupportFragmentManager());

		mListContextualActionMode.setDeleteButtonListener(this);
		mListContextualActionMode.setSelectAllButtonListener(this);

		// Deletion asks for confirmation first; the texts below fill that dialog and the progress
		// dialog shown while deleting.
		mListContextualActionMode.setAskDeleteConfirm(true);
		mListContextualActionMode.setDeleteDialogPositiveButtonText(getString(R.string.yes));
		mListContextualActionMode.setDeleteDialogNegativeButtonText(getString(R.string.cancel));
		mListContextualActionMode.setDeleteDialogTitle(getString(R.string.alert));
		mListContextualActionMode.setDeleteDialogMessageText(getString(R.string.delete_shopping_lists_message));

		mListContextualActionMode.setDeleteProgressTitle(getString(R.string.delete_progress_title));
		mListContextualActionMode.setDeleteProgressMessage(getString(R.string.deleting_progress_message));
		mList.setMultiChoiceActionMode(mListContextualActionMode);

		((ExtendedActionBarHandler) getExtendedActivity().getActionBarHandler())
				.setSearchableListView(mList);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The checked positions saved here are the ones last copied by saveCheckedItemsStatus, not
		// a fresh read of the list.
		outState.putIntegerArrayList(CHECKED_ITEMS, mCheckedPosition);
		outState.putInt(CHECKED_SORT_ACTION, mCheckedSortActionId);
		outState.putString(STRING_FILTER, mShoppingListFilter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			String savedMessage = getString(R.string.shopping_list_saved);
			Toast.makeText(getActivity().getApplicationContext(), savedMessage,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onCloseSearchView(SearchView searchView) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Only a changed query triggers a reload. The stored filter is trimmed before the loader's
		// query reads it.
		if (CommonUtils.textIsEqual(mShoppingListFilter, query) == false) {
			mShoppingListFilter = query;
			if (mShoppingListFilter != null) {
				mShoppingListFilter = mShoppingListFilter.trim();
			}
			if (getLoader() != null) {
				getLoader().forceLoad();
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogHelper.infoLog("LoaderCustom", "Item clicked: " + id);
		// Moves the shared cursor to the clicked row to read its id, so this needs a loaded cursor
		// whose rows match list positions.
		mCursor.moveToPosition(position);
		long idShoppingList = mShoppingListManager.cursorToShoppingListId(mCursor);
		Intent intent = new Intent(getActivity(), ViewShoppingListActivity.class);
		intent.putExtra("id_shopping_list", idShoppingList);
		startActivity(intent);
	}

	@Override
	public Object loadInBackground() {
		// Runs the query with the current filter and sort id. The returned cursor later reaches
		// onLoadFinished and, when released, onReleaseResources.
		Object data = mShoppingListManager.getShoppingListsCursor(mShoppingListFilter,
				mCheckedSortActionId);
		return data;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object objData) {
		super.onLoadFinished(loader, objData);

		LogHelper.infoLog("LoaderCustom", "on load finished list fragment: " + toString());

		Cursor data = (Cursor) objData;
		mCursor = data;
		// A new list with a single CursorItemSet replaces the old data set; rows are turned into
		// ShoppingList objects through cursorToItem.
		mShoppingListDataSet = new ArrayList<>();
		CursorItemSet<ShoppingList> sectionRecipes = new CursorItemSet<>(data, this);
		mShoppingListDataSet.add(sectionRecipes);
		mAdapter.setSections(mShoppingListDataSet);

		// A null cursor or zero rows fills the empty view's images; the list shows that view
		// itself through setEmptyView.
		if (mCursor == null || mCursor.getCount() <= 0) {
			setupEmptyView();
		}
	}

	private void setupEmptyView() {
		if (mEmptyView != null) {
			ImageView iv = (ImageView) mEmptyView.findViewById(R.id.background_image);
			iv.setImageResource(R.drawable.chalkboard);

			iv = (ImageView) mEmptyView.findViewById(R.id.add_logo);
			iv.setImageResource(R.drawable.add_list_img);
			iv = (ImageView) mEmptyView.findViewById(R.id.add_txt);
			iv.setImageResource(R.drawable.add_list);


		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		// Resetting hands the adapter an empty data set so it drops the rows of the cursor being
		// reset.
		mShoppingListDataSet = new ArrayList<>();
		mAdapter.setSections(mShoppingListDataSet);
	}

	@Override
	public void onReleaseResources(Object data) {
		// Closes the cursor the loader is releasing; a null result is skipped.
		Cursor cursor = (Cursor) data;
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onDelete(ActionMode mode) {
		Object[] items = this.mList.getCheckedItems().toArray();
		// Only the lists checked now are deleted, not those of an earlier delete.
		shoppingListsToDelete.clear();
		for (Object item : items) {
			ShoppingList list = (ShoppingList) item;
			shoppingListsToDelete.add(list);
		}
	}

	@Override
	public int execDeleteAsync(AsyncTaskWithDialog parent, ActionMode mode) {
		// Deletes the lists gathered by onDelete, so onDelete must run first. The returned 0 is
		// not used by execDeleteAsyncCompleted.
		mShoppingListManager.deleteShoppingLists(this.shoppingListsToDelete);
		return 0;
	}

	@Override
	public boolean execDeleteAsyncCompleted(AsyncTaskWithDialog parent, ActionMode mode,
            int result) {
		// Ending the action mode and then forcing a reload makes the deleted lists disappear from
		// the list.
		mode.finish();
		if (getLoader() != null) {
			getLoader().forceLoad();
		}
		return true;
	}

	@Override
	public ShoppingList cursorToItem(Cursor cursor) {
		return mShoppingListManager.cursorToShoppingList(cursor);
	}

	@Override
	public void onSelectAll(ActionMode mode) {
		mList.setAllItemChecked();
	}

	@Override
	public boolean onSortActionClick(SortActionInfo item) {
		// Re-picking the current sort does nothing. A new choice is also pushed to the action bar
		// handler so its checked item matches before the reload.
		if (mCheckedSortActionId != item.getId()) {
			mCheckedSortActionId = item.getId();
			((ExtendedActionBarHandler) getExtendedActivity().getActionBarHandler())
					.setCheckedSortActionId(mCheckedSortActionId);
			if (getLoader() != null) {
				getLoader().forceLoad();
			}
		}
		return true;
	}

}
