/*
 * Shows the recipe editor's preparation page. It inflates one edit box, fills it with the text of
 * the recipe held by the host AddEditRecipeActivity, and hands the view to that activity to bind.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mibelor.android.AddEditRecipeActivity;
import com.mibelor.android.R;
import com.vm.common.fragments.ExtendedFragment;

/**
 * The preparation page of the recipe editor: one edit box for the recipe's text.
 */
public class EditRecipePreparationFragment extends ExtendedFragment {

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_recipe_preparation, container, false);
		// The cast requires AddEditRecipeActivity as the host; under any other activity it throws
		// here.
		AddEditRecipeActivity activity = (AddEditRecipeActivity) getActivity();
		((EditText) view.findViewById(R.id.recipe_preparation)).setText(activity.getRecipe().getRecipeTxt());
		// The text is already in the box when the activity binds it.
		activity.bindRecipePreparationToView(view);
		return view;
	}
}
