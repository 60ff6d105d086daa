/*
 * Turns recipe-book data into XML with the platform XmlSerializer. Recipes and shopping lists are
 * built into strings through a StringWriter, and saveRecipeToRcpFile hands the recipe XML to
 * RcpFile. The pantry and the recipe categories are read through a RecipeManager and written
 * straight to a file. The file-writing methods join the path, a slash, the name and an extension,
 * then return that path, or null when a caught exception occurs.
 */
package com.mibelor.android.exporter;

import android.content.Context;
import android.database.Cursor;
import android.util.Xml;

import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.utils.RcpFile;
import com.vm.common.utils.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/** exporte des donnees de recette dans differents formats**/
public class RecipeBookExporter {

	/* Exporte une recette au format xml */
	public static String exportRecipeToXml(Recipe recipe) throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		// Optional elements below are emitted only when their value is non-null, so a reader must
		// treat any of them as absent. Booleans and numbers are always written, using
		// String.valueOf.
		serializer.startTag("", "recipe");
		
		// titre
		if (recipe.getName() != null) {
			serializer.startTag("", "title");
			serializer.text(recipe.getName());
			serializer.endTag("", "title");
		}

		// isFavorite
		serializer.startTag("", "isFavorite");
		serializer.text(String.valueOf(recipe.isFavorite()));
		serializer.endTag("", "isFavorite");

		// Infos recettes
		serializer.startTag("", "recipeinfo");
		
		// The cooking time, preparation time, servings and text fields are written verbatim, since
		// they are already strings.
		if (recipe.getCookingTime() != null) {
			serializer.startTag("", "cookingtime");
			serializer.text(recipe.getCookingTime());
			serializer.endTag("", "cookingtime");
		}
		
		if (recipe.getPreparationTime() != null) {
			serializer.startTag("", "preptime");
			serializer.text(recipe.getPreparationTime());
			serializer.endTag("", "preptime");
		}
		
		if (recipe.getRating() != null) {
			serializer.startTag("", "rating");
			serializer.text(recipe.getRating().toString());
			serializer.endTag("", "rating");
		}
		
		// effort (nom de la difficulte)
		if (recipe.getRecipeDifficulty() != null && recipe.getRecipeDifficulty().getName() != null) {
			serializer.startTag("", "effort");
			serializer.text(recipe.getRecipeDifficulty().getName());
			serializer.endTag("", "effort");
		}

		// effort (code)
		if (recipe.getRecipeDifficulty() != null && recipe.getRecipeDifficulty().getCode() != null) {
			serializer.startTag("", "effortCode");
			serializer.text(recipe.getRecipeDifficulty().getCode());
			serializer.endTag("", "effortCode");
		}


		if (recipe.getPresentation() != null) {
			serializer.startTag("", "blurb");
			serializer.text(recipe.getPresentation());
			serializer.endTag("", "blurb");
		}

		if (recipe.getServings() != null) {
			serializer.startTag("", "yield");
			serializer.text(recipe.getServings());
			serializer.endTag("", "yield");
		}
		
		// categorie
		if (recipe.getRecipeCategory() != null && recipe.getRecipeCategory().getName() != null) {
			serializer.startTag("", "genre");
			serializer.text(recipe.getRecipeCategory().getName());
			serializer.endTag("", "genre");
		}
		
		// url recette
		if (recipe.getImportUrl() != null) {
			serializer.startTag("", "source");
			serializer.text(recipe.getImportUrl());
			serializer.endTag("", "source");
		}
		
		serializer.endTag("", "recipeinfo");

		//ingredients
		serializer.startTag("", "ingredientGroups");
		// Each group gives a group element holding its number, an optional name, the default flag
		// and its ingredient list.
		for (RecipeIngredientsGroup group : recipe.getIngredientsGroups()) {			
			serializer.startTag("", "group");

			// n° de groupe
			serializer.startTag("", "groupNumber");
			serializer.text(String.valueOf(group.getGroupNumber()));
			serializer.endTag("", "groupNumber");
			
			// nom du groupe
			if (group.getGroupName() != null) {
				serializer.startTag("", "groupName");
				serializer.text(group.getGroupName());
				serializer.endTag("", "groupName");
			}

			// flag default
			serializer.startTag("", "isDefault");
			serializer.text(String.valueOf(group.isDefault()));
			serializer.endTag("", "isDefault");

			serializer.startTag("", "ingredientlist");
			
			// Ingredients are written in the order toSortedArrayList returns, and orderInGroup is
			// also stored explicitly for each one.
			for (IngredientInGroup ingredientInlist : group.getIngredientsList().toSortedArrayList()) {
				// Every ingredient in a recipe group must be a RecipeIngredient; anything else
				// throws ClassCastException out of this method.
				RecipeIngredient ingredient = (RecipeIngredient)ingredientInlist;
				serializer.startTag("", "ingredient");

				if (ingredient.getName() != null) {
					serializer.startTag("", "fooditem");
					serializer.text(ingredient.getName());
					serializer.endTag("", "fooditem");
				}

				if (ingredient.getQuantity()!= null) {
					serializer.startTag("", "quantity");
					serializer.text(ingredient.getQuantity());
					serializer.endTag("", "quantity");
				}

				// n°d'ordre dans la liste
				serializer.startTag("", "orderInGroup");
				serializer.text(String.valueOf(ingredient.getOrderInGroup()));
				serializer.endTag("", "orderInGroup");

				serializer.endTag("", "ingredient");
			}
			serializer.endTag("", "ingredientlist");							
			serializer.endTag("", "group");
		}
		serializer.endTag("", "ingredientGroups");

