/*
 * Binds recipe cards from an ExtendedListItemSet that the fragment also reads. Pictures load
 * through a RecipeImageLoader owned by this adapter. Every clickable view on a card gets the
 * fragment as its listener and the bind-time position as its tag, so the fragment finds the recipe
 * by position. That is why removeItem rebinds the cards after the removed one.
 */
package com.mibelor.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.android.R;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.fragments.FavoriteRecipesFragment;
import com.vm.common.view.ArrayListItemSet;
import com.vm.common.view.ExtendedListItemSet;

/**
 * The favourites' cards: picture and name, which open the recipe, and buttons to edit it, make a
 * shopping list of it, and more (remove, print). Each clickable view's tag is the card's position.
 */
public class FavoriteRecipesAdapter extends RecyclerView.Adapter<FavoriteRecipesAdapter.CardViewHolder> {

	private ExtendedListItemSet<Recipe> mDataSet;
	private FavoriteRecipesFragment mFragment;
	/**
	 * One loader per adapter, so the record of pictures that have already faded in belongs to this
	 * list alone.
	 */
	private RecipeImageLoader mImageLoader = new RecipeImageLoader();

	public FavoriteRecipesAdapter(ExtendedListItemSet<Recipe> dataSet, FavoriteRecipesFragment fragment) {
		mDataSet = dataSet;
		mFragment = fragment;
	}

	public void setDataSet(ExtendedListItemSet<Recipe> dataSet) {
		mDataSet = dataSet;
		// A new data set redraws every card.
		notifyDataSetChanged();
	}

	/**
	 * Removes the card from the data set the fragment reads; later cards move up a position.
	 */
	public void removeItem(int position) {
		((ArrayListItemSet<Recipe>) mDataSet).remove(position);
		// The cards after the removed one are rebound so that their buttons' position tags match
		// again. For example, removing position 2 of 5 leaves 4 cards and rebinds positions 2 and
		// 3.
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, getItemCount() - position);
	}

	public void clearFirstDisplayBuffer() {
		mImageLoader.clearFirstDisplayBuffer();
	}

	@Override
	public int getItemCount() {
		// A null data set shows no cards.
		return mDataSet == null ? 0 : mDataSet.getItemCount();
	}

	@Override
	public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_recipe_card, parent, false));
	}

	@Override
	public void onBindViewHolder(CardViewHolder holder, int position) {
		Recipe recipe = mDataSet.getItem(position);
		holder.name.setText(recipe.getName());
		mImageLoader.display(recipe.getImageLink(), holder.image);
		for (View button : holder.buttons) {
			// The tag is the position when the card was bound; it stays right only while later
			// changes notify the affected range.
			button.setTag(Integer.valueOf(position));
			button.setOnClickListener(mFragment);
		}
	}

	static class CardViewHolder extends RecyclerView.ViewHolder {
		TextView name;
		ImageView image;
		View[] buttons;

		CardViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.recipe_name);
			image = (ImageView) view.findViewById(R.id.recipe_image);
			// The card's own layout, the overflow, edit and create-shopping-list buttons all share
			// one listener, so the fragment tells them apart by view id.
			buttons = new View[] {view.findViewById(R.id.card_view_layout), view.findViewById(R.id.action_overflow),
					view.findViewById(R.id.action_edit), view.findViewById(R.id.action_create_shopping_list)};
		}
	}
}
