/*
 * Shows a recipe's main details, taking every value from the host ViewRecipeActivity's recipe.
 * onCreateView fills the texts, hides rows whose value is empty, loads the image and sets up the
 * favourite buttons. Two floating buttons stand for the favourite state; onClick adds or removes
 * the favourite and updateFabStatus shows the button that matches the recipe's flag. When the
 * activity asks for a big font, the detail texts are scaled by 1.25; the rating value is set again
 * each time the fragment starts.
 */
package com.mibelor.android.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.mibelor.android.R;
import com.mibelor.android.ViewRecipeActivity;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.fab.FloatingActionButton;

import java.io.File;

public class ViewRecipeMainFragment extends Fragment implements View.OnClickListener {

	private DisplayImageOptions mOptions;
	private AnalyticsHelper mAnalyticsHelper;
	private FloatingActionButton mFab;
	private FloatingActionButton mFabActive;
	private RecipeManager mRecipeManager;
	private RatingBar mRatingBar;
	private ImageView mRecipeImage;

	public ViewRecipeMainFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {

		LogHelper.infoLog("RecipeBook", "ViewRecipeMainFragment on create...");

		// Image options: a loading placeholder while loading, a fallback image for empty or failed
		// sources, and caching in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_recipe_image)
			.showImageForEmptyUri(R.drawable.meal)
			.showImageOnFail(R.drawable.meal).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.build();

		ViewRecipeActivity activity = (ViewRecipeActivity) this.getActivity();
		View v = inflater.inflate(R.layout.view_recipe_main, container, false);

		TextView tv = (TextView) v.findViewById(R.id.recipe_name);
		// An empty name shows the no-name text instead, so this row stays visible.
		String name = TextUtils.isEmpty(activity.getRecipe().getName()) ? getString(R.string.no_name) : activity.getRecipe().getName();
		tv.setText(name);
		setViewVisibility(tv, name);

		mRecipeImage = (ImageView) v.findViewById(R.id.recipe_image);
		setRecipeImage(activity.getRecipe().getImageLink(), mRecipeImage);

		tv = (TextView) v.findViewById(R.id.view_servings);
		if (activity.getRecipe().getServings() != null) {
			tv.setText(String.valueOf(activity.getRecipe().getServings()));
		}
		// Visibility is applied to the whole servings row, so its title hides together with an
		// empty value.
		setViewVisibility((LinearLayout) v.findViewById(R.id.servings_section), activity
			.getRecipe().getServings());

		tv = (TextView) v.findViewById(R.id.view_presentation);
		if (activity.getRecipe().getPresentation() != null) {
			tv.setText(String.valueOf(activity.getRecipe().getPresentation()));
		}
		setViewVisibility(tv, activity.getRecipe().getPresentation());

		tv = (TextView) v.findViewById(R.id.view_recipe_cooking_time);
		tv.setText(activity.getRecipe().getCookingTime());
		setViewVisibility((LinearLayout) v.findViewById(R.id.cooking_time_section), activity
			.getRecipe().getCookingTime());

		tv = (TextView) v.findViewById(R.id.view_recipe_preparation_time);
		tv.setText(activity.getRecipe().getPreparationTime());
		setViewVisibility((LinearLayout) v.findViewById(R.id.preparation_time_section), activity
			.getRecipe().getPreparationTime());

		tv = (TextView) v.findViewById(R.id.recipe_category);
		String category = TextUtils.isEmpty(activity.getRecipe().getRecipeCategory().getName()) ?
			getString(R.string.no_category) : activity.getRecipe().getRecipeCategory()
			.getName();
		tv.setText(category);
		setViewVisibility(tv, category);

		tv = (TextView) v.findViewById(R.id.view_recipe_difficulty);
		tv.setText(activity.getRecipe().getRecipeDifficulty().getName());
		setViewVisibility((LinearLayout) v.findViewById(R.id.recipe_difficulty_section), activity
			.getRecipe().getRecipeDifficulty().getName());

		tv = (TextView) v.findViewById(R.id.view_source);
		tv.setText(activity.getRecipe().getImportUrl());
		setViewVisibility((LinearLayout) v.findViewById(R.id.source_section), activity
			.getRecipe().getImportUrl());


		mRatingBar = (RatingBar) v.findViewById(R.id.view_recipe_rating);
		// The rating bar is made visible only for a rating above zero; its value is set in
		// onStart.
		if (activity.getRecipe().getRating() != null && activity.getRecipe().getRating() > 0) {
			mRatingBar.setVisibility(View.VISIBLE);
			setRatingBarColor(mRatingBar);
		}

		mFab = (FloatingActionButton) v.findViewById(R.id.fab);
		mFab.setOnClickListener(this);
		mFabActive = (FloatingActionButton) v.findViewById(R.id.fab_active);
		mFabActive.setOnClickListener(this);
		// Must follow the lookup of both buttons, since updateFabStatus changes the visibility of
		// each.
		updateFabStatus();
		mRecipeManager =
			new RecipeManager(this.getActivity());
		mAnalyticsHelper = new AnalyticsHelper(getActivity());
		updateViewTextsize(v);
		return v;
	}

