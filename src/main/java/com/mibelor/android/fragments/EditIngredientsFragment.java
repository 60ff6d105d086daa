/*
 * Shows the ingredient groups of a recipe or shopping list in a RecyclerView and turns taps,
 * long-press menus and dialog results into edits of those groups. Subclasses supply the group data
 * through four abstract methods. The adapter is built over the list getIngredientsGroups returns,
 * and each change to the groups is followed by an adapter notification so the rows redraw. Dialogs
 * are shown under fixed tags, so onActivityCreated can find restored ones and make this fragment
 * their result listener again. The long-pressed ingredient is held in a field between
 * onCreateContextMenu and onContextItemSelected, and pantry edits come back through
 * onActivityResult as a new list for one group number.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.PantryActivity;
import com.mibelor.android.R;
import com.mibelor.android.adapters.EditIngredientsAdapter;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsGroup;
import com.mibelor.android.entities.IngredientsList;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.fragments.ExtendedFragment;

import java.util.ArrayList;

abstract public class EditIngredientsFragment<T extends IngredientsGroup> extends ExtendedFragment implements
		ExtendedDialogFragment.OnDialogResultListener{

	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private EditIngredientsAdapter<T> mAdapter;
	/**
	 * Ingredient whose row opened the context menu, kept because the menu item callback carries no
	 * reference to the row; it is null when that row had no tag.
	 */
	private IngredientInGroup mLongClickedIngredient;
	
	/**
	 * Fragment-manager tags; onActivityCreated looks dialogs up by these same strings, so each
	 * show call and its lookup must use the same constant.
	 */
	private static final String EDIT_INGREDIENT_FRAGMENT = "editIngredientFragment";
	private static final String ADD_EDIT_GROUP_FRAGMENT = "addeditIngredientsGroupFragment";
	private static final String MOVE_INGREDIENT_TO_GROUP_FRAGMENT = "moveIngredientToGroupFragment";
	/**
	 * Ids passed to setDialogId; onDialogResult tells dialogs apart by instanceof, not by these
	 * values.
	 */
	private static final int ID_EDIT_INGREDIENT_FRAGMENT = 0;
	private static final int ID_ADD_EDIT_GROUP_FRAGMENT = 1;
	private static final int ID_MOVE_INGREDIENT_TO_GROUP_FRAGMENT = 2;
	
	/**
	 * getIngredientsGroup may return null for an unknown number, which the move branch of
	 * onDialogResult checks but onActivityResult does not.
	 */
	abstract public ArrayList<T> getIngredientsGroups();
	abstract public T getIngredientsGroup(int groupNumber);
	abstract public void addIngredientsGroup(IngredientsGroup group);
	abstract public void removeIngredientsGroup(IngredientsGroup group);
			
	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.edit_ingredients_layout, container, false);
		initRecyclerView(root);
		// The page's floating button adds a new group.
		getFloatingActionButton().setVisibility(View.VISIBLE);
		return root;
	}
	
	private void initRecyclerView(View root) {
		mRecyclerView = (RecyclerView) root.findViewById(R.id.ingredients_list);
		mLayoutManager = new LinearLayoutManager(getExtendedActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mAdapter = new EditIngredientsAdapter<T>(getIngredientsGroups(), this);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Dialogs restored by the fragment manager come back without this fragment as their
		// listener; reattaching it here lets their results still reach onDialogResult.
		EditIngredientFragment editIngredientFragment = (EditIngredientFragment) getFragmentManager().
				findFragmentByTag(EDIT_INGREDIENT_FRAGMENT);
		AddEditIngredientsGroupDialog addEditIngredientsGroupDialog = (AddEditIngredientsGroupDialog) getFragmentManager().
				findFragmentByTag(ADD_EDIT_GROUP_FRAGMENT);
		MoveIngredientToGroupDialog moveIngredientToGroupDialog = (MoveIngredientToGroupDialog) getFragmentManager().
				findFragmentByTag(MOVE_INGREDIENT_TO_GROUP_FRAGMENT);
		if (editIngredientFragment != null) {
			editIngredientFragment.setOnDialogResultListener(this);
		}
		if (addEditIngredientsGroupDialog != null) {
			addEditIngredientsGroupDialog.setOnDialogResultListener(this);
		}
		if (moveIngredientToGroupDialog != null) {
			moveIngredientToGroupDialog.setOnDialogResultListener(this);
		}
	}
	
	public void showEditIngredientDialog(IngredientInGroup ingredient) {
		EditIngredientFragment fragment = new EditIngredientFragment();
		fragment.setDialogId(ID_EDIT_INGREDIENT_FRAGMENT);
		fragment.setIngredient(ingredient);
		// The edit dialog is shown with no negative button, and onDialogResult reacts to it only
		// on BUTTON_POSITIVE.
		fragment.setShowNegativeButton(false);
		fragment.setTitle(getString(R.string.edit));
		fragment.show(getFragmentManager(), EDIT_INGREDIENT_FRAGMENT);
		fragment.setOnDialogResultListener(this);
	}
	
	public void showMoveIngredientToGroupDialog(IngredientInGroup ingredient) {
		MoveIngredientToGroupDialog fragment = new MoveIngredientToGroupDialog();
		fragment.setDialogId(ID_MOVE_INGREDIENT_TO_GROUP_FRAGMENT);
		fragment.setIngredient(ingredient);
		String title = String.format(getString(R.string.move_ingredient_to_group), ingredient.getName());
		fragment.setTitle(title);
		fragment.show(getFragmentManager(), MOVE_INGREDIENT_TO_GROUP_FRAGMENT);
		// Copies the groups into a list of the base type because ArrayList<T> cannot be passed
		// where ArrayList<IngredientsGroup> is expected; the ingredient's current group is
		// included, and onDialogResult ignores a move to it.
		ArrayList<IngredientsGroup> list = new ArrayList<IngredientsGroup>();
		for (IngredientsGroup group : getIngredientsGroups()) {
			list.add(group);
		}
		fragment.setIngredientsGroup(list);
		fragment.setOnDialogResultListener(this);
	}
	
	/**
	 * Matches groups by number rather than by object, so the ingredient is removed from every
	 * group sharing its group number; the adapter is refreshed even when nothing matched.
	 */
	public void removeIngredient(IngredientInGroup ingredient) {
		for (IngredientsGroup ingredientsGroup : getIngredientsGroups()) {
			if (ingredientsGroup.getGroupNumber() == ingredient.getGroupNumber()) {
				ingredientsGroup.removeIngredient(ingredient, true);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDialogResult(ExtendedDialogFragment dialog, Integer resultCode, Object data) {
		// A new group is handed to the subclass and announced with itemAdded; for an existing
		// group nothing is added and the list is only redrawn.
		if (dialog instanceof AddEditIngredientsGroupDialog && resultCode != null && resultCode == DialogInterface.BUTTON_POSITIVE) {
			AddEditIngredientsGroupDialog ingredientsGroupDialog = (AddEditIngredientsGroupDialog)dialog;
			if (ingredientsGroupDialog.isNewGroup()) {
				addIngredientsGroup(ingredientsGroupDialog.getIngredientsGroup());
				mAdapter.itemAdded();
			}
			else {
				mAdapter.notifyDataSetChanged();
			}
		}
		if (dialog instanceof EditIngredientFragment && resultCode != null && resultCode == DialogInterface.BUTTON_POSITIVE) {
			mAdapter.notifyDataSetChanged();
		}
		if (dialog instanceof MoveIngredientToGroupDialog && resultCode != null && resultCode == DialogInterface.BUTTON_POSITIVE) {
			// data must be the chosen target group; any other object leaves the ingredient and the
			// list untouched.
			if (data instanceof IngredientsGroup) {
				MoveIngredientToGroupDialog moveIngredientToGroupDialog = (MoveIngredientToGroupDialog) dialog;
				IngredientInGroup ingredient = moveIngredientToGroupDialog.getIngredient();
				IngredientsGroup ingredientsGroup = (IngredientsGroup) data;
				T currentIngredientGroup = getIngredientsGroup(ingredient.getGroupNumber());
				// For example, an ingredient in group 2 moved to group 3 is removed from group 2,
				// renumbered to 3, then added to group 3; choosing group 2 changes nothing. The
				// renumbering keeps later lookups by the ingredient's group number, such as in
				// removeIngredient, pointing at the new group.
				if (currentIngredientGroup != null && ingredientsGroup.getGroupNumber() != currentIngredientGroup.getGroupNumber()) {
					currentIngredientGroup.removeIngredient(ingredient, true);
					ingredient.setGroupNumber(ingredientsGroup.getGroupNumber());
					ingredientsGroup.addIngredient(ingredient);
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each branch casts the view's tag to the type that view id carries: a group for the add
		// button, an ingredient for a row or its cancel control.
		if (v.getId() == R.id.add_ingredients_button) {
			startPantryActivity((IngredientsGroup)v.getTag());
		}
		if (v.getId() == R.id.ingredients_list_row) {
			showEditIngredientDialog((IngredientInGroup) v.getTag());
		}
		if (v.getId() == R.id.recipe_ingredient_cancel) {
			removeIngredient((IngredientInGroup) v.getTag());
		}
		if (v.getId() == R.id.fab) {
			startNewGroupDialog();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		mLongClickedIngredient = (IngredientInGroup) v.getTag();
		if (mLongClickedIngredient != null && !TextUtils.isEmpty(mLongClickedIngredient.getName())) {
			menu.setHeaderTitle(mLongClickedIngredient.getName());
		}
		if (getActivity()!=null) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.ingredient_context_menu, menu);
			// A move needs a second group to go to, so with zero or one group the move item is
			// hidden.
			if (getIngredientsGroups().size() < 2) {
				menu.findItem(R.id.move_action).setVisible(false);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Each action works on the ingredient stored by the last onCreateContextMenu call.
	    switch (item.getItemId()) {
	        case R.id.edit_action:
	        	showEditIngredientDialog(mLongClickedIngredient);
	            return true;
	        case R.id.move_action:
	        	showMoveIngredientToGroupDialog(mLongClickedIngredient);
	        	return true;
	        case R.id.delete_action:
	            removeIngredient(mLongClickedIngredient);
	        	return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
	private void startNewGroupDialog() {
		AddEditIngredientsGroupDialog dialog = new AddEditIngredientsGroupDialog();
		// The new-group flag selects the add branch of onDialogResult; startEditGroupDialog sets
		// it false so the edited group is not added a second time.
		dialog.setIsNewGroup(true);
		dialog.setDialogId(ID_ADD_EDIT_GROUP_FRAGMENT);
		dialog.setOnDialogResultListener(this);
		dialog.setNegativeButtonText(getString(R.string.cancel));
		dialog.setTitle(getString(R.string.new_igredients_group));
		dialog.show(getFragmentManager(), ADD_EDIT_GROUP_FRAGMENT);
	}

	private void startEditGroupDialog(IngredientsGroup currentGroup) {
		AddEditIngredientsGroupDialog dialog = new AddEditIngredientsGroupDialog();
		dialog.setIsNewGroup(false);
		dialog.setDialogId(ID_ADD_EDIT_GROUP_FRAGMENT);
		dialog.setOnDialogResultListener(this);
		dialog.setIngredientsGroup(currentGroup);
		dialog.setNegativeButtonText(getString(R.string.cancel));
		dialog.setTitle(getString(R.string.edit_igredients_group));
		dialog.show(getFragmentManager(), ADD_EDIT_GROUP_FRAGMENT);
	}

	private void startPantryActivity(IngredientsGroup group) {
		Intent intent = new Intent(getActivity(), PantryActivity.class);
		Bundle b = new Bundle();
		// The group's list and number travel under "ingredients" and "groupNumber" inside
		// "extra_bundle", and onActivityResult reads the same keys back; the request code 0 is not
		// checked there.
		b.putParcelable("ingredients", group.getIngredientsList());
		b.putInt("groupNumber", group.getGroupNumber());
		intent.putExtra("extra_bundle", b);
		this.startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is applied: the group with the returned number gets the returned list,
		// then the adapter is given the groups again and redrawn.
		if (resultCode == Activity.RESULT_OK) {
			Bundle b = data.getBundleExtra("extra_bundle");
			IngredientsList list = b.getParcelable("ingredients");
			int groupNumber = b.getInt("groupNumber");
			T ingredientsGroup = getIngredientsGroup(groupNumber);
			ingredientsGroup.setIngredientsList(list);
			mAdapter.setIngredientsGroup(getIngredientsGroups());
			mAdapter.notifyDataSetChanged();
		}
	};
	
	public boolean onMenuItemClick(MenuItem item, IngredientsGroup group) {
		if (item.getItemId() == R.id.action_edit_ingredients_group) {
			startEditGroupDialog(group);
			return true;
		}
		if (item.getItemId() == R.id.action_delete_ingredients_group) {
			removeIngredientsGroup(group);
			// The adapter position is the group number minus one, so group 1 maps to position 0;
			// this matches the removed row only when groups are numbered from 1 in list order.
			int position = group.getGroupNumber()-1;
			mAdapter.itemRemoved(position);
			return true;
		}
		return false;
	}
}
