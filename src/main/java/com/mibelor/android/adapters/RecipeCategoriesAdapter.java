package com.mibelor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.manager.RecipeManager;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The recipe categories in their order: each row has a drag handle, the name with its recipe
 * count, and a delete button whose tag is the row's position.
 */
public class RecipeCategoriesAdapter extends ExtendedListAdapter<RecipeCategory> {

	private Context mContext;
	private View.OnClickListener mOnClickListener;
	private RecipeManager mRecipeManager;

	public RecipeCategoriesAdapter(ArrayList<ExtendedListItemSet<RecipeCategory>> sections, Context context, View.OnClickListener onClickListener) {
		super(context, sections);
		mContext = context;
		mOnClickListener = onClickListener;
		mRecipeManager = new RecipeManager(context);
	}

	/**
	 * Moves a category from one row to another in the first (only) section.
	 */
	public void move(int from, int to) {
		// Only the first section is reordered, and it must be an ArrayListItemSet.
		ArrayListItemSet<RecipeCategory> categories = (ArrayListItemSet<RecipeCategory>) getSectionsItemSet().get(0);
		// The category is read before removal because `to` indexes the shortened list. For
		// example, [A,B,C] with move(2,0) gives [C,A,B].
		RecipeCategory category = categories.getItem(from);
		categories.remove(from);
		categories.insert(category, to);
		notifyDataSetChanged();
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated for every category.
		View row = LayoutInflater.from(mContext).inflate(R.layout.recipe_category_row, parent, false);
		RecipeCategory category = (RecipeCategory) getItem(position);
		((TextView) row.findViewById(R.id.category_name)).setText(category.getName());
		((TextView) row.findViewById(R.id.category_recipes_count)).setText(mRecipeManager.getCategoryRecipesCounterString(category));
		View delete = row.findViewById(R.id.delete_category);
		// The tag is the position at draw time. The listener uses it to find the category to
		// delete.
		delete.setTag(Integer.valueOf(position));
		delete.setOnClickListener(mOnClickListener);
		return row;
	}
}
