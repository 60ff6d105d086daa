/*
 * Binds the generic ingredient editor to a recipe: each of the four hooks casts the hosting
 * activity to AddEditRecipeActivity and forwards to its current recipe, so the fragment only works
 * when attached to that activity.
 */
package com.mibelor.android.fragments;

import com.mibelor.android.AddEditRecipeActivity;
import com.mibelor.android.entities.IngredientsGroup;
import com.mibelor.android.entities.RecipeIngredientsGroup;

import java.util.ArrayList;

public class EditRecipeIngredientsFragment extends EditIngredientsFragment<RecipeIngredientsGroup> {

	@Override
	public ArrayList<RecipeIngredientsGroup> getIngredientsGroups() {
		// The recipe is fetched from the activity on every call rather than cached here, so the
		// editor always works on the recipe the activity currently holds.
		return ((AddEditRecipeActivity)getExtendedActivity()).getRecipe().getIngredientsGroups();
	}

	@Override
	public RecipeIngredientsGroup getIngredientsGroup(int groupNumber) {
		return ((AddEditRecipeActivity)getExtendedActivity()).getRecipe().getRecipeIngredientsGroup(groupNumber);
	}

	@Override
	public void addIngredientsGroup(IngredientsGroup group) {
		((AddEditRecipeActivity)getExtendedActivity()).getRecipe().addIngredientsGroup(group);
	}

	@Override
	public void removeIngredientsGroup(IngredientsGroup group) {
		((AddEditRecipeActivity)getExtendedActivity()).getRecipe().removeIngredientsGroup(group);
	}

}
