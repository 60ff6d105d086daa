package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;

/**
 * Loads and stores rows of the ShoppingListIngredient table, keyed by shopping list id, group
 * number and ingredient name.
 */
public class ShoppingListIngredientDAO {
	
	private String[] allColumns = { 
			"Id_ShoppingList", 
			"GroupNumber", 
			"IngredientName", 
			"IngredientOrder", 
			"Quantity", 
			"Bought" };
	private Context ApplicationContext;
	
	public ShoppingListIngredientDAO(Context context) {		
		this.ApplicationContext = context.getApplicationContext();
	}	
		
	/**
	 * Gets ingredients belonging to the group
	 * @param ingredientsGroup Group to load ingredients for
	 * @return Loaded ingredients list
	 * */
	public IngredientsList getIngredientsInGroup(ShoppingListIngredientsGroup ingredientsGroup) {
		
		IngredientsList ingredients = new IngredientsList();

		// Create where statement
		String whereStatement = "Id_ShoppingList = ? AND " 
				           	  + "GroupNumber = ?";
		String[] whereStatementArguments = {String.valueOf(ingredientsGroup.getIdShoppingList()), String.valueOf(ingredientsGroup.getGroupNumber())};
			
		// Create database cursor	
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();			
		// No ORDER BY is given, so the IngredientOrder column is not used to sort the result.
		Cursor cursor = database.query("ShoppingListIngredient", allColumns, whereStatement, whereStatementArguments, null, null, null);

		// Load the entity
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ShoppingListIngredient ingredient = cursorToShoppingListIngredient(cursor);
			ingredients.addIngredient(ingredient);
			cursor.moveToNext();
		}
		
		// make sure to close the cursor
		cursor.close();
		
		return ingredients;		
	}	
	
	/** Clears all ingredients entries of the specified list
	 * @param shoppingList List to clear ingredients for 
	 * */
	public void deleteShoppingListIngredients(ShoppingList shoppingList){
		
		String[] whereStatementArgs = {shoppingList.getId().toString()};
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		database.delete("ShoppingListIngredient", "Id_ShoppingList LIKE ?", whereStatementArgs);
	}	
	
	/**
	 * Deletes ingredients for the specified group
	 * @param ingredientsGroup The group to delete ingredients for
	 * */
	public void deleteShoppingListIngredientsInGroup(ShoppingListIngredientsGroup ingredientsGroup){
		
		String[] whereStatementArgs = {String.valueOf(ingredientsGroup.getIdShoppingList()), String.valueOf(ingredientsGroup.getGroupNumber())};
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		// Id is matched with LIKE and no wildcards, so it behaves as equality on the id text.
		database.delete("ShoppingListIngredient", "Id_ShoppingList LIKE ? AND " 
											+ "GroupNumber = ?",  whereStatementArgs);		
	}	
	
	/**
	 * Saves changes made to a shopping list ingredient
	 * @param ingredient The ingredient to save
	 * @return Zero on success, nonzero on error. 
	 * */
	public int saveShoppingListIngredient(ShoppingListIngredient ingredient){
		
		int result = -1; 
		
		// Prepare data
		ContentValues updatedVaues = new ContentValues();				
		updatedVaues.put("Id_ShoppingList", ingredient.getIdShoppingList());
		updatedVaues.put("GroupNumber", ingredient.getGroupNumber());
		updatedVaues.put("IngredientName", ingredient.getName());
		updatedVaues.put("IngredientOrder", ingredient.getOrderInGroup());
		updatedVaues.put("Quantity", ingredient.getQuantity());
		// Bought is stored as 1 or 0 and read back as true only for 1.
		updatedVaues.put("Bought", (ingredient.isBought() ? 1 : 0));
		
		// Database to use to write data
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		
		// The lookup and the update both match the name with LIKE, so a name differing only in
		// ASCII case counts as the same ingredient and is updated, not inserted.
		ShoppingListIngredient ri = getShoppingListIngredient(ingredient.getName(), ingredient.getIdShoppingList(), ingredient.getGroupNumber());
		
		// Insert a new value if this is new entry
		if (ri == null){			
			long newRowNumber = database.insert("ShoppingListIngredient", null, updatedVaues);
			if (newRowNumber == -1) { 
				result = -1;
			} else { 
				result = 0;
			}			
		// Otherwise update existing row			
		} else {
			
			String whereStatement = "Id_ShoppingList = ? AND " 
							      + "GroupNumber = ? AND " 
				                  + "IngredientName LIKE ? ESCAPE '\\'";
			String[] whereStatementArguments = {String.valueOf(ingredient.getIdShoppingList()), String.valueOf(ingredient.getGroupNumber()), escapeLike(ingredient.getName())};

			int affectedRowsNumber = database.update("ShoppingListIngredient", updatedVaues, whereStatement, whereStatementArguments);
			// Any count but one, including several rows matched by LIKE, is reported as -1.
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
	 * @param idShoppingList Id of a shopping list
	 * @param groupNumber Group number of the group to look in
	 * @return The discovered ingredient or null if it is not in the group
	 * */
	private static String escapeLike(String name) {
		return name == null ? null : name.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	public ShoppingListIngredient getShoppingListIngredient(String ingredientName, long idShoppingList, int groupNumber){
		
		ShoppingListIngredient ingredient = null;
		final String whereStatementCondition = 
				"Id_ShoppingList = ? AND " + 
				"GroupNumber = ? AND " + 
				"IngredientName LIKE ? ESCAPE '\\'";
		// % and _ in the name are escaped, so they match only themselves.
		String[] whereStatementArgs = { String.valueOf(idShoppingList), String.valueOf(groupNumber), escapeLike(ingredientName) };
		
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.query("ShoppingListIngredient", allColumns, whereStatementCondition, whereStatementArgs, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ingredient = cursorToShoppingListIngredient(cursor);
			}
		}
		// close() runs outside the null check, so a null cursor would throw here.
		cursor.close();
		return ingredient;
	}	

	/**
	 * Loads ingredient from the specified cursor
	 * @param cursor Cursor to load ingredient from, must be strongly-typed cursor of ShoppingListIngredient table
	 * @return Loaded ingredient
	 * */
	private ShoppingListIngredient cursorToShoppingListIngredient(Cursor cursor) {
		ShoppingListIngredient entity = new ShoppingListIngredient();
		// Id_ShoppingList is read with getInt although list ids are long, so ids above
		// Integer.MAX_VALUE would be truncated.
		entity.setIdShoppingList(cursor.getInt(cursor.getColumnIndex("Id_ShoppingList")));
		entity.setGroupNumber(cursor.getInt(cursor.getColumnIndex("GroupNumber")));
		entity.setName(cursor.getString(cursor.getColumnIndex("IngredientName")));
		entity.setOrderInGroup(cursor.getInt(cursor.getColumnIndex("IngredientOrder")));
		entity.setQuantity(cursor.getString(cursor.getColumnIndex("Quantity")));
		entity.setBought(cursor.getInt(cursor.getColumnIndex("Bought")) == 1);
		
		// Category is looked up by name in the Ingredient table and left unset when no match is
		// found.
		IngredientDAO dao = new IngredientDAO(ApplicationContext); 
		Ingredient e = dao.getIngredient(entity.getName());
		if (e != null){
			entity.setCategory(e.getCategory());
		}
		
		return entity;
	}	

}
