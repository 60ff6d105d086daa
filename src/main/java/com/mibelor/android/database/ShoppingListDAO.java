package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;

import java.util.Date;

/**
 * Loads and stores rows of the ShoppingList table and sends a broadcast after each change, so
 * listeners can refresh.
 */
public class ShoppingListDAO {	
	
	private String[] allColumns = { 
			"_id", 
			"Name", 
			"LastUpdateTime", 
			"LastOpenedTime", 
			"InsertTime"};		
	private Context ApplicationContext; 
	
	public ShoppingListDAO(Context context) {
		this.ApplicationContext = context.getApplicationContext();
	}
	
	/** Broadcasts that the shopping lists have changed */
	public void onShoppingListChanged() {
		LogHelper.infoLog("RecipeBook", "Notify recipe change...");
		
		// The broadcast carries no data; receivers must reload lists themselves after seeing the
		// action.
		Intent emptyIntent = new Intent();
		emptyIntent.setAction("com.mibelor.android.SHOPPING_LIST_CHANGED");
		ApplicationContext.sendBroadcast(emptyIntent);		
	}
	
	/** Gets the shopping list identified by the id
	 * @param id Id of list to retrieve
	 * @return Returns requested list or empty list if it can not be found
	 * */
	public ShoppingList getShoppingList(long id) {
		// Starts as an empty list so a missing id yields an empty ShoppingList, never null.
		ShoppingList shoppingList = new ShoppingList();

		// Create WHERE statement
		String whereStatement = "_id = ?";
		String[] whereStatementArguments = {String.valueOf(id)};

		// Create database cursor
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.query("ShoppingList", allColumns, whereStatement, whereStatementArguments, null, null, null);
		
		// Load entity
		if (cursor != null){
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				shoppingList = cursorToShoppingList(cursor);	
			}
		}	
		// Must close the cursor
		cursor.close();
		