	private void setRatingBarColor(RatingBar bar) {
	}

	private void updateViewTextsize(View v) {
		ViewRecipeActivity activity = (ViewRecipeActivity) this.getActivity();
		if (activity != null) {
			boolean fontBigger = activity.isRecipePreparationFontBig();
			if (fontBigger) {
				// getTextSize is in pixels, so each view grows by a quarter: 16px becomes 20px.
				float factor = 1.25f;
				scaleTextSize(v, R.id.recipe_name, factor);
				scaleTextSize(v, R.id.recipe_category, factor);
				scaleTextSize(v, R.id.view_servings_title, factor);
				scaleTextSize(v, R.id.view_servings, factor);
				scaleTextSize(v, R.id.view_recipe_preparation_time_title, factor);
				scaleTextSize(v, R.id.view_recipe_preparation_time, factor);
				scaleTextSize(v, R.id.view_recipe_cooking_time_title, factor);
				scaleTextSize(v, R.id.view_recipe_cooking_time, factor);
				scaleTextSize(v, R.id.view_recipe_difficulty_title, factor);
				scaleTextSize(v, R.id.view_recipe_difficulty, factor);
				scaleTextSize(v, R.id.view_presentation, factor);
				scaleTextSize(v, R.id.source_title, factor);
				scaleTextSize(v, R.id.view_source, factor);
			}
		}
	}

	/**
	 * Sets the new size in pixel units to match getTextSize; it is called only on a freshly
	 * inflated view, so sizes start from the layout and do not compound.
	 */
	private void scaleTextSize(View v, int viewId, float factor) {
		TextView tv = (TextView) v.findViewById(viewId);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() * factor);
	}

	private void updateFabStatus() {
		ViewRecipeActivity activity = (ViewRecipeActivity) this.getActivity();
		// Exactly one of the two buttons is visible: the active one for a favourite, the plain one
		// otherwise.
		if (activity.getRecipe().isFavorite()) {
			mFab.setVisibility(View.GONE);
			mFabActive.setVisibility(View.VISIBLE);
		} else {
			mFab.setVisibility(View.VISIBLE);
			mFabActive.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		ViewRecipeActivity activity = (ViewRecipeActivity) this.getActivity();
		// Reapplied on every start, so the bar shows the recipe's current rating; a null rating
		// leaves the bar unchanged.
		if (activity.getRecipe().getRating() != null) {
			float rating = activity.getRecipe().getRating();
			mRatingBar.setRating(rating);
		}
	}

	private void setRecipeImage(String imageLink, ImageView imageView) {
		boolean setDefault = true;
		if (imageLink != null) {
			File f = new File(imageLink);
			// The file is used only when it exists and is not empty; otherwise the fallback image
			// is shown.
			if (f.exists() && f.length() > 0) {
				// Clears the current image before the loader sets the new one.
				imageView.setImageURI(null);
				// The loader takes URIs, so a local path needs the file scheme prefix.
				ImageLoader.getInstance().displayImage("file://" + imageLink, imageView,
					mOptions);
				setDefault = false;
			}
		}
		if (setDefault) {
			imageView.setImageURI(null);
			ImageLoader.getInstance().displayImage("drawable://2131099987", imageView,
				mOptions);
		}
	}

	/**
	 * Shows the view for non-empty text and removes it from layout for null or empty text.
	 */
	private void setViewVisibility(View v, String s) {
		if (!TextUtils.isEmpty(s)) {
			v.setVisibility(View.VISIBLE);
		} else {
			v.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

		ViewRecipeActivity activity = (ViewRecipeActivity) this.getActivity();

		if (v.getId() == R.id.fab) {
			// Only adding a favourite is logged to analytics; removing is not.
			mRecipeManager.addRecipeToFavorites(activity.getRecipe());
			String savedMessage = getString(R.string.recipe_added_to_favorite);
			Toast.makeText(getActivity().getApplicationContext(), savedMessage,
				Toast.LENGTH_SHORT).show();
			mAnalyticsHelper.logAddRecipeToFavorites(activity.getRecipe());
		} else if (v.getId() == R.id.fab_active) {
			mRecipeManager.removeRecipeFromFavorites(activity.getRecipe());
			String savedMessage = getString(R.string.recipe_removed_from_favorite);
			Toast.makeText(getActivity().getApplicationContext(), savedMessage,
				Toast.LENGTH_SHORT).show();
		}

		// Re-reads the recipe's favourite flag to swap which button is shown.
		updateFabStatus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRecipeImage != null) {
			// Drops the bitmap from the image view when the fragment is destroyed.
			mRecipeImage.setImageBitmap(null);
		}
	}
}
