/*
 * Extends the shopping-list chooser's adapter. The parent builds each row, and this class then
 * fills in and shows its counter text and its progress icon. Both values come from one
 * ShoppingListManager, created once per adapter from the given context.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.fragments.ChooseShoppingListDialog;
import com.mibelor.android.manager.ShoppingListManager;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The shopping lists page's rows: the list's name, as the chooser shows it, with how many items
 * remain and an icon for how far the list is bought.
 */
public class ShoppingListsAdapter extends ChooseShoppingListDialog.ShoppingListsAdapter {

	private ShoppingListManager mShoppingListManager;

	public ShoppingListsAdapter(ArrayList<ExtendedListItemSet<ShoppingList>> items, Context context) {
		super(items, context);
		// One manager per adapter is shared by all rows, so it is not rebuilt on every getItemView
		// call.
		mShoppingListManager = new ShoppingListManager(context);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// The parent's row is used as it is, so its layout must contain shopping_list_counter and
		// shopping_list_icon for the lookups below to find them.
		View row = super.getItemView(position, convertView, parent);
		ShoppingList list = (ShoppingList) getItem(position);
		TextView counter = (TextView) row.findViewById(R.id.shopping_list_counter);
		counter.setText(mShoppingListManager.getIngredientCounterString(list));
		// Both views are made visible on every call, whatever state the parent's row left them in.
		counter.setVisibility(View.VISIBLE);
		ImageView icon = (ImageView) row.findViewById(R.id.shopping_list_icon);
		icon.setImageResource(mShoppingListManager.getIngredientCounterIcon(list));
		icon.setVisibility(View.VISIBLE);
		return row;
	}
}
