package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is responsible to persist {@link com.mibelor.android.entities.Recipe} to the database,
 * read it excecuting query, update it and remove it from database.
 */
public class RecipeDAO {
	
	private Context ApplicationContext;
	
    // Database fields
    private String[] allColumns = { 
    		"_id",
    		"Name", 
    		"CookingTime",
    		"PreparationTime",
    		"Presentation",
    		"Servings",
    		"Rating",
    		"Id_RecipeCategory",
    		"Id_Difficulty",
    		"RecipeTxt",
    		"ImageLink",
    		"ImportUrl",
    		"IsFavorite",
    		"LastUpdateTime",
    		"LastOpenedTime",
    		"InsertTime"};
    
	/**
	 * Class constructor.
	 * 
	 * @param context the context in which the class operates.
	 */
	public RecipeDAO(Context context) {
		ApplicationContext = context.getApplicationContext();
	}
	
	/**
	 * Notify recipe change and refresh all views/intents.
	 */
	public void onRecipeChanged() {
		LogHelper.infoLog("RecipeBook", "Notify recipe change...");
		Intent intent = new Intent();
		intent.setAction("com.mibelor.android.RECIPE_CHANGED");
		ApplicationContext.sendBroadcast(intent);
	}

	public Recipe getRecipe(long recipeId) {
	    Recipe recipe = new Recipe();

	    //Selecting to database
	    String selectionParams[] = {String.valueOf(recipeId)}; 
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = 
	    		database.query("Recipe", 
	        		       allColumns, "_id" + " = ?", selectionParams, null, null, null);
	    if (cursor != null) {
		    cursor.moveToFirst();
		    
		    //Building recipe object
		    if (!cursor.isAfterLast()) {
		    	recipe = cursorToRecipe(cursor);
		    }
	    }
	
	    cursor.close();
	    
	    // Runs even when no row matched, loading groups for an empty recipe with no id.
	    RecipeIngredientGroupDAO ingredientGroupDAO = new RecipeIngredientGroupDAO(ApplicationContext);
	    recipe.setIngredientsGroups(ingredientGroupDAO.getRecipeIngredientsGroups(recipe));
	    
		return recipe;
	}

	public Recipe getRecipe(String recipeName) {
	    Recipe recipe = new Recipe();

	    //Selecting to database
	    String selectionParams[] = {recipeName}; 
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = 
	    		database.query("Recipe", 
	        		       allColumns, "Name" + " = ?", selectionParams, null, null, "LastUpdateTime" + " DESC");
	    if (cursor != null) {
		    cursor.moveToFirst();
		    
		    //Building recipe object
		    if (!cursor.isAfterLast()) {
		    	recipe = cursorToRecipe(cursor);
		    }
	    }
	
	    cursor.close();

	    RecipeIngredientGroupDAO ingredientGroupDAO = new RecipeIngredientGroupDAO(ApplicationContext);
	    recipe.setIngredientsGroups(ingredientGroupDAO.getRecipeIngredientsGroups(recipe));
	    
		return recipe;
	}
	
	public ArrayList<Recipe> getRecipesByName(String recipeName) {
		ArrayList<Recipe> recipes = new ArrayList<Recipe>();

	    //Selecting to database
	    String selectionParams[] = {recipeName}; 
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = 
	    		database.query("Recipe", 
	        		       allColumns, "Name" + " = ?", selectionParams, null, null, "LastUpdateTime" + " DESC");
	    // The cursor is not null-checked here, unlike getRecipe.
	    cursor.moveToFirst();
	    
	    while (!cursor.isAfterLast()) {
	      Recipe friendsI = cursorToRecipe(cursor);
	      recipes.add(friendsI);
	      cursor.moveToNext();
	    }
	
	    cursor.close();
	    
		return recipes;
	}
	
