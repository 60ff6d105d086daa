package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;

/**
 * The DAO used to load and store ingredients of the RecipeIngredient table
 * */
public class RecipeIngredientDAO {
	
	private String[] allColumns = { 
							"Id_Recipe", 
							"GroupNumber",
							"IngredientName",
							"IngredientOrder",
							"Quantity" };
	private Context ApplicationContext;
	
	public RecipeIngredientDAO(Context context) {		
		// Keeps the application context, not the caller's, so the DAO does not hold an activity
		// alive; the same context is passed to the nested IngredientDAO.
		this.ApplicationContext = context.getApplicationContext();
	}		
	
	/**
	 * Loads recipe ingredients for the specified group
	 * @param ingredientsGroup The group to load ingredients for
	 * @return The loaded ingredients list
	 * */
	public IngredientsList getIngredientsInGroup(RecipeIngredientsGroup ingredientsGroup) {
		
		IngredientsList ingredients = new IngredientsList();

		// Create where statement
		String whereStatement = "Id_Recipe = ? AND " 
				           	  + "GroupNumber = ?";
		String[] whereStatementArguments = {String.valueOf(ingredientsGroup.getIdRecipe()), String.valueOf(ingredientsGroup.getGroupNumber())};
			
		// Create database cursor	
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();			
		// No ORDER BY is given, so ingredients come back in whatever order SQLite returns them,
		// not sorted by IngredientOrder.
		Cursor cursor = database.query("RecipeIngredient", allColumns, whereStatement, whereStatementArguments, null, null, null);

		// Load the entity
		cursor.moveToFirst();
		// An empty result leaves the cursor after the last row at once, so the loop is skipped and
		// an empty list is returned.
		while (!cursor.isAfterLast()) {
			// Each row triggers a separate IngredientDAO lookup for the category, so a group of N
			// ingredients costs N extra queries.
			RecipeIngredient ingredient = cursorToRecipeIngredient(cursor);
			ingredients.addIngredient(ingredient);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return ingredients;		
	}
	
	/**
	 * Deletes ingredients for the specified recipe
	 * @param recipe The recipe to delete ingredients for
	 * */
	public void deleteRecipeIngredients(Recipe recipe){
		
		String[] whereStatementArgs = {recipe.getId().toString()};
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		// LIKE without wildcards acts as an equality test on the id text, so every ingredient of
		// this recipe across all groups is removed.
		database.delete("RecipeIngredient", "Id_Recipe LIKE ?", whereStatementArgs);		
	}
	
	/**
	 * Deletes ingredients for the specified group
	 * @param ingredientsGroup The group to delete ingredients for
	 * */
	public void deleteRecipeIngredientsInGroup(RecipeIngredientsGroup ingredientsGroup){
		
		String[] whereStatementArgs = {String.valueOf(ingredientsGroup.getIdRecipe()), String.valueOf(ingredientsGroup.getGroupNumber())};
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		database.delete("RecipeIngredient", "Id_Recipe LIKE ? AND " 
				+ "GroupNumber = ?",  whereStatementArgs);		
	}	
	
	/**
	 * Saves changes made to a recipe ingredient
	 * @param ingredient The ingredient to save
	 * @return Zero on success, nonzero on error. 
	 * */
	public int saveRecipeIngredient(RecipeIngredient ingredient){
		
		// Stays -1 unless the insert or update below reports exactly one affected row.
		int result = -1; 
		
		// Prepare data
		ContentValues updatedVaues = new ContentValues();		
		updatedVaues.put("Id_Recipe", ingredient.getIdRecipe());
		updatedVaues.put("GroupNumber", ingredient.getGroupNumber());
		updatedVaues.put("IngredientName", ingredient.getName());
		updatedVaues.put("IngredientOrder", ingredient.getOrderInGroup());
		updatedVaues.put("Quantity", ingredient.getQuantity());
		
		// Database to use to write data
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		
		// The lookup and the update below both match the name exactly.
		RecipeIngredient ri = getRecipeIngredient(ingredient.getName(), ingredient.getIdRecipe(), ingredient.getGroupNumber());
		
		// Insert a new value if this is new entry
		if (ri == null){			
			// SQLiteDatabase.insert returns -1 on failure instead of throwing.
			long newRowNumber = database.insert("RecipeIngredient", null, updatedVaues);
			if (newRowNumber == -1) { 
				result = -1;
			} else { 
				result = 0;
			}			
		// Otherwise update existing row			
		} else {
			
			String whereStatement = "Id_Recipe = ? AND " 
							      + "GroupNumber = ? AND " 
				                  + "IngredientName = ?";
			String[] whereStatementArguments = {String.valueOf(ingredient.getIdRecipe()), String.valueOf(ingredient.getGroupNumber()), String.valueOf(ingredient.getName())};

			int affectedRowsNumber = database.update("RecipeIngredient", updatedVaues, whereStatement, whereStatementArguments);
			// Any count but one is reported as an error.
			if (affectedRowsNumber != 1) {
				result = -1;
			} else { 
				result = 0;
			}					
		}
		
		return result;		
	}
	
	/**
	 * Tries to find the specified ingredient in the specified group
	 * @param ingredientName The ingredient name
	 * @param idRecipe Id of a recipe
	 * @param groupNumber Group number of the group to look in
	 * @return The discovered ingredient or null if it is not in the group
	 * */
	public RecipeIngredient getRecipeIngredient(String ingredientName, long idRecipe, int groupNumber){
		
		RecipeIngredient ingredient = null;
		final String whereStatementCondition = 
				"Id_Recipe = ? AND " + 
				"GroupNumber = ? AND " + 
				"IngredientName = ?";
		String[] whereStatementArgs = { String.valueOf(idRecipe), String.valueOf(groupNumber), ingredientName };
		
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.query("RecipeIngredient", allColumns, whereStatementCondition, whereStatementArgs, null, null, null);

		// The cursor is dereferenced by close() below even when null, so this check only guards
		// the read.
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ingredient = cursorToRecipeIngredient(cursor);
			}
		}
		cursor.close();
		return ingredient;
	}	

	/**
	 * Loads ingredient from the specified cursor
	 * @param cursor Cursor to load ingredient from, must be strongly-typed cursor of RecipeIngredient table
	 * @return Loaded ingredient
	 * */
	private RecipeIngredient cursorToRecipeIngredient(Cursor cursor) {
		RecipeIngredient entity = new RecipeIngredient();
		// Id_Recipe is read with getInt, so an id above Integer.MAX_VALUE would be truncated.
		entity.setIdRecipe(cursor.getInt(cursor.getColumnIndex("Id_Recipe")));
		entity.setGroupNumber(cursor.getInt(cursor.getColumnIndex("GroupNumber")));
		entity.setName(cursor.getString(cursor.getColumnIndex("IngredientName")));
		entity.setOrderInGroup(cursor.getInt(cursor.getColumnIndex("IngredientOrder")));
		entity.setQuantity(cursor.getString(cursor.getColumnIndex("Quantity")));
		
		// Category comes from the Ingredient table by name; when no such ingredient exists, the
		// category is left at its default.
		IngredientDAO dao = new IngredientDAO(ApplicationContext); 
		Ingredient e = dao.getIngredient(entity.getName());
		if(e != null){
			entity.setCategory(e.getCategory());
		}
		
		return entity;
	}

}
