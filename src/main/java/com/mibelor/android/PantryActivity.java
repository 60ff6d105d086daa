package com.mibelor.android;

import android.content.Intent;
import android.os.Bundle;

import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.fragments.IngredientsBasketFragment;
import com.mibelor.android.fragments.PantryFragment;
import com.vm.common.activities.ExtendedActivity;

/**
 * The pantry above the basket of a group's ingredients. Tapping pantry ingredients puts them in
 * the basket; Done returns the basket and its group number to the caller, Back leaves the group
 * as it was.
 */
public class PantryActivity extends ExtendedActivity {

	private static final String EXTRA_BUNDLE = "extra_bundle";
	private static final String GROUP_NUMBER = "groupNumber";
	private static final String PANTRY_FRAGMENT = "pantry";
	private static final String BASKET_FRAGMENT = "basket";

	private IngredientsList mIngredients;
	private int mGroupNumber;
	private boolean mCanceled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getBundleExtra(EXTRA_BUNDLE);
		if (savedInstanceState != null) {
			mIngredients = savedInstanceState.getParcelable(PantryFragment.SAVED_INGREDIENTS);
		} else if (extras != null) {
			mIngredients = extras.getParcelable(PantryFragment.EXTRA_INGREDIENTS);
		}
		if (mIngredients == null)
			mIngredients = new IngredientsList();
		mGroupNumber = extras != null ? extras.getInt(GROUP_NUMBER) : 0;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pantry_activity);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.pantry_container, new PantryFragment(), PANTRY_FRAGMENT)
					.add(R.id.basket_container, new IngredientsBasketFragment(), BASKET_FRAGMENT)
					.commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(PantryFragment.SAVED_INGREDIENTS, mIngredients);
	}

	public IngredientsList getIngredients() {
		return mIngredients;
	}

	public int getGroupNumber() {
		return mGroupNumber;
	}

	public void updateBasketIngredientList() {
		IngredientsBasketFragment basket = (IngredientsBasketFragment) getSupportFragmentManager().findFragmentByTag(BASKET_FRAGMENT);
		if (basket != null && basket.getIngredientListAdapter() != null)
			basket.getIngredientListAdapter().notifyDataSetChanged();
	}

	public void updatePantryList() {
		PantryFragment pantry = (PantryFragment) getSupportFragmentManager().findFragmentByTag(PANTRY_FRAGMENT);
		if (pantry != null && pantry.getListAdapter() != null)
			pantry.getListAdapter().notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		mCanceled = true;
		super.onBackPressed();
	}

	/**
	 * The pantry's Done button finishes the activity: the basket goes back to the caller.
	 */
	@Override
	public void finish() {
		if (!mCanceled) {
			Bundle b = new Bundle();
			b.putParcelable(PantryFragment.EXTRA_INGREDIENTS, mIngredients);
			b.putInt(GROUP_NUMBER, mGroupNumber);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_BUNDLE, b));
		}
		super.finish();
	}
}
