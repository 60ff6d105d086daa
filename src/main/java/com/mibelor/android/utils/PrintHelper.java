package com.mibelor.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mibelor.android.R;
import com.mibelor.android.entities.Recipe;
import com.vm.common.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;

public class PrintHelper {
	
	private ArrayList<PrintJob> mPrintJobs = new ArrayList<PrintJob>();

	// Holds the page being loaded, so it is not collected before its print job is created.
	private WebView mWebView;

	/**
	 * Prints a recipe using WebView class. 
	 *  
	 * @param recipe {@link Recipe}
	 * @param context {@link Context}
	 * @param printImage boolean if the image should be printed
	 **/
	public void doWebViewRecipePrint(final Recipe recipe, final Context context,  final boolean printImage) {
		//Prepare the web page data html
		String htmlDoc = null;
		// A bundled drawable is the default picture. The recipe's own file is used only when it
		// exists and is not empty, which avoids printing a broken image.
		if (printImage) {
			String recipeImage = "file:///android_res/drawable/meal.jpg";
			if (!TextUtils.isEmpty(recipe.getImageLink())) {
				//attach the image only if file exists and is greater than 0 bytes 
				File img = new File(recipe.getImageLink());
				if (img.exists() && img.length() > 0)
					recipeImage = "file://" + recipe.getImageLink();
			}

			String htmlTemplate = CommonUtils.getRawText(context.getResources(), "recipe_print_html_template", context.getPackageName());
			htmlTemplate = htmlTemplate.replace("RecipeImgPathPlaceholder", recipeImage);
			htmlDoc = htmlTemplate;
		}

		// Without the image option htmlDoc is still null here, so the no-image template is used.
		if (TextUtils.isEmpty(htmlDoc)) {
			htmlDoc = CommonUtils.getRawText(context.getResources(), "recipe_print_html_no_image_template", context.getPackageName());
		}		

		//fill the empty values html document with recipe info
		htmlDoc = htmlDoc.replace("RecipeTitlePlaceholder", TextUtils.htmlEncode(TextUtils.isEmpty(recipe.getName())?context.getString(R.string.no_name):recipe.getName()));

		//Servings
		htmlDoc = htmlDoc.replace("ServingsTitlePlaceholder", context.getResources().getString(R.string.view_recipe_servings));				
		htmlDoc = htmlDoc.replace("ServingsPlaceholder", TextUtils.htmlEncode(CommonUtils.isNull(recipe.getServings(),"")));
		//Preparation Time
		htmlDoc = htmlDoc.replace("PreparationTimeTitlePlaceholder", context.getResources().getString(R.string.view_recipe_preparation_time));				
		htmlDoc = htmlDoc.replace("PreparationTimePlaceholder", TextUtils.htmlEncode(CommonUtils.isNull(recipe.getPreparationTime(),"")));
		//Cooking time
		htmlDoc = htmlDoc.replace("CookingTimeTitlePlaceholder", context.getResources().getString(R.string.view_recipe_cooking_time));				
		htmlDoc = htmlDoc.replace("CookingTimePlaceholder", TextUtils.htmlEncode(CommonUtils.isNull(recipe.getCookingTime(),"")));					
		//Difficulty
		String diff = "";
		if (recipe.getRecipeDifficulty() != null)
			diff = TextUtils.htmlEncode(CommonUtils.isNull(recipe.getRecipeDifficulty().getName(),""));
		htmlDoc = htmlDoc.replace("DifficultyTitlePlaceholder", context.getResources().getString(R.string.view_recipe_difficulty));
		htmlDoc = htmlDoc.replace("DifficultyPlaceholder", diff);
		//rating
		String ratingS = "";
		if (recipe.getRating() != null)
			ratingS =  recipe.getRating().toString() + "/5";
		htmlDoc = htmlDoc.replace("RatingTitlePlaceholder", context.getResources().getString(R.string.view_recipe_rating));
		htmlDoc = htmlDoc.replace("RatingPlaceholder", ratingS);
		//Ingredients list
		htmlDoc = htmlDoc.replace("IngredientsTitlePlaceholder", context.getResources().getString(R.string.ingredients));
		// The ingredients HTML is inserted without encoding, so getIngredientsHtml must return
		// ready-made markup.
		htmlDoc = htmlDoc.replace("IngredientsPlaceholder", recipe.getIngredientsHtml(context));
		//Presentation
		String presTxt = "";
		if (!TextUtils.isEmpty(recipe.getPresentation()))
			presTxt = Html.toHtml(new SpannedString(recipe.getPresentation()));		
		htmlDoc = htmlDoc.replace("PresentationTitlePlaceholder", context.getResources().getString(R.string.view_recipe_presentation));
		htmlDoc = htmlDoc.replace("PresentationPlaceholder", presTxt);
		//Preparation
		String recTxt = "";
		if (!TextUtils.isEmpty(recipe.getRecipeTxt()))
			recTxt = Html.toHtml(new SpannedString(recipe.getRecipeTxt()));	
		htmlDoc = htmlDoc.replace("PreparationTitlePlaceholder", context.getResources().getString(R.string.view_recipe_preparation));
		htmlDoc = htmlDoc.replace("PreparationPlaceholder", recTxt);

		// The recipe name becomes the print job name, with "Print Recipe" used when the name is
		// null.
		doWebViewPrint(htmlDoc, context, CommonUtils.isNull(recipe.getName(), "Print Recipe"));		
	}


	/**
	 * performs WebView specific loading
	 * @param htmlDoc
	 * @param context
	 * @param documentName doc.name
	 **/
	private void doWebViewPrint(String htmlDoc, final Context context, final String documentName) {
		// Create the print job when content is loaded

		WebView webView = new WebView(context);
		mWebView = webView;

		// Printing has to wait until the page finishes loading, because an adapter made before
		// that would print an empty page.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				createWebPrintJob(view, context, documentName);
			}
		});

		// Generate an HTML document on the fly:
		String mimeType = "text/HTML";
		String encoding = "UTF-8";
		webView.loadDataWithBaseURL("",htmlDoc, mimeType, encoding, null);		
	}

	/**
	 * 
	 * @param webView
	 * @param context
	 * @param jobName - the printjob name 
	 */
	@SuppressLint("NewApi")
	private void createWebPrintJob(WebView webView, Context context, String jobName) {

		if (TextUtils.isEmpty(jobName))
			jobName = "(" + context.getString(R.string.no_name) + ")";
		
		// Get a PrintManager instance
		PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

		// Get a print adapter instance
		PrintDocumentAdapter printAdapter = null; 
		// The named-adapter overload exists only from LOLLIPOP on. Older releases use the
		// parameterless method, which is deprecated on newer ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
			printAdapter = webView.createPrintDocumentAdapter(jobName); 
		} else { 
			printAdapter = webView.createPrintDocumentAdapter();
		}

		// Create a print job with name and adapter instance
		PrintJob printJob = printManager.print(jobName, printAdapter,
				new PrintAttributes.Builder().build());

		// Save the job object
		mPrintJobs.add(printJob);
		mWebView = null;
	}


}
