/*
 * Lists the user's recipe categories and lets the user add, rename, delete and drag them into a
 * new order. The loaded categories are kept as one ArrayListItemSet at index 0 of
 * mCategoriesDataSet, and every list position is an index into that set. Dragging renumbers each
 * category's order field in memory, and onPause saves all categories. Deleting is a chain: the
 * row's delete button opens a confirmation dialog, a confirmed result calls the list's removeItem,
 * and the list's remove callback deletes the category from the database and from the set. Dialog
 * results come back through onDialogResult and are routed by dialog id.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.loader.content.Loader;

import com.mibelor.android.R;
import com.mibelor.android.adapters.RecipeCategoriesAdapter;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.dslv.DragSortController;
import com.vm.common.view.dslv.DragSortListView;

import java.util.ArrayList;

public class RecipeCategoriesFragment extends ExtendedFragment implements AdapterView.OnItemClickListener, DragSortListView.DropListener, ExtendedDialogFragment.OnDialogResultListener, DragSortListView.RemoveListener {
	
	/**
	 * Bundle key for mDeletingPosition, so a delete dialog still showing after recreation removes
	 * the right row.
	 */
	public static final String DELETING_ITEM = "deletingItem";
	
    private static final String ADD_EDIT_CATEGORY_FRAGMENT = "addEditCategoryFragment";
    /**
     * Dialog ids that onDialogResult uses to tell the add/edit dialog from the delete
     * confirmation; the tags are used to find those dialogs again after recreation.
     */
    private static final int ID_ADD_EDIT_CATEGORY_FRAGMENT = 1;
    private static final String DELETE_CATEGORY_FRAGMENT = "confirmDeleteCategoryFragment";
    private static final int ID_DELETE_CATEGORY_FRAGMENT = 2;
	
	private DragSortListView mCategoriesList;
	private DragSortController mController;
	
	private RecipeCategoriesAdapter mAdapter;
	
	private ArrayList<ExtendedListItemSet<RecipeCategory>> mCategoriesDataSet = new ArrayList<ExtendedListItemSet<RecipeCategory>>();
	
    private RecipeManager mRecipeManager;
    
    private AnalyticsHelper mAnalyticsHelper;
    
    /**
     * The position the user asked to delete, held until the confirmation dialog returns.
     */
    private int mDeletingPosition;
    
	public RecipeCategoriesFragment() {}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mRecipeManager = new RecipeManager(getActivity());
		mAnalyticsHelper = new AnalyticsHelper(getActivity());
		
		// Paired with closeDatabase in onDestroy.
		RecipeBookDatabaseManager.getInstance().openDatabase();
		
		if (savedInstanceState != null) {
			mDeletingPosition = savedInstanceState.getInt(DELETING_ITEM);
		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Dialogs the fragment manager restores after recreation still point at the old listener,
		// so this instance registers itself again to receive their results.
		AddEditRecipeCategoryDialog addRecDlg = (AddEditRecipeCategoryDialog) this.getFragmentManager().findFragmentByTag(
		        RecipeCategoriesFragment.ADD_EDIT_CATEGORY_FRAGMENT);
		
		if (addRecDlg != null) {
			addRecDlg.setOnDialogResultListener(this);
		}
		
	    ExtendedDialogFragment delCat = (ExtendedDialogFragment) getFragmentManager().findFragmentByTag(
	            RecipeCategoriesFragment.DELETE_CATEGORY_FRAGMENT);
	        
		if (delCat != null) {
			delCat.setOnDialogResultListener(this);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Saves every category, which persists any order change from dragging. Nothing is saved
		// before the first load has produced a set.
		if (mCategoriesDataSet != null && mCategoriesDataSet.size() > 0 && mCategoriesDataSet.get(0) != null) {
			ArrayListItemSet<RecipeCategory> csie = (ArrayListItemSet<RecipeCategory>) mCategoriesDataSet.get(0);
			for (int i = 0; i < csie.getItemCount(); i++) {
				mRecipeManager.saveRecipeCategory(csie.getItem(i));
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		
	}
	

	@Override
	public void onReleaseResources(Object loadedObject) {
		
	}
	
	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getFloatingActionButton().setVisibility(View.VISIBLE);
		getFloatingActionButton().setImageResource(R.drawable.ic_add_white_24dp);
		
		View view = inflater.inflate(R.layout.categories_list_layout, container, false);
	
		initRecipeCategoriesList(view);
	
		return view;
	}
	
	public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.sort_grip);
        // Gesture removal is off. In this fragment, rows are removed through removeItem after the
        // delete dialog confirms.
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        // A drag starts as soon as the grip handle is touched.
        controller.setDragInitMode(DragSortController.ON_DOWN);
        controller.setBackgroundColor(getResources().getColor(R.color.drag_background));
        return controller;
    }
	
	private void initRecipeCategoriesList(View view) {
		mCategoriesList = (DragSortListView) view
				.findViewById(R.id.categories_list);
		
		mCategoriesList.setEmptyView(view.findViewById(R.id.empty_list_item));
		mAdapter = new RecipeCategoriesAdapter(mCategoriesDataSet, getActivity(), this);
		mCategoriesList.setAdapter(mAdapter);
		mAdapter.setShowSections(false);
		mCategoriesList.setOnItemClickListener(this);
		
		mController = buildController(mCategoriesList);
        mCategoriesList.setFloatViewManager(mController);
        mCategoriesList.setOnTouchListener(mController);
		mCategoriesList.setDragEnabled(true);
		mCategoriesList.setDropListener(this);
		mCategoriesList.setRemoveListener(this);
		
		// Links the floating button to the list's scrolling; pressing it opens the new-category
		// dialog.
		getFloatingActionButton().attachToListView(mCategoriesList);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putInt(DELETING_ITEM, mDeletingPosition);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The list has no header, so the position indexes the single set directly.
		startEditCategoryDialog(mCategoriesDataSet.get(0).getItem(position));
		
	}

	@Override
	public Object loadInBackground() {
		return mRecipeManager.getRecipeCategories();
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		
		super.onLoadFinished(loader, data);
		LogHelper.infoLog("LoaderCustom", "on load finished list fragment: " + this.toString());
		
		// The loader returns a plain list of categories, shown as one section with section headers
		// turned off.
		@SuppressWarnings("unchecked")
		ArrayList<RecipeCategory> dataList = (ArrayList<RecipeCategory>)data;
		
		mCategoriesDataSet = new ArrayList<ExtendedListItemSet<RecipeCategory>>();
		ArrayListItemSet<RecipeCategory> aliCat = new ArrayListItemSet<RecipeCategory>(dataList);
		mCategoriesDataSet.add(aliCat);
		
		mAdapter.setSections(mCategoriesDataSet);
		

	}
	
	@Override
	public void onLoaderReset(Loader<Object> loader) {
		mCategoriesDataSet = new ArrayList<ExtendedListItemSet<RecipeCategory>>();
		mAdapter.setSections(mCategoriesDataSet);
	}

	@Override
	public void onFloatingButtonPressed() {
		
		startNewCategoryDialog();
	}
	
	@Override
	public void drop(int from, int to) {
		// Dropping a row in its own place changes nothing.
		if (from != to) {
			mAdapter.move(from, to);
			
			// Renumbers after the move so the order fields match the new list positions; they are
			// saved in onPause.
			updateCategoriesOrder();
		}
	}

	private void startNewCategoryDialog() {

		AddEditRecipeCategoryDialog dlgCategory = new AddEditRecipeCategoryDialog();

		dlgCategory.setIsNewCategory(true);
		dlgCategory.setDialogId(ID_ADD_EDIT_CATEGORY_FRAGMENT);
		dlgCategory.setOnDialogResultListener(this);

		dlgCategory.setNegativeButtonText(getString(R.string.cancel));
		dlgCategory.setTitle(getString(R.string.new_recipe_category));
		dlgCategory.setLabel(getString(R.string.name));

		dlgCategory.show(getFragmentManager(), ADD_EDIT_CATEGORY_FRAGMENT);
	}

	private void startEditCategoryDialog(RecipeCategory rc) {

		AddEditRecipeCategoryDialog dlgCategory = new AddEditRecipeCategoryDialog();

		dlgCategory.setIsNewCategory(false);
		dlgCategory.setDialogId(ID_ADD_EDIT_CATEGORY_FRAGMENT);
		dlgCategory.setOnDialogResultListener(this);
		dlgCategory.setRecipeCategory(rc);

		dlgCategory.setNegativeButtonText(getString(R.string.cancel));
		dlgCategory.setTitle(getString(R.string.edit_recipe_category));
		dlgCategory.setLabel(getString(R.string.name));

		dlgCategory.show(getFragmentManager(), ADD_EDIT_CATEGORY_FRAGMENT);
	}
	
	private void askDeleteConfirm(int listItemPosition) {
		
		// Remembered until the dialog returns, because the result carries no position.
		mDeletingPosition = listItemPosition;
		
    	RecipeCategory cat = mCategoriesDataSet.get(0).getItem(listItemPosition);
    	
    	// A category with a null name shows as an empty string in the message.
    	String messageText = String.format(getString(R.string.delete_recipe_category_message),
  	    		CommonUtils.isNull(cat.getName(), ""));

    	ExtendedDialogFragment edf = new ExtendedDialogFragment(ID_DELETE_CATEGORY_FRAGMENT);
    	edf.setMessageText(messageText);
    	edf.setTitle(getString(R.string.alert));
    	
        edf.setPositiveButtonText(getString(R.string.yes));
        edf.setNegativeButtonText(getString(R.string.no));
        
        edf.setOnDialogResultListener(this);
        // Not cancelable, so the dialog always ends with a yes or no result.
        edf.setCancelable(false);
        
        edf.show(getFragmentManager(), DELETE_CATEGORY_FRAGMENT);
    }

	/**
	 * 
	 * Called from ExtendedDialogFragment when the dialog is closed.
	 * 
	 */
	@Override
	public void onDialogResult(ExtendedDialogFragment hostDialog,
			Integer resultCode, Object data) {

		if (hostDialog.getDialogId() == ID_ADD_EDIT_CATEGORY_FRAGMENT) {
			onAddEditDialogResult(hostDialog, resultCode, data);
		}
		
		if (hostDialog.getDialogId() == ID_DELETE_CATEGORY_FRAGMENT) {
			onDeleteDialogResult(resultCode, data);
		}

	}

	private void onAddEditDialogResult(ExtendedDialogFragment hostDialog, Integer resultCode,
			Object data) {

		// A null or non-OK result (cancel) changes nothing.
		if (resultCode != null && resultCode == Activity.RESULT_OK) {

			AddEditRecipeCategoryDialog dlgCategory = (AddEditRecipeCategoryDialog) hostDialog;

			// A new category is appended to the end of the list. Both new and edited categories
			// are then saved.
			if (dlgCategory.isNewCategory()) {
				addCategory(dlgCategory.getRecipeCategory());
				
				mAnalyticsHelper.logAddCategory();
			}

			mRecipeManager.saveRecipeCategory(dlgCategory.getRecipeCategory());

			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void onDeleteDialogResult(Integer resultCode, Object data) {
		if (resultCode != null && resultCode == Activity.RESULT_OK) {
			// Goes through the list's removeItem, which calls back into remove with this position.
			mCategoriesList.removeItem(mDeletingPosition);
	    }
	}
	
    @Override
    public void onClick(View view) {
		super.onClick(view);

        switch (view.getId()) {
	        case R.id.delete_category:
	            // Each row's delete button carries its list position as an Integer tag.
	            askDeleteConfirm(((Integer) view.getTag()).intValue());
	            break;
        }

    }


	@Override
	public void remove(int which) {
		ArrayListItemSet<RecipeCategory> csie = (ArrayListItemSet<RecipeCategory>) mCategoriesDataSet.get(0);
		// Deletes from the database before the item is removed from the set, while the index still
		// points at it.
		mRecipeManager.deleteRecipeCategory(csie.getItem(which));
		csie.remove(which);
		mAdapter.notifyDataSetChanged();
	}
	
	private void updateCategoriesOrder() {
		ArrayListItemSet<RecipeCategory> csie = (ArrayListItemSet<RecipeCategory>) mCategoriesDataSet.get(0);
		for (int i = 0; i < csie.getItemCount(); i++) {
			// Order values are 1-based: with three categories they become 1, 2 and 3.
			csie.getItem(i).setOrder(i+1);
		}
	}
	
	private void addCategory(RecipeCategory rc) {
		ArrayListItemSet<RecipeCategory> csie = (ArrayListItemSet<RecipeCategory>) mCategoriesDataSet.get(0);
		// Appended after the current items: with three categories, the new one gets order 4.
		rc.setOrder(csie.getItemCount() + 1);
		csie.add(rc);
	}


}
