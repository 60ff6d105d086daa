/*
 * Renders a sectioned ingredient list. Each section header shows its group's name, or a default
 * string when that name is empty. Each item row shows an ingredient's name and quantity. Headers
 * and rows are inflated fresh on every call, and every text view is then passed through scale,
 * which makes its text a quarter larger when the adapter was built with fontBig.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsGroup;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * A recipe's ingredients, each group under a header with its name; text is larger when fontBig.
 */
public class ViewRecipeIngredientListAdapter extends ExtendedListAdapter<IngredientInGroup> {

	private Context mContext;
	/**
	 * Fixed at construction, so changing the text size needs a new adapter.
	 */
	private boolean mFontBig;

	public ViewRecipeIngredientListAdapter(Context context, ArrayList<ExtendedListItemSet<IngredientInGroup>> sections, boolean fontBig) {
		super(context, sections);
		mContext = context;
		mFontBig = fontBig;
	}

	@Override
	public View getSectionView(int position, View convertView, ViewGroup parent) {
		TextView header = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_recipe_ingredient_group, parent, false);
		// The cast expects getItem to return the IngredientsGroup at a section position, not an
		// ingredient.
		IngredientsGroup group = (IngredientsGroup) getItem(position);
		header.setText(TextUtils.isEmpty(group.getGroupName())
				? mContext.getString(R.string.default_ingredient_group_name) : group.getGroupName());
		// Headers scale the same way as rows, so the whole list grows together.
		scale(header);
		return header;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(mContext).inflate(R.layout.view_recipe_ingredient_row, parent, false);
		IngredientInGroup ingredient = (IngredientInGroup) getItem(position);
		TextView name = (TextView) row.findViewById(R.id.ingredient_name);
		TextView quantity = (TextView) row.findViewById(R.id.ingredient_quantity);
		name.setText(ingredient.getName());
		quantity.setText(ingredient.getQuantity());
		scale(name);
		scale(quantity);
		return row;
	}

	/**
	 * Scales from the inflated view's current pixel size: 16px becomes 20px. Because each view is
	 * freshly inflated, the factor is applied once and does not compound.
	 */
	private void scale(TextView view) {
		if (mFontBig)
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * 1.25f);
	}
}
