/*
 * Shows an IngredientsList as one section with no header, in the list's sorted order. Every
 * notifyDataSetChanged first copies the sorted ingredients into the list the section wraps, so
 * reads and redraws stay in step. move reorders by renumbering the order values in the ingredients
 * themselves. Each row's remove button carries its position as the tag for the caller's listener.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The basket in its order: each row has a drag handle, the ingredient with its quantity and a
 * remove button whose tag is the row's position.
 */
public class IngredientsBasketAdapter extends ExtendedListAdapter<IngredientInGroup> {

	private Context mContext;
	private IngredientsList mIngredients;
	private View.OnClickListener mOnClickListener;
	/**
	 * The only section wraps this same list, so clearing and refilling it here changes what the
	 * adapter shows without building a new section.
	 */
	private ArrayList<IngredientInGroup> mItems = new ArrayList<IngredientInGroup>();

	public IngredientsBasketAdapter(Context context, IngredientsList ingredients, View.OnClickListener onClickListener) {
		// The adapter starts with no sections; one section around mItems is added next, and then
		// the first fill runs.
		super(context, new ArrayList<ExtendedListItemSet<IngredientInGroup>>());
		mContext = context;
		mIngredients = ingredients;
		mOnClickListener = onClickListener;
		setShowSections(false);
		getSectionsItemSet().add(new ArrayListItemSet<IngredientInGroup>(mItems));
		notifyDataSetChanged();
	}

	/**
	 * Reads the basket again, in its order, before the rows are redrawn.
	 */
	@Override
	public void notifyDataSetChanged() {
		mItems.clear();
		// A null ingredients list leaves the basket empty.
		if (mIngredients != null)
			mItems.addAll(mIngredients.toSortedArrayList());
		super.notifyDataSetChanged();
	}

	@Override
	public IngredientInGroup getItem(int position) {
		return (IngredientInGroup) super.getItem(position);
	}

	/**
	 * Moves the row and renumbers the basket's order from it.
	 */
	public void move(int from, int to) {
		// The from and to indexes refer to the sorted order. to is applied after the removal. For
		// example, with A, B, C, D, move(0, 2) removes A to give B, C, D, then inserts it at 2 to
		// give B, C, A, D.
		ArrayList<IngredientInGroup> ordered = mIngredients.toSortedArrayList();
		ordered.add(to, ordered.remove(from));
		// Writes new order values into the moved ingredients, so the next sorted read, in
		// notifyDataSetChanged, returns the new order.
		IngredientsList.updateIngredientsOrderInGroup(ordered);
		notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it has the cancel button, that is, when it is a
		// basket row and not some other kind of row.
		if (convertView == null || convertView.findViewById(R.id.ingredient_cancel) == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ingredients_basket_row, parent, false);
		IngredientInGroup ingredient = getItem(position);
		((TextView) convertView.findViewById(R.id.ingredient_name)).setText(ingredient.getName());
		TextView quantity = (TextView) convertView.findViewById(R.id.ingredient_quantity);
		quantity.setText(ingredient.getQuantity());
		// An empty quantity collapses with GONE, so only the name shows.
		quantity.setVisibility(TextUtils.isEmpty(ingredient.getQuantity()) ? View.GONE : View.VISIBLE);
		View cancel = convertView.findViewById(R.id.ingredient_cancel);
		// Positions are set on every bind and are valid until the next change redraws the rows.
		cancel.setTag(Integer.valueOf(position));
		cancel.setOnClickListener(mOnClickListener);
		return convertView;
	}
}
