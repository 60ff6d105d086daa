/*
 * Binds the generic ingredient editor to a shopping list: each of the four hooks casts the hosting
 * activity to AddEditShoppingListActivity and forwards to its current shopping list, so the
 * fragment only works when attached to that activity.
 */
package com.mibelor.android.fragments;

import com.mibelor.android.AddEditShoppingListActivity;
import com.mibelor.android.entities.IngredientsGroup;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;

import java.util.ArrayList;

public class EditShoppingListIngredientsFragment extends EditIngredientsFragment<ShoppingListIngredientsGroup> {

	@Override
	public ArrayList<ShoppingListIngredientsGroup> getIngredientsGroups() {
		return ((AddEditShoppingListActivity)getExtendedActivity()).getShoppingList().getIngredientsGroups();
	}

	@Override
	public ShoppingListIngredientsGroup getIngredientsGroup(int groupNumber) {
		// Looks the group up by number on the shopping list; a null result is handled only by the
		// move path of the base class.
		return ((AddEditShoppingListActivity)getExtendedActivity()).getShoppingList().getShoppinglistIngredientsGroup(groupNumber);
	}

	@Override
	public void addIngredientsGroup(IngredientsGroup group) {
		((AddEditShoppingListActivity)getExtendedActivity()).getShoppingList().addIngredientsGroup(group);		
	}

	@Override
	public void removeIngredientsGroup(IngredientsGroup group) {
		((AddEditShoppingListActivity)getExtendedActivity()).getShoppingList().removeIngredientsGroup(group);
	}	
}
