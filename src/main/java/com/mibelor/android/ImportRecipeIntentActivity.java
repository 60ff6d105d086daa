package com.mibelor.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.fragments.ImportRecipeIntentFragment;
import com.mibelor.android.importer.RecipeBookImporter;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.mibelor.android.utils.RcpFile;
import com.vm.common.utils.CommonUtils;

import java.util.regex.Matcher;

/**
 * Imports a recipe handed in by an intent: a recipe file opened (VIEW) or sent (SEND), or a web
 * page whose address is opened or sent. The recipe is read in the background, shown with a
 * category to choose, then saved and opened.
 */
public class ImportRecipeIntentActivity extends ImportRecipeBaseActivity implements ImportRecipeIntentFragment.ImportIntentProvider {

	private static final String RECIPE = "recipe";

	private AnalyticsHelper mAnalyticsHelper;
	private volatile Recipe mRecipe;
	private Uri mRecipeFileUri;
	private String mPageUrl;
	private boolean mSent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.import_recipe_intent_activity_layout);
		mAnalyticsHelper = new AnalyticsHelper(this);
		readIntent(getIntent());
		if (savedInstanceState != null) {
			mRecipe = savedInstanceState.getParcelable(RECIPE);
		} else {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new ImportRecipeIntentFragment()).commit();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(RECIPE, mRecipe);
	}

	/**
	 * A web address (opened, or the first one in a sent text) is a page to read; any other data
	 * or sent stream is a recipe file.
	 */
	private void readIntent(Intent intent) {
		mSent = Intent.ACTION_SEND.equals(intent.getAction());
		Uri data = mSent ? (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM) : intent.getData();
		if (data == null && mSent && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
			Matcher matcher = Patterns.WEB_URL.matcher(intent.getStringExtra(Intent.EXTRA_TEXT));
			if (matcher.find())
				data = Uri.parse(matcher.group());
		}
		if (data != null && ("http".equals(data.getScheme()) || "https".equals(data.getScheme())))
			mPageUrl = data.toString();
		else
			mRecipeFileUri = data;
	}

	@Override
	public void loadRecipeIntentFragmentAsync() {
		if (mRecipe != null)
			return;
		RecipeBookImporter importer = new RecipeBookImporter(this);
		if (mPageUrl != null) {
			if (mSent)
				mAnalyticsHelper.logTryImportRecipeFromUrlSendIntent();
			else
				mAnalyticsHelper.logTryImportRecipeFromUrlViewIntent();
			mRecipe = importer.parseRecipeFromUrl(mPageUrl);
		} else if (mRecipeFileUri != null) {
			RcpFile rcpFile = "file".equals(mRecipeFileUri.getScheme())
					? new RcpFile(mRecipeFileUri.getPath()) : new RcpFile(mRecipeFileUri, getContentResolver());
			if (rcpFile.isValid())
				mRecipe = importer.parseRecipeFromRcpFile(rcpFile);
		}
	}

	@Override
	public String getRecipeName() {
		return mRecipe != null ? mRecipe.getName() : null;
	}

	@Override
	public String getRecipeImagePath() {
		return mRecipe != null ? mRecipe.getImageLink() : null;
	}

	@Override
	public void onRecipeIntentFragmentLoaded() {
		if (mRecipe == null) {
			Toast.makeText(getApplicationContext(), getString(mPageUrl != null ? R.string.no_recipe_found : R.string.invalid_file_format), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onPressImportRecipe(RecipeCategory category) {
		mRecipe.setRecipeCategory(category);
		importRecipe(mRecipe);
	}

	@Override
	protected void onImportRecipeCompleted(Recipe recipe) {
		if (mPageUrl == null)
			mAnalyticsHelper.logImportRecipeFromFile();
		else if (mSent)
			mAnalyticsHelper.logImportRecipeFromUrlSendIntent();
		else
			mAnalyticsHelper.logImportRecipeFromUrlViewIntent();
		new RecipeManager(this).showRecipeImportedMessage();
		startActivity(new Intent(this, ViewRecipeActivity.class).putExtra(ViewRecipeActivity.EXTRA_RECIPE_ID, recipe.getId()));
		finish();
	}

	/**
	 * The picture read from the file or page is a temporary copy until the recipe is imported.
	 */
	@Override
	public void finish() {
		if (!isImported() && mRecipe != null && !TextUtils.isEmpty(mRecipe.getImageLink()))
			CommonUtils.deleteFile(mRecipe.getImageLink());
		super.finish();
	}
}
