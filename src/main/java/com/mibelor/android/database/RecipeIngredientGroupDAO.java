package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredient;
import com.mibelor.android.entities.RecipeIngredientsGroup;

import java.util.ArrayList;

/**
 * Loads and stores rows of the RecipeIngredientGroup table, keyed by recipe id and group number,
 * together with each group's ingredients.
 */
public class RecipeIngredientGroupDAO {
	
	private String[] allColumns = { 
			"Id_Recipe",
			"GroupNumber",
			"Name",
			"IsDefault"};
	
	private Context ApplicationContext;
	
	public RecipeIngredientGroupDAO(Context context) {		
		this.ApplicationContext = context.getApplicationContext();
	}		
	
	/**
	 * Gets a list of ingredients groups for the specified recipe
	 * @param recipe The recipe to load ingredients groups for
	 * @return List of ingredients groups in recipe
	 * */
	public ArrayList<RecipeIngredientsGroup> getRecipeIngredientsGroups(Recipe recipe){
		
		ArrayList<RecipeIngredientsGroup> groups = new ArrayList<RecipeIngredientsGroup>();

		// Create where statement
		String whereStatement = "Id_Recipe = ?";
		String[] whereStatementArguments = {String.valueOf(recipe.getId())};
			
		// Create database cursor	
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();			
		
		Cursor cursor = database.query("RecipeIngredientGroup", 
				allColumns, 
				whereStatement, 
				whereStatementArguments, 
				null, 
				null, 
				"GroupNumber ASC"); // Sort by group number

		// Load the entity
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			RecipeIngredientsGroup group = cursorToRecipeIngredientsGroup(cursor);
			
			// Do load ingredients for the group
			RecipeIngredientDAO dao = new RecipeIngredientDAO(ApplicationContext);
			// Each group triggers a further query for its ingredients, so loading a recipe with G
			// groups costs G extra queries plus the per-ingredient category lookups.
			group.setIngredientsList(dao.getIngredientsInGroup(group));
			groups.add(group);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		
		return groups;	
	} 	
	
	/**
	 * Deletes ingredients groups of the recipe
	 * @param recipe The recipe to delete ingredients groups from
	 * */
	public void deleteRecipeIngredientsGroups(Recipe recipe){
		
		String[] whereStatementArgs = {recipe.getId().toString()};
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		// Removes only the group rows; ingredient rows of the recipe need a separate delete
		// through RecipeIngredientDAO.
		database.delete("RecipeIngredientGroup", "Id_Recipe LIKE ?", whereStatementArgs);
	}	
	
	/**
	 * Saves changes made to the recipe ingredients group
	 * @param ingredientsGroup The ingredients group to save
	 * @return Zero on success, nonzero on failure 
	 * */
	public int saveRecipeIngredientsGroup(RecipeIngredientsGroup ingredientsGroup){
		
		// Prepare data
		ContentValues updatedVaues = new ContentValues();		
		updatedVaues.put("Id_Recipe", ingredientsGroup.getIdRecipe());
		updatedVaues.put("GroupNumber", ingredientsGroup.getGroupNumber());
		updatedVaues.put("Name", ingredientsGroup.getGroupName());
		updatedVaues.put("IsDefault", (ingredientsGroup.isDefault() ? 1 : 0));
		
		// Database to use to write data
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		
		// Existence is checked first so the same call both creates and updates; the (Id_Recipe,
		// GroupNumber) pair is treated as the key.
		RecipeIngredientsGroup rp = getRecipeIngredientsGroup(ingredientsGroup.getIdRecipe(), ingredientsGroup.getGroupNumber());
		
		// Insert a new value if this is new entry
		if (rp == null){			
			long newRowNumber = database.insert("RecipeIngredientGroup", null, updatedVaues);
			if (newRowNumber == -1) { 
				return -1;
			}			
		// Otherwise update existing row			
		} else {
			
			String whereStatement = "Id_Recipe = ? AND " 
		                          + "GroupNumber = ?";
			String[] whereStatementArguments = {String.valueOf(ingredientsGroup.getIdRecipe()), String.valueOf(ingredientsGroup.getGroupNumber())};

			int affectedRowsNumber = database.update("RecipeIngredientGroup", updatedVaues, whereStatement, whereStatementArguments);
			// If the update fails, the method returns before touching the ingredients, so the old
			// ingredient rows are kept.
			if (affectedRowsNumber != 1) {
				return -1;
			}					
		}
		// Save ingredients
		RecipeIngredientDAO recipeIngredientDAO = new RecipeIngredientDAO(ApplicationContext);
		
		// Delete previous values
		recipeIngredientDAO.deleteRecipeIngredientsInGroup(ingredientsGroup);					
		// Enter new data
		for (IngredientInGroup ri : ingredientsGroup.getIngredientsList().toArrayList()){
			// Only RecipeIngredient items are stored; other IngredientInGroup kinds in the list
			// are skipped silently.
			if (ri instanceof RecipeIngredient){
				RecipeIngredient recipeIngredient = (RecipeIngredient)ri;
				// Set key values of the group the ingredient belongs to
				recipeIngredient.setIdRecipe(ingredientsGroup.getIdRecipe());
				recipeIngredient.setGroupNumber(ingredientsGroup.getGroupNumber());
				// The result is ignored, so a failed ingredient save still leaves this method
				// returning 0.
				recipeIngredientDAO.saveRecipeIngredient(recipeIngredient);
			}
		}					
		
		return 0;
	}
	
	/**
	 * Gets ingredients group by identificator
	 * @param idRecipe Id of the recipe that group belongs to
	 * @param groupNumber Number of group to find
	 * @return The found group, or null if it can not be found
	 * */
	public RecipeIngredientsGroup getRecipeIngredientsGroup(long idRecipe, int groupNumber){
		
		RecipeIngredientsGroup ingredientsGroup = null;
		
		// The WHERE statement to find ingredients group
		String whereStatement = "Id_Recipe = ? AND " 
                + "GroupNumber = ?";
		String[] whereStatementArguments = {String.valueOf(idRecipe), String.valueOf(groupNumber)};		
		
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.query("RecipeIngredientGroup", allColumns, whereStatement, whereStatementArguments, null, null, null);

		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				ingredientsGroup = cursorToRecipeIngredientsGroup(cursor);
			}
		}
		cursor.close();
		return ingredientsGroup;
	}
	
    private RecipeIngredientsGroup cursorToRecipeIngredientsGroup(Cursor cursor) {
    	RecipeIngredientsGroup ingredientsGroup = new RecipeIngredientsGroup();
    	ingredientsGroup.setIdRecipe(cursor.getInt(cursor.getColumnIndex("Id_Recipe")));
    	ingredientsGroup.setGroupNumber(cursor.getInt(cursor.getColumnIndex("GroupNumber")));
    	ingredientsGroup.setGroupName(cursor.getString(cursor.getColumnIndex("Name")));
    	// Only the value 1 means default; any other stored number reads as false, matching the 1/0
    	// written on save.
    	ingredientsGroup.setDefault(cursor.getInt(cursor.getColumnIndex("IsDefault")) == 1);
		return ingredientsGroup;
	}

}
