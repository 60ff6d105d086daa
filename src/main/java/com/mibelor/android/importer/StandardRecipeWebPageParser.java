/*
 * Extracts a recipe from an HTML page using selector strings held in fields, and supplies the
 * values the base class's parse methods ask for. Each single-valued field comes from the first
 * element its selector matches. Preparation joins the text of all matching elements with blank
 * lines. Ingredients come from all elements matched by ingredientsSelectString and are merged into
 * one default group. The selector fields and validUrlSubPath are not assigned in this class, so
 * each must be set before the method that reads it runs.
 */
package com.mibelor.android.importer;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.vm.common.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class StandardRecipeWebPageParser extends RecipeWebPageParser {

	protected String nameSelectString;
	protected String preparationSelectString;
	protected String prepTimeSelectString;
	protected String cookTimeSelectString;
	protected String servingsSelectString;
	protected String ingredientsSelectString;
	protected String ingredientNameSelectString;
	protected String ingredientQuantitySelectString;
	protected String descriptionSelectString;
	
	protected String validUrlSubPath;

	/**
	 * When true, the name and quantity come from the two inner selectors. When false, the whole
	 * ingredient element's text becomes the name and no quantity is set.
	 */
	protected boolean parseIngredientQuantity;
	
	/**
	 * Placed between the texts of consecutive preparation elements, so a blank line separates each
	 * step.
	 */
	protected String betweenPreparationStepsString = "\n\n";
	
	public StandardRecipeWebPageParser(Context context) {
		super(context);
	}
	
	@Override
	protected String parseImageUrl() {
		return getMetaPropertyContent(getDocument(), "og:image");
	}

	@Override
	public boolean canParseHtmlDocument() {
		// A page is accepted only when the preparation selector yields non-empty text; null or
		// empty text rejects it.
		return !TextUtils.isEmpty(parsePreparation());
	}

	@Override
	public boolean canParseUrl(String url) {
		if (TextUtils.isEmpty(url)) return false;
		
		// Locale.US keeps lower-casing independent of the device locale. The match is
		// case-insensitive only when validUrlSubPath is itself lower case, and validUrlSubPath
		// must be non-null for contains.
		String lowerCaseUrl = url.toLowerCase(Locale.US);
		return lowerCaseUrl.contains(this.validUrlSubPath);
	}
	
	@Override
	protected String parseName() {
		return getFirstDocumentElementText(getDocument(), nameSelectString);
	}

	@Override
	protected String parseCookingTime() {
		return getFirstDocumentElementTextFromHtml(getDocument(), cookTimeSelectString);
	}
	
	@Override
	protected String parsePreparationTime() {
		return getFirstDocumentElementTextFromHtml(getDocument(), prepTimeSelectString);
	}

	@Override
	protected String parseServings() {
		return getFirstDocumentElementTextFromHtml(getDocument(), servingsSelectString);
	}

	@Override
	protected String parseDescription() {
		return getFirstDocumentElementTextFromHtml(getDocument(), descriptionSelectString);
	}

	@Override
	protected String parseDifficulty() {
		// This parser supplies no difficulty and no category; both methods return null.
		return null;
	}

	@Override
	protected String parseCategory() {
		return null;
	}
	
	@Override
	protected ArrayList<RecipeIngredientsGroup> parseIngredients() {
		return this.parseDefaultIngredientsGroup();
	}


	private ArrayList<RecipeIngredientsGroup> parseDefaultIngredientsGroup() {
		ArrayList<RecipeIngredientsGroup> groups = new ArrayList<RecipeIngredientsGroup>();
		
		RecipeIngredientsGroup defaultGroup = new RecipeIngredientsGroup();
		defaultGroup.setDefault(true);
		// Every ingredient lands in this single group, which is numbered 1 and marked as the
		// default.
		defaultGroup.setGroupNumber(1);
		
		IngredientsList ingredientList = getIngredientListFromElements(getDocumentElements(ingredientsSelectString));
		defaultGroup.setIngredientsList(ingredientList, false);
		
		groups.add(defaultGroup);
		
		return groups;
	}

	private IngredientsList getIngredientListFromElements(Elements ingredientsElements) {
		
		IngredientsList ingredientList = new IngredientsList();
		if (ingredientsElements != null){
			
			// The counter advances for every element, including elements that yield no ingredient
			// or are merged, so orders can have gaps. For example, elements A, B, A give A order 0
			// and B order 1; the third element is summed into A, and the counter ends at 3.
			int orderInGroup = 0;
			for (Element ingredientElement : ingredientsElements){
				
				RecipeIngredient ingredient = getIngredientFromElement(ingredientElement, orderInGroup);
				
				if (ingredient != null){
					// Duplicates are found by name through getIngredient; on a match, this
					// quantity is added to the existing entry instead of creating a second
					// ingredient.
					IngredientInGroup existingIngredient = ingredientList.getIngredient(ingredient.getName());
					if (existingIngredient == null){ //add new ingredient
						ingredientList.addIngredient(ingredient);
					}else{ //add sum quantity to the existing ingredient
						existingIngredient.sumQuantity(ingredient.getQuantity());
					}
				}
							
				orderInGroup ++;
			}
		
		}
		return ingredientList;
	}

	protected RecipeIngredient getIngredientFromElement(Element ingredientElement, int orderInGroup) {
	
		if (ingredientElement == null) return null;
		
		// A plain flag, despite its name. It is set when the name selector yields empty text,
		// which sends control to the whole-element fallback below.
		boolean exceptionHappened = false;
		
		RecipeIngredient ingredient = new RecipeIngredient();
			
		ingredient.setOrderInGroup(orderInGroup);
		
		if (parseIngredientQuantity){
		
			String ingredientName = getFirstInnerElementTextFromHtml(getContext(), ingredientElement, this.ingredientNameSelectString, Html.FROM_HTML_MODE_COMPACT);								
			String quantity = getFirstInnerElementTextFromHtml(getContext(), ingredientElement, this.ingredientQuantitySelectString, Html.FROM_HTML_MODE_COMPACT);
			
			
			if(TextUtils.isEmpty(ingredientName))	{
				exceptionHappened = true;
			}else{		
				ingredient.setName(ingredientName);
				ingredient.setQuantity(quantity);
			}
		}
		
		if(!parseIngredientQuantity || exceptionHappened){
			// Fallback: the element's entire inner HTML is converted to plain text and used as the
			// name, while the quantity stays unset.
			String strtag = CommonUtils.isNull(ingredientElement.html(),"");
			Spanned spanned = Html.fromHtml(strtag);
		
			if(spanned == null) {
				return null;
			}		
			String strWithoutHTML = spanned.toString();
		
			// Returns null for an element with no visible text; the caller skips it but still
			// advances the order counter.
			if(TextUtils.isEmpty(strWithoutHTML)) {
				return null;
			}

			ingredient.setName(strWithoutHTML);			
		}
		
		return ingredient;
	}
	
	@Override
	protected String parsePreparation() {
		String preparation = getDocumentElementsTextFromHtml(getContext(), getDocument(), preparationSelectString, betweenPreparationStepsString, Html.FROM_HTML_MODE_LEGACY);
		// Trimmed to drop leading and trailing whitespace from the joined text. A null result
		// stays null, and canParseHtmlDocument treats that as not parseable.
		if (preparation != null) return preparation.trim();
		else return null;
	}

	
}
