/*
 * Shows the pantry's ingredients under their section headers. Each row's checkbox is recomputed on
 * every bind from the basket that PantryFragment holds, so a redraw after the basket changes
 * brings the boxes up to date. The adapter stores no checked state of its own.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.fragments.PantryFragment;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The pantry by category: a header per category and a row per ingredient, checked when the
 * ingredient is in the basket.
 */
public class PantryIngredientListAdapter extends ExtendedListAdapter<Ingredient> {

	private Context mContext;
	private PantryFragment mPantryFragment;

	public PantryIngredientListAdapter(ArrayList<ExtendedListItemSet<Ingredient>> sections, Context context, PantryFragment pantryFragment) {
		super(context, sections);
		mContext = context;
		mPantryFragment = pantryFragment;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it has the checkbox, that is, when it is an
		// ingredient row; other views are replaced with a fresh row.
		if (convertView == null || convertView.findViewById(R.id.pantry_ingredient_in_basket) == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.pantry_ingredient_row, parent, false);
		Ingredient ingredient = (Ingredient) getItem(position);
		((TextView) convertView.findViewById(R.id.pantry_ingredient_name)).setText(ingredient.getName());
		((CheckBox) convertView.findViewById(R.id.pantry_ingredient_in_basket)).setChecked(mPantryFragment.getIngredients().containsIngredient(ingredient));
		return convertView;
	}
}
