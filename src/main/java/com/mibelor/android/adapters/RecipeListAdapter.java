/*
 * Builds one list row per recipe for an ExtendedListAdapter whose sections the caller supplies.
 * Each getItemView call inflates a new row and fills in the recipe's name (or a placeholder string
 * when the name is empty), its category's name, its rating and its picture. Every row's picture
 * goes through the same RecipeImageLoader, whose first-display buffer callers can clear through
 * clearFirstDisplayBuffer.
 */
package com.mibelor.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.entities.Recipe;
import com.vm.common.view.ExtendedListAdapter;
import com.vm.common.view.ExtendedListItemSet;

import java.util.ArrayList;

/**
 * The recipes' rows: picture, name, category and rating.
 */
public class RecipeListAdapter extends ExtendedListAdapter<Recipe> {

	private Context mContext;
	/**
	 * One loader serves every row of this adapter, so its state, including the first-display
	 * buffer, spans the whole list.
	 */
	private RecipeImageLoader mImageLoader = new RecipeImageLoader();

	public RecipeListAdapter(ArrayList<ExtendedListItemSet<Recipe>> sections, Context context) {
		super(context, sections);
		mContext = context;
	}

	public void clearFirstDisplayBuffer() {
		mImageLoader.clearFirstDisplayBuffer();
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so a new row is inflated on every call and nothing from a
		// previously shown recipe can remain on it.
		View row = LayoutInflater.from(mContext).inflate(R.layout.recipe_list_row, parent, false);
		Recipe recipe = (Recipe) getItem(position);
		((TextView) row.findViewById(R.id.recipe_name)).setText(TextUtils.isEmpty(recipe.getName()) ? mContext.getString(R.string.no_name) : recipe.getName());
		((TextView) row.findViewById(R.id.recipe_category)).setText(recipe.getRecipeCategory() != null ? recipe.getRecipeCategory().getName() : null);
		RatingBar rating = (RatingBar) row.findViewById(R.id.recipe_rating);
		// A recipe with no rating shows zero stars.
		rating.setRating(recipe.getRating() != null ? recipe.getRating() : 0);
		mImageLoader.display(recipe.getImageLink(), (ImageView) row.findViewById(R.id.recipe_image));
		return row;
	}
}
