/*
 * Binds one card per group from a list it shares with EditIngredientsFragment. The fragment
 * changes that list and then calls itemAdded or itemRemoved so the RecyclerView follows. Each
 * ingredient row is rebuilt inside its card on every bind. The fragment is the click listener for
 * the add button, the rows and the cancel buttons, and each view's tag carries its group or
 * ingredient. The group menu's clicks reach the fragment together with the bound group.
 */
package com.mibelor.android.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.R;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsGroup;
import com.mibelor.android.fragments.EditIngredientsFragment;

import java.util.ArrayList;

/**
 * One card per ingredients group: its name with a menu (edit, delete), its ingredients, each
 * with a cancel button and a context menu, and a button that adds ingredients from the pantry.
 * Clicks go to the fragment, with the group or the ingredient as the view's tag.
 */
public class EditIngredientsAdapter<T extends IngredientsGroup> extends RecyclerView.Adapter<EditIngredientsAdapter.GroupViewHolder> {

	/**
	 * This is the caller's list, not a copy, so the fragment's additions and removals show up
	 * here. setIngredientsGroup swaps it without any notify call.
	 */
	private ArrayList<T> mGroups;
	private EditIngredientsFragment<T> mFragment;

	public EditIngredientsAdapter(ArrayList<T> groups, EditIngredientsFragment<T> fragment) {
		mGroups = groups;
		mFragment = fragment;
	}

	public void setIngredientsGroup(ArrayList<T> groups) {
		mGroups = groups;
	}

	/**
	 * Call after a group is appended to the end of the list; it announces the new last position.
	 */
	public void itemAdded() {
		notifyItemInserted(mGroups.size() - 1);
	}

	/**
	 * Call after the group is removed from the list. The range change rebinds the groups that
	 * moved up. For example, removing position 1 of 4 leaves 3 groups and rebinds positions 1 and
	 * 2.
	 */
	public void itemRemoved(int position) {
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, mGroups.size() - position);
	}

	@Override
	public int getItemCount() {
		return mGroups.size();
	}

	@Override
	public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_ingredients_group, parent, false));
	}

	@Override
	public void onBindViewHolder(GroupViewHolder holder, int position) {
		// Held as final so the popup's listener passes the group bound here to the fragment.
		final T group = mGroups.get(position);
		holder.name.setText(TextUtils.isEmpty(group.getGroupName())
				? mFragment.getString(R.string.default_ingredient_group_name) : group.getGroupName());
		holder.menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(v.getContext(), v);
				popup.inflate(R.menu.ingredients_group_menu);
				// Delete is shown only when there are at least two groups, so the menu never
				// offers to delete the last group.
				popup.getMenu().findItem(R.id.action_delete_ingredients_group).setVisible(mGroups.size() > 1);
				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						return mFragment.onMenuItemClick(item, group);
					}
				});
				popup.show();
			}
		});
		holder.addButton.setTag(group);
		holder.addButton.setOnClickListener(mFragment);

		// A recycled holder still has the previous group's rows, so they are cleared first;
		// without this, rows would pile up.
		holder.ingredients.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
		// Rows follow the group's sorted order, not the order in which ingredients were added.
		for (IngredientInGroup ingredient : group.getIngredientsList().toSortedArrayList()) {
			View row = inflater.inflate(R.layout.edit_ingredient_row, holder.ingredients, false);
			View rowLayout = row.findViewById(R.id.ingredients_list_row);
			rowLayout.setTag(ingredient);
			rowLayout.setOnClickListener(mFragment);
			// The whole row gets a context menu as well as a click, and its tag tells the fragment
			// which ingredient the menu belongs to.
			mFragment.registerForContextMenu(rowLayout);
			((TextView) row.findViewById(R.id.ingredient_name)).setText(ingredient.getName());
			((TextView) row.findViewById(R.id.ingredient_quantity)).setText(ingredient.getQuantity());
			View cancel = row.findViewById(R.id.recipe_ingredient_cancel);
			cancel.setTag(ingredient);
			cancel.setOnClickListener(mFragment);
			holder.ingredients.addView(row);
		}
	}

	static class GroupViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		View menu;
		View addButton;
		LinearLayout ingredients;

		GroupViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.group_name);
			menu = view.findViewById(R.id.group_menu);
			addButton = view.findViewById(R.id.add_ingredients_button);
			ingredients = (LinearLayout) view.findViewById(R.id.group_ingredients);
		}
	}
}
