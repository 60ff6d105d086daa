package com.mibelor.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mibelor.android.entities.Language;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.fragments.SearchAndImportFragment;
import com.mibelor.android.fragments.TipDialog;
import com.mibelor.android.importer.RecipeBookImporter;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.mibelor.android.utils.TipsPreferencesHelper;

import java.util.Locale;

/**
 * A browser opened on a web search for a word, in a language. The page the user is on is
 * imported from the menu, as a recipe page sent to the app would be.
 */
public class SearchRecipeActivity extends ImportRecipeBaseActivity {

	private static final String DOWNLOAD_TIP_DIALOG = "downloadTip";

	private WebView mWebView;
	private AnalyticsHelper mAnalyticsHelper;
	private TipsPreferencesHelper mTipsPreferencesHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_recipe_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mAnalyticsHelper = new AnalyticsHelper(this);
		mTipsPreferencesHelper = new TipsPreferencesHelper(this);
		String word = getIntent().getStringExtra(SearchAndImportFragment.SEARCH_WORD);
		Language language = getIntent().getParcelableExtra(SearchAndImportFragment.SELECTED_LANGUAGE);
		setTitle(word);

		mWebView = (WebView) findViewById(R.id.web_view);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			String code = language != null ? language.getCode().toLowerCase(Locale.ENGLISH) : "en";
			mWebView.loadUrl(String.format(getString(R.string.recipe_search_url), Uri.encode(word), code));
			if (mTipsPreferencesHelper.isShowDownloadRecipeTip())
				showDownloadTip();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

	/**
	 * Tells once how the page shown is imported.
	 */
	private void showDownloadTip() {
		TipDialog tip = new TipDialog();
		tip.setTitle(getString(R.string.help));
		tip.setTip(getString(R.string.download_recipe_tip));
		tip.setImageResourceId(R.drawable.import_48dp_grey600_xxxhdpi);
		tip.setPositiveButtonText(getString(R.string.ok));
		tip.setShowNegativeButton(false);
		tip.show(getSupportFragmentManager(), DOWNLOAD_TIP_DIALOG);
		mTipsPreferencesHelper.setShowDownloadRecipeTip(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.search_recipe_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_import_page) {
			importPage(mWebView.getUrl());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the page in the background, then imports the recipe it holds.
	 */
	private void importPage(final String url) {
		mAnalyticsHelper.logTryImportRecipeFromUrlInternal();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Recipe recipe = url != null ? new RecipeBookImporter(SearchRecipeActivity.this).parseRecipeFromUrl(url) : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (recipe == null)
							Toast.makeText(getApplicationContext(), getString(R.string.no_recipe_found), Toast.LENGTH_LONG).show();
						else
							importRecipe(recipe);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onImportRecipeCompleted(Recipe recipe) {
		mAnalyticsHelper.logImportRecipeFromUrlInternal();
		new RecipeManager(this).showRecipeImportedMessage();
		startActivity(new Intent(this, ViewRecipeActivity.class).putExtra(ViewRecipeActivity.EXTRA_RECIPE_ID, recipe.getId()));
		finish();
	}
}
