/*
 * Reads, deletes and saves rows of the ShoppingListIngredientGroup table through the shared
 * database from RecipeBookDatabaseManager, one row per group of a shopping list, keyed by
 * shopping-list id and group number. Loading a list's groups also loads each group's ingredients
 * through ShoppingListIngredientDAO. Saving a group inserts or updates its row first and only then
 * replaces all of its ingredient rows, so a failed row write returns before any ingredient is
 * touched.
 */
package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;

import java.util.ArrayList;

public class ShoppingListIngredientsGroupDAO {
	
	/**
	 * Holds the application context rather than the caller's context; it is handed to every
	 * ShoppingListIngredientDAO this class creates.
	 */
	private Context ApplicationContext;
	
	public ShoppingListIngredientsGroupDAO(Context context) {
		ApplicationContext = context.getApplicationContext();
	}
	
	/**
	 * Both queries read these columns, and cursorToShoppingListIngredientsGroup looks each one up
	 * by name, so all four must stay listed.
	 */
	private String[] allColumns = { "Id_ShoppingList"
			, "GroupNumber"
			, "Name"
			, "IsDefault" };

	/**
	 * Returns the list's groups ordered by GroupNumber, each with its ingredients filled in, or an
	 * empty list when the shopping list has no group rows.
	 */
	public ArrayList<ShoppingListIngredientsGroup> getShoppingListIngredientsGroups(ShoppingList shoppingList) {
		
		ArrayList<ShoppingListIngredientsGroup> ShoppingListIngredientsGroups = new ArrayList<ShoppingListIngredientsGroup>();
		
		String selection = "Id_ShoppingList = ?";
		String[] selectionArgs = { String.valueOf(shoppingList.getId()) };
		
		Cursor cursor = RecipeBookDatabaseManager.getInstance()
				.getDatabase()
				.query("ShoppingListIngredientGroup"
						, allColumns
						, selection
						, selectionArgs
						, null
						, null
						, "GroupNumber ASC");

		// On an empty result the cursor is already after the last row, so the loop body never
		// runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ShoppingListIngredientsGroup group = cursorToShoppingListIngredientsGroup(cursor);
			// A new ingredient DAO is built for each row, and each group runs its own ingredient
			// query.
			ShoppingListIngredientDAO dbarch = new ShoppingListIngredientDAO(ApplicationContext);
			IngredientsList ingredientsList = dbarch.getIngredientsInGroup(group);
			group.setIngredientsList(ingredientsList);
			ShoppingListIngredientsGroups.add(group);
			cursor.moveToNext();
		}
		cursor.close();
		
		return ShoppingListIngredientsGroups;
	}
	
	/**
	 * Removes only the group rows; ingredient rows that belong to these groups are not deleted
	 * here.
	 */
	public void deleteShoppingListIngredientsGroups(ShoppingList shopList) {
		// Delete all groups of the shopping list
				String selection = "Id_ShoppingList LIKE ?";
		
				// Specify arguments in placeholder order.
				String[] selectionArgs = { shopList.getId().toString() };
		
				// Issue SQL statement.
				RecipeBookDatabaseManager.getInstance()
					.getDatabase()
					.delete("ShoppingListIngredientGroup", selection, selectionArgs);
	}
	
	/**
	 * Upserts one group, then rewrites its ingredients. Returns 0 on success and -1 when the
	 * insert fails or the update does not change exactly one row; results of the ingredient saves
	 * are not checked.
	 */
	public int saveShoppingListIngredientsGroup(ShoppingListIngredientsGroup shopGroup) {
		// Create a new map of values, where column names are the keys
		ContentValues values = new ContentValues();
		values.put("Id_ShoppingList",  shopGroup.getIdShoppingList());
		values.put("GroupNumber",  shopGroup.getGroupNumber());
		values.put("Name",  shopGroup.getGroupName());
		values.put("IsDefault", shopGroup.isDefault() ? 1 : 0);

		// Insert the new row, returning the primary key value of the new row
		long newRowId;
		// Check exists
		if(getShoppingListIngredientsGroup(shopGroup.getIdShoppingList(), shopGroup.getGroupNumber()) == null){
			// Does not exist so add
			newRowId = RecipeBookDatabaseManager.getInstance().getDatabase().insert(
					"ShoppingListIngredientGroup",
					null,
					values);
			// SQLiteDatabase.insert reports failure as -1 instead of throwing.
			if(newRowId == -1) {
				return -1;
			}
		}
		else{
			// Just update
			String selection = "Id_ShoppingList = ? AND GroupNumber = ?";
			
			// Specify arguments in placeholder order.
			String[] whereArgs = { String.valueOf(shopGroup.getIdShoppingList()), String.valueOf(shopGroup.getGroupNumber()) }; 
			int count = RecipeBookDatabaseManager.getInstance().getDatabase()
				.update("ShoppingListIngredientGroup", values, selection, whereArgs);
			if(count != 1){
				return -1;
			}
		}
		
		// Also add the ingredients
		ShoppingListIngredientDAO dbarch = new ShoppingListIngredientDAO(ApplicationContext);
		// Remove the group's existing ingredients
		dbarch.deleteShoppingListIngredientsInGroup(shopGroup);
		// Get all ingredients and add them to database
		ArrayList<IngredientInGroup> shopIngList = shopGroup.getIngredientsList().toArrayList();
		// Only ShoppingListIngredient entries are saved; other IngredientInGroup types in the list
		// are skipped.
		for(IngredientInGroup ing : shopIngList){
			if(ing instanceof ShoppingListIngredient){
				ShoppingListIngredient shopIng = (ShoppingListIngredient)ing;
				// Stamps the parent keys on each ingredient so its row belongs to this group even
				// if the object came from another group.
				shopIng.setIdShoppingList(shopGroup.getIdShoppingList());
				shopIng.setGroupNumber(shopGroup.getGroupNumber());
				dbarch.saveShoppingListIngredient(shopIng);
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns null when no row matches the shopping-list id and group number;
	 * saveShoppingListIngredientsGroup uses that null to choose insert over update.
	 */
	public ShoppingListIngredientsGroup getShoppingListIngredientsGroup(long idShoppingList, int groupNumber) {
		String selection = "Id_ShoppingList = ? AND GroupNumber = ?";
		
		// Specify arguments in placeholder order.
		String[] whereArgs = { String.valueOf(idShoppingList), String.valueOf(groupNumber) }; 
			
		Cursor cursor = RecipeBookDatabaseManager.getInstance()
				.getDatabase()
				.query("ShoppingListIngredientGroup"
						, allColumns
						, selection
						, whereArgs
						, null
						, null
						, null);

		ShoppingListIngredientsGroup slig = null;
		if (cursor != null) {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				slig = cursorToShoppingListIngredientsGroup(cursor);
			}
		}
		cursor.close();		
        
        return slig;
    }
	
	/**
	 * Maps the cursor's current row; IsDefault is stored as 1 or 0, and only 1 reads as true.
	 */
	private ShoppingListIngredientsGroup cursorToShoppingListIngredientsGroup(Cursor cursor) {
		ShoppingListIngredientsGroup group = new ShoppingListIngredientsGroup();
		group.setIdShoppingList(cursor.getInt(cursor.getColumnIndex("Id_ShoppingList")));
		group.setGroupNumber(cursor.getInt(cursor.getColumnIndex("GroupNumber")));
		group.setGroupName(cursor.getString(cursor.getColumnIndex("Name")));
		group.setDefault(cursor.getInt(cursor.getColumnIndex("IsDefault")) == 1);
		return group;
	}
}
