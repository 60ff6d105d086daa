/*
 * Gives ingredient-list fragments a shared way to edit and remove ingredients. Subclasses supply
 * the IngredientsList and the adapter showing it; this class opens the edit dialog under a fixed
 * tag, removes items from the list, and refreshes the adapter when the dialog is confirmed. The
 * tag also lets a dialog that survived recreation be found again and given this fragment as its
 * listener.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.mibelor.android.R;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.fragments.ExtendedFragment;

public abstract class IngredientsListFragment extends ExtendedFragment
		implements ExtendedDialogFragment.OnDialogResultListener
{
	private static final String EDIT_FRAGMENT = "editFragment";

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// A dialog restored after recreation no longer reports to this fragment, so it is looked
		// up by the same tag used in showEditIngredientDialog and its listener is set again.
		EditIngredientFragment editDialogFragment 
			= (EditIngredientFragment) getFragmentManager().findFragmentByTag(EDIT_FRAGMENT);
		if(editDialogFragment != null)
		{
			editDialogFragment.setOnDialogResultListener(this);
		}
	}
	
	public void showEditIngredientDialog(IngredientInGroup ingredient)
	{
		EditIngredientFragment editIngredientFragment = new EditIngredientFragment();
		editIngredientFragment.setIngredient(ingredient);
		editIngredientFragment.setShowNegativeButton(false);
		editIngredientFragment.setTitle(getString(R.string.edit));		
		editIngredientFragment.show(getFragmentManager(), EDIT_FRAGMENT);
		// The listener is set after show, so a recreated dialog depends on the lookup in
		// onActivityCreated.
		editIngredientFragment.setOnDialogResultListener(this);	
	}
	
	public void removeIngredient(IngredientInGroup ingredient)
	{
		IngredientsList ingredients = getIngredients();
		ingredients.removeIngredient(ingredient, true);
		
		BaseAdapter adapter = getIngredientListAdapter();
		// The adapter reads from the same list, so it must be told the data changed for the
		// removed row to disappear.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onDialogResult(ExtendedDialogFragment dialog, Integer resultCode, Object data)
	{
		// Checked before the comparison because unboxing a null Integer would throw; only a
		// positive result refreshes the list, and any other result, such as a cancel, changes
		// nothing.
		if(resultCode != null)
		{
			if(resultCode == android.content.DialogInterface.BUTTON_POSITIVE)
			{
				BaseAdapter adapter = getIngredientListAdapter();
				adapter.notifyDataSetChanged();					
			}
		}
	}

	public abstract IngredientsList getIngredients();

	public abstract BaseAdapter getIngredientListAdapter();
	
}