		//preparation
		if (recipe.getRecipeTxt() != null) {
			serializer.startTag("", "preparation");
			serializer.text(recipe.getRecipeTxt());
			serializer.endTag("", "preparation");
		}

		// The recipe root tag is never closed explicitly. XmlSerializer.endDocument closes all
		// unclosed start tags and flushes, so the writer holds a complete document.
		serializer.endDocument();
		return writer.toString();
	}

	
	/* Sauve une recette dans un fichier rcp */
	public static String saveRecipeToRcpFile(Recipe recipe, Context context, String path, String filename) {
		String fileNameAndPath = null;
		try {
			// If the XML export or RcpFile.create throws, null is returned.
			String xmlData = exportRecipeToXml(recipe);
			// For example, path "/data/out" and filename "tarte" give "/data/out/tarte.rcp".
			fileNameAndPath = path + "/" + filename +".rcp";			
			RcpFile.create(context, fileNameAndPath, recipe, xmlData);

		} catch (IOException e) {
			// Only IOException is caught here. The unchecked IllegalArgumentException and
			// IllegalStateException declared by exportRecipeToXml pass through to the caller.
			fileNameAndPath = null;
			e.printStackTrace();
		}
		return fileNameAndPath;
	}

	/* Sauve une recette dans un fichier txt */
	public static String saveRecipeToTxtFile (Recipe recipe, Context context, String path, String filename) {
		String fileNameAndPath = null;
		try {
			// The text form comes from Recipe.toString(context), so the output layout is defined
			// there.
			String txtData = recipe.toString(context);
			// The returned path is whatever saveStringToFile gives back. On IOException nothing is
			// assigned, so null is returned.
			fileNameAndPath = CommonUtils.saveStringToFile(txtData, path, filename + ".txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileNameAndPath;
	}

	/* exporte une shopping list au format xml */
	public static String exportShoppingListToXml(ShoppingList shoppingList) throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);

		serializer.startDocument("UTF-8", true);

		// The structure matches the recipe export, with a per-ingredient bought flag added and the
		// root closed explicitly before endDocument.
		serializer.startTag("", "shoppingList");
		
		// titre
		if (shoppingList.getName() != null) {
			serializer.startTag("", "name");
			serializer.text(shoppingList.getName());
			serializer.endTag("", "name");
		}
		
		//ingredients
		serializer.startTag("", "ingredientGroups");
		for (ShoppingListIngredientsGroup group : shoppingList.getIngredientsGroups()) {			
			serializer.startTag("", "group");

			// n° de groupe
			serializer.startTag("", "groupNumber");
			serializer.text(String.valueOf(group.getGroupNumber()));
			serializer.endTag("", "groupNumber");
			
			// nom du groupe
			if (group.getGroupName() != null) {
				serializer.startTag("", "groupName");
				serializer.text(group.getGroupName());
				serializer.endTag("", "groupName");
			}

			// flag default
			serializer.startTag("", "isDefault");
			serializer.text(String.valueOf(group.isDefault()));
			serializer.endTag("", "isDefault");

			serializer.startTag("", "ingredientlist");
			
			for (IngredientInGroup ingredientInlist : group.getIngredientsList().toSortedArrayList()) {
				// The cast relies on shopping-list groups holding ShoppingListIngredient entries,
				// which the group's converting setIngredientsList ensures. A list stored with
				// conversion turned off could make this throw.
				ShoppingListIngredient ingredient = (ShoppingListIngredient)ingredientInlist;
				serializer.startTag("", "ingredient");

				if (ingredient.getName() != null) {
					serializer.startTag("", "fooditem");
					serializer.text(ingredient.getName());
					serializer.endTag("", "fooditem");
				}

				if (ingredient.getQuantity()!= null) {
					serializer.startTag("", "quantity");
					serializer.text(ingredient.getQuantity());
					serializer.endTag("", "quantity");
				}

				// n°d'ordre dans la liste
				serializer.startTag("", "orderInGroup");
				serializer.text(String.valueOf(ingredient.getOrderInGroup()));
				serializer.endTag("", "orderInGroup");

				// ingredient achete
				serializer.startTag("", "bought");
				// The bought state is always written as "true" or "false".
				serializer.text(String.valueOf(ingredient.isBought()));
				serializer.endTag("", "bought");
				serializer.endTag("", "ingredient");
			}
			serializer.endTag("", "ingredientlist");							
			serializer.endTag("", "group");
		}
		serializer.endTag("", "ingredientGroups");

		serializer.endTag("", "shoppingList");
		serializer.endDocument();
		return writer.toString();
	}
	
	/** sauve le contenu du pantry de l'utilisateur dans un fichier xml 
	 * 
	 * @return le nom du fichier, null si erreur
	 */
	public static String savePantryToXmlFile(Context context, String filePath, String fileName) {
		String fileNameAndPath = null;
		FileOutputStream fos = null;
		
		try {
			// The path is built before the file is opened; each exception caught below sets it
			// back to null.
			fileNameAndPath = filePath + "/" + fileName + ".xml";
			// If opening the file fails, fos stays null, the catch resets the returned path, and
			// closeQuietly skips the close.
			fos = new FileOutputStream (fileNameAndPath);
			
			XmlSerializer serializer = Xml.newSerializer();			
			// With a stream and an encoding, the serializer writes encoded bytes straight to the
			// file instead of building a string first.
			serializer.setOutput(fos, "utf-8");
			
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "records");
			// The type attribute on the root tells the two record files apart: "Pantry" here and
			// "RecipeCategories" in saveRecipeCategoriesToXmlFile.
			serializer.attribute(null, "type", "Pantry");
			
			RecipeManager rm = new RecipeManager(context);
			Cursor c = rm.getIngredientsCursor("");	
			// On an empty cursor, moveToFirst returns false and isAfterLast is true, so the loop
			// writes no record and the file holds only the empty root.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Ingredient ingredient = rm.cursorToIngredient(c);
				serializer.startTag("", "record");
				serializer.attribute(null, "Name", ingredient.getName());
				// An ingredient without a category gets an empty category attribute instead of a
				// missing one, so every record carries both attributes.
				serializer.attribute(null, "category", ingredient.getCategory()!=null ? ingredient.getCategory().getCode() : "");
				serializer.endTag("", "record");
				c.moveToNext();
			}
			// The cursor is closed before endDocument, once the last record has been written.
			c.close();
			
			serializer.endTag("", "records");
			serializer.endDocument();					

		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			fileNameAndPath = null;
			e.printStackTrace();
		} finally {
			// The stream is closed on both success and failure paths. When a caught exception
			// occurs, the file may already exist on disk even though null is returned.
			closeQuietly(fos);
		}
		
		return fileNameAndPath;
		
	}
	
	/** sauve la liste des recipe categories dans un fichier xml 
	 * 
	 * @return le nom du fichier, null si erreur
	 */
	public static String saveRecipeCategoriesToXmlFile(Context context, String filePath, String fileName) {
		String fileNameAndPath = null;
		FileOutputStream fos = null;
		
		try {
			fileNameAndPath = filePath + "/" + fileName + ".xml";
			fos = new FileOutputStream (fileNameAndPath);
			
			XmlSerializer serializer = Xml.newSerializer();			
			serializer.setOutput(fos, "utf-8");
			
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "records");
			serializer.attribute(null, "type", "RecipeCategories");		
			RecipeManager rm = new RecipeManager(context);
			for (RecipeCategory category : rm.getRecipeCategories()) {
				serializer.startTag("", "record");
				serializer.attribute(null, "Name", category.getName());
				// The category order is stored as decimal text, for example order 3 becomes
				// LogicalOrder="3".
				serializer.attribute(null, "LogicalOrder", String.valueOf(category.getOrder()));
				serializer.endTag("", "record");
			}			
			serializer.endTag("", "records");
			serializer.endDocument();					

		} catch (IllegalArgumentException | IllegalStateException | IOException e) {
			fileNameAndPath = null;
			e.printStackTrace();
		} finally {
			closeQuietly(fos);
		}
		
		return fileNameAndPath;
	}

	/**
	 * Close failures are only printed, so a caller that reached this point after a successful
	 * write still gets the file path back.
	 */
	private static void closeQuietly(FileOutputStream fos) {
		try {
			if (fos != null)
				fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
