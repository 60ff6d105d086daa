/*
 * Searches recipes by an ingredient the user types and lists them; tapping a result opens it in
 * ViewRecipeActivity. onCreateView binds the adapter once to a single section backed by mRecipes.
 * Each search replaces that section's contents in place and notifies the adapter, so the list, its
 * empty view and the click handler stay the same objects across searches.
 */
package com.mibelor.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.mibelor.android.R;
import com.mibelor.android.ViewRecipeActivity;
import com.mibelor.android.adapters.RecipeListAdapter;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;
import com.vm.common.view.ExtendedListView;

import java.util.ArrayList;

/**
 * What to cook: the recipes that use an ingredient, in random order; a tap opens one.
 */
public class WhatToCookSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText mIngredientText;
	private ExtendedListView mResults;
	private RecipeListAdapter mAdapter;
	/**
	 * This set lives as long as the fragment and is the adapter's only section. It is cleared and
	 * refilled, never replaced.
	 */
	private ArrayListItemSet<Recipe> mRecipes = new ArrayListItemSet<Recipe>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.what_to_cook_layout, container, false);
		mIngredientText = (EditText) view.findViewById(R.id.ingredient_text);
		view.findViewById(R.id.search_button).setOnClickListener(this);
		mResults = (ExtendedListView) view.findViewById(R.id.results);
		mResults.setEmptyView(view.findViewById(R.id.empty_list_item));
		ArrayList<ExtendedListItemSet<Recipe>> sections = new ArrayList<ExtendedListItemSet<Recipe>>();
		// The adapter holds this very set, so later changes to it appear in the list after
		// notifyDataSetChanged.
		sections.add(mRecipes);
		mAdapter = new RecipeListAdapter(sections, getActivity());
		// With a single section, headers are turned off and the list shows only the recipes.
		mAdapter.setShowSections(false);
		mResults.setAdapter(mAdapter);
		mResults.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String ingredient = mIngredientText.getText().toString().trim();
		// Input is trimmed, so text made only of spaces starts no search and leaves the previous
		// results on screen.
		if (TextUtils.isEmpty(ingredient))
			return;
		new AnalyticsHelper(getActivity()).logSearchRecipeByIngredient(ingredient);
		// A manager is built from the activity for each search, and the results are listed in the
		// order it returns them.
		ArrayList<Recipe> recipes = new RecipeManager(getActivity()).getFilteredRandomRecipes(ingredient);
		// The set is cleared and refilled in place so the adapter keeps the same reference; the
		// notify call that follows redraws the list.
		mRecipes.getItemSet().clear();
		mRecipes.getItemSet().addAll(recipes);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the list's own adapter, so the position maps to the recipe as the
		// list shows it.
		Recipe recipe = (Recipe) parent.getAdapter().getItem(position);
		startActivity(new Intent(getActivity(), ViewRecipeActivity.class).putExtra(ViewRecipeActivity.EXTRA_RECIPE_ID, recipe.getId()));
	}
}
