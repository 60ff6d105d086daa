package com.mibelor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.utils.AnalyticsHelper;
import com.mibelor.android.utils.PrintHelper;
import com.vm.common.activities.ExtendedActivity;

/**
 * Prints a recipe, with or without its picture, through the system's print service.
 */
public class PrintRecipeActivity extends ExtendedActivity {

	public static final String EXTRA_RECIPE = "com.mibelor.android.PrintRecipeActivity.recipe";

	private Recipe mRecipe;
	// Kept for as long as the screen, so the page it loads can finish and print.
	private PrintHelper mPrintHelper = new PrintHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_recipe_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mRecipe = getIntent().getParcelableExtra(EXTRA_RECIPE);
		setTitle(mRecipe.getName());
		((TextView) findViewById(R.id.recipe_name)).setText(mRecipe.getName());
		findViewById(R.id.print_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.print_button) {
			boolean printImage = ((CheckBox) findViewById(R.id.print_image)).isChecked();
			mPrintHelper.doWebViewRecipePrint(mRecipe, this, printImage);
			new AnalyticsHelper(this).logPrintRecipe(mRecipe);
		}
	}
}
