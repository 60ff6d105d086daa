/*
 * Handles an inbound Facebook app link that carries a recipe. The target URL's rcp_txt parameter
 * is decoded, decompressed and parsed, together with the rcp_img image link, into mRecipe. On
 * success an ImportRecipeIntentFragment is added and pulls the name, image and category choice
 * through the ImportIntentProvider methods. The import itself runs in the base class, and its
 * completion shows a tip dialog whose OK opens the recipe. When parsing fails, a toast is shown
 * and the activity finishes. finish removes the recipe's image file when the recipe was never
 * imported.
 */
package com.mibelor.android;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import bolts.AppLinks;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.fragments.ImportRecipeIntentFragment;
import com.mibelor.android.fragments.TipDialog;
import com.mibelor.android.importer.RecipeBookImporter;
import com.mibelor.android.utils.AnalyticsHelper;
import com.mibelor.android.utils.InstallHelper;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.permissions.RequestMandatoryPermission;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;

@RequestMandatoryPermission
public class FacebookIntentActivity extends ImportRecipeBaseActivity implements ImportRecipeIntentFragment.ImportIntentProvider{

	private final int LOGIN_REQUEST = 0;
	/**
	 * Bundle key for the parsed recipe.
	 */
	private final String RECIPE = "Recipe";
	private final static String IMPORTED_FROM_FACEBOOK_DIALOG = "importedFromFacebookDialog";
	/**
	 * Used by onDialogResult to recognise the imported-recipe dialog.
	 */
	private final static int IMPORTED_FROM_FACEBOOK_DIALOG_ID = 2;
	private Recipe mRecipe;

	private AnalyticsHelper mAnalyticsHelper;

	private ProgressBar mProgressBar;
	private FrameLayout mContainer;
	
	private InstallHelper mInstallManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInstallManager = new InstallHelper(this);
		// Restores the state that onSaveInstanceState saved through saveState.
		mInstallManager.restoreState(savedInstanceState);


		mAnalyticsHelper = new AnalyticsHelper(this);
		setContentView(R.layout.import_recipe_intent_activity_layout);
		mContainer = (FrameLayout) findViewById(R.id.container);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// The link is parsed only on first creation; after recreation the recipe is read from the
		// Bundle and the fragment is not added again.
		if (savedInstanceState != null) {
			mRecipe = savedInstanceState.getParcelable(RECIPE);
		} else {
			this.handleFacebookIntentWithUrlParameters();
		}

		// Rebinds a dialog still showing after recreation so its result reaches this instance.
		ExtendedDialogFragment dialogFragment = (ExtendedDialogFragment) getSupportFragmentManager()
				.findFragmentByTag(IMPORTED_FROM_FACEBOOK_DIALOG);
		if (dialogFragment != null) {
			dialogFragment.setOnDialogResultListener(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(RECIPE, mRecipe);
		mInstallManager.saveState(outState);
	}

	private void handleFacebookIntentWithUrlParameters() {
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
		// rcp_txt is URL-decoded and then decompressed, while rcp_img is decoded only when it is
		// present.
		String recipeParameter = CommonUtils.decompressString(Uri.decode(targetUrl.getQueryParameter("rcp_txt")));
		String recipeImageLink = targetUrl.getQueryParameter("rcp_img");
		if (!TextUtils.isEmpty(recipeImageLink)) {
			recipeImageLink = Uri.decode(recipeImageLink);
		}
		RecipeBookImporter importer = new RecipeBookImporter(this);
		try {
			mRecipe = importer.parseRecipeFromFacebook(recipeParameter, recipeImageLink);
		} catch (Exception e) {
			LogHelper.exceptionCrashlyticsLog(e);
		}

		if (mRecipe != null) {
			mAnalyticsHelper.logImportRecipeFromFacebook(mRecipe);
			// The fragment is added only when mRecipe is non-null, which the provider getters
			// below rely on.
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ImportRecipeIntentFragment()).commit();
			// Runs after the fragment is added, and only when the link parsed successfully.
			mInstallManager.checkFirstRunAndStartInstallActivity();
		} else {
			// Error message.
			this.showErrorMessage();
			// finish here also goes through the overridden finish.
			finish();
		}
	}
	
	@Override
	public void loadRecipeIntentFragmentAsync() {
		// Nothing to load.
	}
	
	@Override
	public void onRecipeIntentFragmentLoaded() {
		// No image was processed, does nothing.
	}

	@Override
	public String getRecipeImagePath() {
		return mRecipe.getImageLink();
	}

	@Override
	public String getRecipeName() {
		return mRecipe.getName();
	}

	@Override
	public void onPressImportRecipe(RecipeCategory recipeCategory) {
		// The category chosen in the fragment is set before the base class imports the recipe.
		mRecipe.setRecipeCategory(recipeCategory);
		this.importRecipe(mRecipe);
	}
	
	@Override
	protected void onImportRecipeCompleted(Recipe recipe) {
		// Opening the recipe waits for the user to press OK in this dialog.
		showRecipeImportedDialog();
	}

	private void showRecipeImportedDialog() {
		TipDialog tipDialog = new TipDialog();
		tipDialog.setDialogId(IMPORTED_FROM_FACEBOOK_DIALOG_ID);
		tipDialog.setTip(getString(R.string.recipe_from_facebook));
		tipDialog.setImageResourceId(R.drawable.fb_import_72dp_grey600_xxxhdpi);
		tipDialog.setTitle(getString(R.string.recipe_from_facebook_alert_title));
		tipDialog.setPositiveButtonText(getString(R.string.ok));
		tipDialog.setShowNegativeButton(false);
		tipDialog.setCancelable(false);
		tipDialog.setOnDialogResultListener(this);
		tipDialog.show(getSupportFragmentManager(), IMPORTED_FROM_FACEBOOK_DIALOG);
	}

	private void showErrorMessage() {
		final String errorMessage = getString(R.string.facebook_intent_error);
		Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
	}
	@Override
	public void onDialogResult(ExtendedDialogFragment dialog, Integer result, Object data) {
		// The base class receives every result first; this override only adds handling for the
		// imported-recipe dialog.
		super.onDialogResult(dialog, result, data);
		if (result != null && result == Dialog.BUTTON_POSITIVE) {
			if (dialog.getDialogId() == IMPORTED_FROM_FACEBOOK_DIALOG_ID) {
				Intent displayRecipeIntent = new Intent(this, ViewRecipeActivity.class);
				// Passes the recipe's id under "id_recipe" and closes this activity.
				displayRecipeIntent.putExtra("id_recipe", mRecipe.getId());
				startActivity(displayRecipeIntent);
				finish();
			}
		}
	}

	@Override
	public void finish() {
		// The image file is kept once the recipe is imported. Leaving without importing a recipe
		// that has an image link deletes the file.
		if (!isImported() && mRecipe != null && !TextUtils.isEmpty(mRecipe.getImageLink())) {
			CommonUtils.deleteFile(mRecipe.getImageLink());
		}
		super.finish();
	}
}