		// Done
		return shoppingList;		
	}
	
	/** Deletes list from the database
	 * @param list List to delete
	 * */
	public void deleteShoppingList(ShoppingList list){		
		// Delete ingredients groups
		ShoppingListIngredientsGroupDAO ingredientsGroupDAO = new ShoppingListIngredientsGroupDAO(ApplicationContext);
		ShoppingListIngredientDAO ingredientDAO = new ShoppingListIngredientDAO(ApplicationContext);
		
		// Groups and ingredients are removed before the list row, so no child rows are left
		// pointing at a deleted list if the list delete runs.
		ingredientsGroupDAO.deleteShoppingListIngredientsGroups(list);		
		ingredientDAO.deleteShoppingListIngredients(list);
		
		// Delete the list
		String[] whereStatementArgs = {list.getId().toString()};				
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();		
		database.delete("ShoppingList", "_id LIKE ?", whereStatementArgs);

		onShoppingListChanged();
	}

	/**
	 * @param orderBy Order returning data by column name 
	 * @return Returns list shopping lists ordered according to <c>orderBy</c>
	 * */
	public Cursor getAllShoppingListsCursor(String orderBy){
		
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		// The caller owns the returned cursor and must close it; orderBy is passed straight into
		// the SQL as a column expression.
		Cursor cursor = database.query("ShoppingList", allColumns, null, null, null, null, orderBy);		
		return cursor;
	}
	
	/**
	 * Gets cursor to shopping lists that contain filter in their names
	 * @param query Name of shopping list to search for
	 * @param orderBy Sort order
	 * @return Returns <c>Cursor</c> to shopping lists that contain <c>query</c> in their names ordered according to <c>orderBy</c>
	 * */
	public Cursor getFilteredShoppingListsCursor(CharSequence query, String orderBy){
				
		// The WHERE statement to find shopping lists
		String whereStatement = "Name LIKE ?";		
		// Wraps the query in % so it matches names containing it anywhere; % or _ typed by the
		// user also act as wildcards. The cast requires query to be a String at runtime.
		String queryString = "%" + (String) query + "%";
		String[] whereStatementArguments = {queryString};		
		
		// Execute query
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.query("ShoppingList", allColumns, whereStatement, whereStatementArguments, null, null, orderBy);		
		
		// done
		return cursor;
	}	
	
	/**
	 * Saves shopping list LastOpenedTime column
	 * @param shoppingList The shopping list to save
	 * @param lastUsedTime Last used time of shopping list to save
	 * @return Number of updated rows (1) on success, -1 on error
	 * */
	public int saveShoppingListLastOpenedTime(ShoppingList shoppingList, Date lastUsedTime){
		
		int result = -1;
		// The time is formatted even when no update happens, as when the list has no id.
		String stringDateTime = CommonUtils.getStringDateTime(lastUsedTime);
		
		// Only a shopping list that is already stored can be updated
		if (shoppingList.getId() != null){
			// Prepare data
			ContentValues updatedVaues = new ContentValues();								
			updatedVaues.put("LastOpenedTime", stringDateTime);		
	
			// Update the shopping list
			String whereStatement = "_id LIKE ?";
			String[] whereStatementArguments = {shoppingList.getId().toString()};
			
			SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
			int affectedRowsNumber = database.update("ShoppingList", updatedVaues, whereStatement, whereStatementArguments);
			// Returns before broadcasting, so a failed update sends no change notification.
			if (affectedRowsNumber != 1) {
				return -1;
			}
			result = affectedRowsNumber;
		}
		
		// A list with a null id skips the update, but the broadcast is still sent and -1 returned.
		onShoppingListChanged();
		return result;
	}
	
	/**
	 * Saves changes made to a shopping list to the database
	 * @param shoppingList The shopping list to save
	 * @return The saved shopping list, or null on error. 
	 * */
	public ShoppingList saveShoppingList(ShoppingList shoppingList){
		
		// Prepare data
		ContentValues updatedVaues = new ContentValues();				
		updatedVaues.put("Name", shoppingList.getName());
		// One timestamp is used for both LastUpdateTime and, on insert, InsertTime, so a new list
		// has equal values.
		String stringDateTime = CommonUtils.getStringDateTime(new Date(System.currentTimeMillis()));
		updatedVaues.put("LastUpdateTime", stringDateTime);
		
		// Database to use to write data
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		
		// Insert a new value if this is new shopping list
		if (shoppingList.getId() == null){			
			// InsertTime is written only on insert, so updates keep the original creation time.
			updatedVaues.put("InsertTime", stringDateTime);
			
			long newRowNumber = database.insert("ShoppingList", null, updatedVaues);
			if (newRowNumber == -1) { 
				return null;
			} else {
				// The new rowid becomes the list id, so the groups saved below refer to this row.
				shoppingList.setId(newRowNumber);				
			}			
		// Otherwise update existing row			
		} else {
			
			String whereStatement = "_id LIKE ?";
			String[] whereStatementArguments = {shoppingList.getId().toString()};
			int affectedRowsNumber = database.update("ShoppingList", updatedVaues, whereStatement, whereStatementArguments);
			if (affectedRowsNumber != 1) { 
				return null;
			}					
		}
		
		// Save ingredients groups
		ShoppingListIngredientsGroupDAO ingredientsGroupsDAO = new ShoppingListIngredientsGroupDAO(ApplicationContext);
		ShoppingListIngredientDAO ingredientDAO = new ShoppingListIngredientDAO(ApplicationContext);
		
		// Delete previous values
		ingredientsGroupsDAO.deleteShoppingListIngredientsGroups(shoppingList);		
		ingredientDAO.deleteShoppingListIngredients(shoppingList);		
		
		// Enter new data
		for (ShoppingListIngredientsGroup elem : shoppingList.getIngredientsGroups()){
			// Child groups get the list id only now, after an insert has assigned it.
			elem.setIdShoppingList(shoppingList.getId());
			// The group save result is ignored, so a partly failed save still returns the list.
			ingredientsGroupsDAO.saveShoppingListIngredientsGroup(elem);
		}						
		
		onShoppingListChanged();

		return shoppingList;
	}	
	
	/**
	 * Loads shopping lists from the database
	 * @param cursor The cursor that fetches data, must fetch shopping lists from ShoppingList table
	 * @return Loaded shopping list
	 * */
    public ShoppingList cursorToShoppingList(Cursor cursor) {
		ShoppingList shoppingList = new ShoppingList();
		shoppingList.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		shoppingList.setName(cursor.getString(cursor.getColumnIndex("Name")));
		
		String dateTime;
		
		dateTime = cursor.getString(cursor.getColumnIndexOrThrow("LastUpdateTime"));
		shoppingList.setLastUpdateTime(CommonUtils.getDateTime(dateTime));
		
		dateTime = cursor.getString(cursor.getColumnIndexOrThrow("LastOpenedTime"));
		// LastOpenedTime is null until the list has been opened, so the field is set only when a
		// value exists.
		if (dateTime != null){
			shoppingList.setLastOpenedTime(CommonUtils.getDateTime(dateTime));
		}
		
		dateTime = cursor.getString(cursor.getColumnIndexOrThrow("InsertTime"));
		shoppingList.setInsertTime(CommonUtils.getDateTime(dateTime));
		
		// Load ingredients groups
		ShoppingListIngredientsGroupDAO dao = new ShoppingListIngredientsGroupDAO(ApplicationContext);
		// Each row loads its whole group tree, so converting many rows from a cursor costs several
		// queries per row.
		shoppingList.setIngredientsGroups(dao.getShoppingListIngredientsGroups(shoppingList));
		
		return shoppingList;
	}
    
    /**
     * Gets shopping list identificator by the cursor
     * @param cursor The cursor which fetches shopping lists from ShoppingList table
     * @return The ShoppingList identificator
     * */
    public long getShoppingListIdFromCursor(Cursor cursor) {
    	return cursor.getLong(cursor.getColumnIndex("_id"));
	}
	
}
