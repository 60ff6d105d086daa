/*
 * Shows a recipe's ingredients as one section per ingredient group, reading the recipe from the
 * host ViewRecipeActivity. Each group becomes an ArrayListItemSet of its sorted ingredients with
 * the group as header. The adapter gets the activity's big-font setting, and section headers
 * appear only when there are several groups.
 */
package com.mibelor.android.fragments;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibelor.android.R;
import com.mibelor.android.ViewRecipeActivity;
import com.mibelor.android.adapters.ViewRecipeIngredientListAdapter;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.vm.common.fragments.ExtendedFragment;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;

public class ViewRecipeIngredientsFragment extends ExtendedFragment {

	private ExtendedListView mListView;

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_recipe_ingredients_layout, container, false);
		this.initListView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogHelper.infoLog("RecipeBook",
			"ViewRecipeIngredientsFragment on create...");
	}

	private void initListView(View view) {

		// The cast requires the host to be a ViewRecipeActivity; the recipe and font setting both
		// come from it.
		ViewRecipeActivity activity = (ViewRecipeActivity) this.getActivity();

		mListView = (ExtendedListView) view.findViewById(R.id.view_ingredients_list);
		// An empty StateListDrawable draws nothing, so rows get no selection highlight.
		mListView.setSelector(new StateListDrawable());

		ArrayList<RecipeIngredientsGroup> igArray = activity
			.getRecipe().getFilledIngredientsGroups();
		ArrayList sets = new ArrayList<>();
		for (RecipeIngredientsGroup ig : igArray) {
			ArrayListItemSet items = new ArrayListItemSet<>(ig
				.getIngredientsList().toSortedArrayList());
			// The group is the section header object, used when sections are shown.
			items.HeaderObject = ig;
			sets.add(items);
		}

		ViewRecipeIngredientListAdapter adapter;
		adapter = new ViewRecipeIngredientListAdapter(activity,
			sets, activity.isRecipePreparationFontBig());
		// With a single group its header is hidden: one group gives false, two give true.
		adapter.setShowSections(igArray.size() > 1);
        adapter.setPinSections(false);
		mListView.setDivider(null);
		mListView.setAdapter(adapter);

		mListView.setEmptyView(view.findViewById(R.id.empty_list_item));
	}
}