	/**
	 * Remove recipe and its ingredients from the database.
	 * @param recipe: the recipe to remove.
	 */
	public void deleteRecipe(Recipe recipe) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    RecipeIngredientGroupDAO ingredientsGroupDAO = new RecipeIngredientGroupDAO(ApplicationContext);
	    RecipeIngredientDAO ingredientsDAO = new RecipeIngredientDAO(ApplicationContext);
	    
	    //Removing recipe ingredients
	    ingredientsGroupDAO.deleteRecipeIngredientsGroups(recipe);
	    ingredientsDAO.deleteRecipeIngredients(recipe);
	    
	    //Removing recipe
	    String whereArgs[] = {recipe.getId().toString()};
	    // Matching the id with LIKE works for plain digit strings, since they contain no wildcard
	    // characters.
	    database.delete("Recipe", "_id" + " LIKE ?", whereArgs);
	    onRecipeChanged();
	}
	
	/**
	 * Get all recipes cursor through a select to the database. 
	 * @param order: sql query order
	 */
	public Cursor getAllRecipesCursor(String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    Cursor cursor = 
	    		database.query("Recipe", 
	    		               allColumns, 
	    		               null, 
	    		               null, 
	    		               null, 
	    		               null, 
	    		               order);
	    
	    // The caller owns the returned cursor and must close it.
	    return cursor;
	}
	
	/**
	 * Get recipes select cursor through a select to the database filtered by category and the name string. 
	 * @param category: the category filter
	 * @param filter: the recipe name contains filter.
	 * @param order: sql query order
	 */
	public Cursor getFilteredRecipesCursor(RecipeCategory category, CharSequence filter, String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    String selectionParams[] = {"%" + filter + "%", category.getId().toString()}; //Filter will use before and after match type
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "Name" + " LIKE ? AND " + "Id_RecipeCategory" + " LIKE ?", 
	    		               selectionParams, null, null, order);
	    
	    return cursor;
	}
	
	/**
	 * Get recipes select cursor through a select to the database filtered by category. 
	 * @param category: the category filter
	 * @param order: sql query order
	 */
	public Cursor getFilteredRecipesCursor(RecipeCategory category, String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    String selectionParams[] = {category.getId().toString()};
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "Id_RecipeCategory" + " = ?", 
	    		               selectionParams, null, null, order);
	    
	    return cursor;
	}

	/**
	 * Get recipes select cursor through a select to the database filtered by empty category and the name string. 
	 * @param filter: the recipe name contains filter.
	 * @param order: sql query order
	 */
	public Cursor getFilteredRecipesWithoutCategoryCursor(CharSequence filter, String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    String selectionParams[] = {"%" + filter + "%"}; //Filter will use before and after match type
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "Name" + " LIKE ? AND " + "Id_RecipeCategory" + " is null", 
	    		               selectionParams, null, null, order);
	    
	    return cursor;
	}
	
	/**
	 * Get recipes select cursor through a select to the database filtered by empty category. 
	 * @param order: sql query order
	 */
	public Cursor getRecipesWithoutCategoryCursor(String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "Id_RecipeCategory" + " is null", 
	    		               null, null, null, order);
	    
	    return cursor;
	}

	/**
	 * Get recipes select cursor through a select to the database filtered by the specified name. 
	 * @param filter: the recipe name contains filter.
	 * @param order: sql query order
	 */
	public Cursor getFilteredRecipesCursor(CharSequence filter, String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    String selectionParams[] = {"%" + filter + "%"}; //Filter will use before and after match type
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "Name" + " LIKE ?", 
	    		               selectionParams, null, null, order);
	    
	    return cursor;
	}
	
	/**
	 * Get the favorite recipes select cursor through a select to the database filtered by the specified name.
	 * @param filter : the name filter.
	 * @param order : database order query.
	 */
	public Cursor getFilteredFavoriteRecipesCursor(CharSequence filter, String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    String selectionParams[] = {"%" + filter + "%", "1"};
	    // IsFavorite is stored as 1 or 0, so matching "1" selects favourites only.
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "Name" + " LIKE ? AND " + "IsFavorite" + " LIKE ?", 
	    		               selectionParams, null, null, order);
	    
	    return cursor;
	}
	
	/**
	 * Get the favorite recipes filtered by the specified name.
	 * @param filter : the name filter.
	 * @param order : database order query.
	 */
	public ArrayList<Recipe> getFilteredFavoriteRecipes(CharSequence filter, String order) {
	    ArrayList<Recipe> recipes = new ArrayList<Recipe>();
	    
	    Cursor cursor = getFilteredFavoriteRecipesCursor(filter, order);    
	    cursor.moveToFirst();
	    
	    while (!cursor.isAfterLast()) {
	      Recipe recipe = cursorToRecipe(cursor);
	      recipes.add(recipe);
	      cursor.moveToNext();
	    }
	
	    cursor.close();
	    
	    return recipes;
	}
	
	/**
	 * Get the favorite recipes select cursor through a select to the database.
	 * @param order : database order query.
	 */
	public Cursor getFavoriteRecipesCursor(String order) {
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    //Selecting to database
	    String selectionParams[] = {"1"};
	    Cursor cursor =
	    		database.query("Recipe", allColumns, 
	    		               "IsFavorite" + " LIKE ?", 
	    		               selectionParams, null, null, order);
	    
	    return cursor;
	}
	
	/**
	 * Get favorite recipes.
	 * @param order : database order query.
	 */
	public ArrayList<Recipe> getFavoriteRecipes(String order) {
	    ArrayList<Recipe> recipes = new ArrayList<Recipe>();
	    
	    Cursor cursor = getFavoriteRecipesCursor(order);    
	    cursor.moveToFirst();
	    
	    while (!cursor.isAfterLast()) {
	      Recipe recipe = cursorToRecipe(cursor);
	      recipes.add(recipe);
	      cursor.moveToNext();
	    }
	
	    cursor.close();
	    
	    return recipes;
	}
	
	/**
	 * Closes the cursor it is given; callers must not use it afterwards. A null cursor yields an
	 * empty list.
	 */
	private ArrayList<Recipe> getCursorRecipes(Cursor cursor) {
		ArrayList<Recipe> recipes = new ArrayList<Recipe>();
		if (cursor != null) {
		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      Recipe recipe = cursorToRecipe(cursor);
		      recipes.add(recipe);
		      cursor.moveToNext();
		    }
		
		    cursor.close();
		}
		return recipes;
	}
	
	/**
	 * Returns recipes in random order, filtered by ingredient name if a search box text is specified.
	 * @param searchBoxText the ingredient name filter.
	 */
	public ArrayList<Recipe> getFilteredRandomRecipes(CharSequence searchBoxText) {
		Cursor cursor = getFilteredRandomRecipesCursor(searchBoxText);
		return getCursorRecipes(cursor);
	}
	
	/**
	 * Returns a cursor over recipes in random order, filtered by ingredient name if a search box text is specified.
	 * @param searchBoxText the ingredient name filter.
	 */
	public Cursor getFilteredRandomRecipesCursor(CharSequence searchBoxText) {
	    Cursor cursor = null;
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    // Empty or null text skips the ingredient join and returns all recipes shuffled.
	    if (TextUtils.isEmpty(searchBoxText)) {
			cursor = database.query("Recipe", 
								               allColumns, 
								               null, 
								               null, 
								               null, 
								               null, 
								               "RANDOM()");
	    } else {
		    // DISTINCT is needed because the join yields one row per matching ingredient; a recipe
		    // with two matching ingredients would otherwise appear twice.
		    String query = "SELECT DISTINCT "
		    		     + "recipes." + "_id" + ", " 
		    		     + "recipes." + "Name" + ", " 
		    		     + "recipes." + "CookingTime" + ", " 
		    		     + "recipes." + "PreparationTime" + ", " 
		    		     + "recipes." + "Presentation" + ", " 
		    		     + "recipes." + "Servings" + ", " 
		    		     + "recipes." + "Rating" + ", " 
		    		     + "recipes." + "Id_RecipeCategory" + ", " 
		    		     + "recipes." + "Id_Difficulty" + ", " 
		    		     + "recipes." + "RecipeTxt" + ", " 
		    		     + "recipes." + "ImageLink" + ", " 
		    		     + "recipes." + "ImportUrl" + ", " 
		    		     + "recipes." + "IsFavorite" + ", " 
		    		     + "recipes." + "LastUpdateTime" + ", " 
		    		     + "recipes." + "LastOpenedTime" + ", " 
		    		     + "recipes." + "InsertTime" + " "
		    		     + "FROM " + "Recipe" + " recipes "
		    		     + "INNER JOIN " + "RecipeIngredient" + " ingredients "
		    		     + "ON recipes." + "_id" + " = ingredients." + "Id_Recipe" + " "
		    		     + "WHERE ingredients." + "IngredientName" + " LIKE ? "
		    		     + "ORDER BY RANDOM()";
		    
		    String selectionParams[] = {"%" + searchBoxText + "%"};
		    cursor = database.rawQuery(query, selectionParams);
	    }
	    
	    return cursor;
	}
	
	/**
	 * This method rates a recipes and saves the new rate into database.
	 * @param recipe the recipe filter.
	 * @param rating the new recipe rate.
	 */
	public int saveRecipeRating(Recipe recipe, int rating) {
	    ContentValues values = new ContentValues();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		values.put("Rating", rating);
	    
	    //Updating row
	    int numrows = -1;
	  
	    if (recipe.getId() != null) {
		    String whereArgs []= {recipe.getId().toString()};
		    numrows = database.update("Recipe", values, "_id" + " LIKE ?", whereArgs);
		    if (numrows != 1)
		        return -1;
	    }
	    
	    onRecipeChanged();
	    
	    return numrows;
	}

	/**
	 * This method clears the category of all recipes that belong to the category specified.
	 * @param category the category to detach the recipes from.
	 * @return the number of recipes affected, or -1 if there is none.
	 */
	public int removeRecipesFromCategory(RecipeCategory category) {
	    ContentValues values = new ContentValues();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    values.putNull("Id_RecipeCategory");
	    
	    //Updating row
	    int numrows = -1;
	  
	    if (category.getId() != null) {
		    String whereArgs []= {category.getId().toString()};
		    numrows = database.update("Recipe", values, "Id_RecipeCategory" + " = ?", whereArgs);
		    // Returns -1 when no recipe was detached, and skips the change broadcast.
		    if (numrows < 1)
		        return -1;
	    }
	    
	    onRecipeChanged();
	    
	    return numrows;
	}
	
	/**
	 * Add specified recipe to the favorites.
	 * @param oldRecipe: the recipe to mark as favorite.
	 */
	public int addRecipeToFavorites(Recipe oldRecipe) {	
		return saveRecipeIsFavorite(oldRecipe, true);
	}

	/**
	 * Remove specified recipe from the favorites.
	 * @param oldRecipe: the recipe to unmark as favorite.
	 */
	public int removeRecipeFromFavorites(Recipe oldRecipe) {
		return saveRecipeIsFavorite(oldRecipe, false);
	}
	
	public int saveRecipeIsFavorite(Recipe recipe, boolean isFavorite) {
	    ContentValues values = new ContentValues();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		// Stored as 1 or 0 to match the "1" comparisons used by the favourite queries.
		values.put("IsFavorite", isFavorite ? 1 : 0);
	    
	    //Updating row
	    int numrows = -1;
	  
	    if (recipe.getId() != null) {
		    String whereArgs []= {recipe.getId().toString()};
		    numrows = database.update("Recipe", values, "_id" + " LIKE ?", whereArgs);
		    if (numrows != 1)
		        return -1;
	    }
	    
	    onRecipeChanged();
	    
	    return numrows;
	}
	
	/**
	 * Saves last opened time for the selected recipe.
	 * @param recipe : the recipe to save the last open time to.
	 * @param lastOpenedTime : the time to save to database.
	 */
	public int saveRecipeLastOpenedTime(Recipe recipe, Date lastOpenedTime) {
		String actualDate = CommonUtils.getStringDateTime(lastOpenedTime);
	    ContentValues values = new ContentValues();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		values.put("LastOpenedTime", actualDate);
	    
	    //Updating row
	    int numrows = -1;
	  
	    if (recipe.getId() != null) {
		    String whereArgs []= {recipe.getId().toString()};
		    numrows = database.update("Recipe", values, "_id" + " LIKE ?", whereArgs);
		    if (numrows != 1)
		        return -1;
	    }
	    
	    onRecipeChanged();
	    
	    return numrows;
	}

	/**
	 * Persist recipe to the database.
	 * @param recipe: the recipe to save to database.
	 * @return the recipe saved.
	 */
	public Recipe saveRecipe(Recipe recipe) {
	    ContentValues values = new ContentValues();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		values.put("Name", recipe.getName());
		values.put("CookingTime", recipe.getCookingTime());
		values.put("PreparationTime", recipe.getPreparationTime());
		values.put("Presentation", recipe.getPresentation());
		values.put("Servings", recipe.getServings());
		values.put("Rating", recipe.getRating());
		values.put("Id_RecipeCategory", recipe.getRecipeCategory() != null ? recipe.getRecipeCategory().getId() : null);
		values.put("Id_Difficulty", recipe.getRecipeDifficulty() != null ? recipe.getRecipeDifficulty().getId() : null);
		values.put("RecipeTxt", recipe.getRecipeTxt());
		values.put("ImageLink", recipe.getImageLink());
		values.put("ImportUrl", recipe.getImportUrl());
		
	    //Refreshing last update time, insert time will be updated only in case of insert...
	    String actualDate = CommonUtils.getStringDateTime(new Date(System.currentTimeMillis()));
		values.put("LastUpdateTime", actualDate);
		values.put("IsFavorite", recipe.isFavorite() ? 1 : 0);
	    
		if(recipe.getId() == null){
			values.put("InsertTime", actualDate);
			long newRecipeId = database.insert("Recipe", null, values);
			// On insert failure null is returned before any ingredients are written or listeners
			// notified.
			if (newRecipeId == -1)
				return null;
			
			recipe.setId(newRecipeId);
		} else {
		
		    //Updating row
		    String whereArgs []= {recipe.getId().toString()};
		    int numrows = database.update("Recipe", values, "_id" + " LIKE ?", whereArgs);
		    if(numrows != 1)
		    	return null;
		}
	    
	    //Saving ingredients groups
		RecipeIngredientGroupDAO ingredientsGroupDAO = new RecipeIngredientGroupDAO(ApplicationContext);
		RecipeIngredientDAO ingredientsDAO = new RecipeIngredientDAO(ApplicationContext);
		// Existing groups and ingredients are deleted and the current list rewritten, so entries
		// removed in the editor disappear from the database.
		ingredientsGroupDAO.deleteRecipeIngredientsGroups(recipe);
		ingredientsDAO.deleteRecipeIngredients(recipe);//For replacing removed ones...
		// getIngredientsGroups() must not be null here or the loop throws after the recipe row is
		// already saved.
		for (RecipeIngredientsGroup group : recipe.getIngredientsGroups()) {
			// The recipe id is set on each group first because a newly inserted recipe only has
			// its id after the insert above.
			group.setIdRecipe(recipe.getId());
    		ingredientsGroupDAO.saveRecipeIngredientsGroup(group);
    	}
	    
	    onRecipeChanged();
    
		return recipe;
	}

	/**
	 * Returns the recipe numbers belongs to the selected category.
	 * @param category the category to return count.
	 * @return the recipes count belonging to this category.
	 */
	public static long getCategoryRecipesCount(RecipeCategory category) {
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		long recipesCount = DatabaseUtils.queryNumEntries(database, "Recipe",
				"Id_RecipeCategory" + " = ?", new String[]{String.valueOf(category.getId())});
		return recipesCount;
	}

	public Recipe cursorToRecipe(Cursor cursor) {
		Recipe recipe = new Recipe();
		recipe.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		recipe.setName(cursor.getString(cursor.getColumnIndex("Name")));
		recipe.setCookingTime(cursor.getString(cursor.getColumnIndex("CookingTime")));
		recipe.setPreparationTime(cursor.getString(cursor.getColumnIndex("PreparationTime")));
		recipe.setPresentation(cursor.getString(cursor.getColumnIndex("Presentation")));
		if (!cursor.isNull(cursor.getColumnIndex("Servings"))) {
		    recipe.setServings(cursor.getString(cursor.getColumnIndex("Servings")));
		}
		if (!cursor.isNull(cursor.getColumnIndex("Rating"))) {
		    recipe.setRating(cursor.getInt(cursor.getColumnIndex("Rating")));
		}
		recipe.setRecipeTxt(cursor.getString(cursor.getColumnIndex("RecipeTxt")));
		recipe.setImageLink(cursor.getString(cursor.getColumnIndex("ImageLink")));
		recipe.setImportUrl(cursor.getString(cursor.getColumnIndex("ImportUrl")));
		
		// getInt returns 0 for a NULL column and autoboxing never yields null, so this check
		// always passes and a category lookup runs even for uncategorised recipes; the lookup for
		// id 0 returns an empty category.
		Integer idRecipeCategory = cursor.getInt(cursor.getColumnIndex("Id_RecipeCategory"));
		RecipeCategoryDAO recipeCategoryDAO = new RecipeCategoryDAO(ApplicationContext);
		if (idRecipeCategory != null) {
			recipe.setRecipeCategory(recipeCategoryDAO.getRecipeCategory(idRecipeCategory.intValue()));
		}
		
		// Same as the category id: a NULL difficulty reads as 0 and the lookup is always made.
		Integer idDifficulty = cursor.getInt(cursor.getColumnIndex("Id_Difficulty"));
		DifficultyDAO difficultyDAO = new DifficultyDAO(ApplicationContext);
		if (idDifficulty != null) {
			recipe.setRecipeDifficulty(difficultyDAO.getDifficulty(idDifficulty.intValue()));
		}
		
		recipe.setIsFavorite(cursor.getInt(cursor.getColumnIndex("IsFavorite")) == 1);
		
		String lastUpdateDateString = cursor.getString(cursor.getColumnIndexOrThrow("LastUpdateTime"));
		recipe.setLastUpdateTime(CommonUtils.getDateTime(lastUpdateDateString));
		
		String lastOpenedDateString = cursor.getString(cursor.getColumnIndexOrThrow("LastOpenedTime"));
		// LastOpenedTime stays unset on recipes never opened, so it is read only when present.
		if (lastOpenedDateString != null) {
			recipe.setLastOpenedTime(CommonUtils.getDateTime(lastOpenedDateString));
		}
		
		String insertDateString = cursor.getString(cursor.getColumnIndexOrThrow("InsertTime"));
		recipe.setInsertTime(CommonUtils.getDateTime(insertDateString));
		
		return recipe;
	}
	
	/**
	 * Returns the recipe id property from cursor
	 * @param cursor: the recipe cursor.
	 * @return the recipe Id
	 */
	public long getRecipeIdFromCursor(Cursor cursor) {
		return cursor.getLong(cursor.getColumnIndex("_id"));
	}
	
}
