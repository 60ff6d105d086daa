package com.mibelor.android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.fragments.ChooseShoppingListDialog;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ExtendedDialogFragment;

/**
 * Makes a shopping list from a recipe's ingredients, grouped by category or not, as a new list or
 * added to an existing one.
 */
public class ShoppingListFromRecipeActivity extends ExtendedActivity implements ExtendedDialogFragment.OnDialogResultListener {

	public static final String EXTRA_RECIPE = "recipe";
	private static final String CHOOSE_LIST_DIALOG = "chooseShoppingList";

	private Recipe mRecipe;
	private ShoppingListManager mShoppingListManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list_from_recipe);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.shopping_list_from_recipe);
		mRecipe = getIntent().getParcelableExtra(EXTRA_RECIPE);
		mShoppingListManager = new ShoppingListManager(this);
		((TextView) findViewById(R.id.recipe_name)).setText(mRecipe.getName());
		findViewById(R.id.new_list_button).setOnClickListener(this);
		findViewById(R.id.existing_list_button).setOnClickListener(this);
		ChooseShoppingListDialog dialog = (ChooseShoppingListDialog) getSupportFragmentManager().findFragmentByTag(CHOOSE_LIST_DIALOG);
		if (dialog != null)
			dialog.setOnDialogResultListener(this);
	}

	private ShoppingList createShoppingList() {
		boolean byCategory = ((CheckBox) findViewById(R.id.by_category)).isChecked();
		return mShoppingListManager.createShoppingListFromRecipe(mRecipe, byCategory);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.new_list_button) {
			ShoppingList list = createShoppingList();
			list.setName(mRecipe.getName());
			save(list);
		} else if (v.getId() == R.id.existing_list_button) {
			ChooseShoppingListDialog dialog = new ChooseShoppingListDialog();
			dialog.setTitle(getString(R.string.choose_shopping_list));
			dialog.setShowPositiveButton(false);
			dialog.setNegativeButtonText(getString(R.string.cancel));
			dialog.setOnDialogResultListener(this);
			dialog.show(getSupportFragmentManager(), CHOOSE_LIST_DIALOG);
		}
	}

	@Override
	public void onDialogResult(ExtendedDialogFragment dialog, Integer resultCode, Object result) {
		if (resultCode != null && resultCode == DialogInterface.BUTTON_POSITIVE && result instanceof ShoppingList)
			save(mShoppingListManager.mergeShoppingLists(createShoppingList(), (ShoppingList) result));
	}

	private void save(ShoppingList list) {
		mShoppingListManager.saveShoppingList(list);
		new AnalyticsHelper(this).logCreateShoppingListFromRecipe(mRecipe);
		Toast.makeText(getApplicationContext(), getString(R.string.shopping_list_saved), Toast.LENGTH_SHORT).show();
		setResult(RESULT_OK);
		finish();
	}
}
