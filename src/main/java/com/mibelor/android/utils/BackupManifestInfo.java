/*
 * Holds the recipe and shopping list counts read from a backup manifest. Both start at 0, and
 * BackupFile.getManifestInfo sets them only after both values parse.
 */
package com.mibelor.android.utils;

public class BackupManifestInfo {

	private int recipeCount;
	
	private int shoppingListCount;
	
	public BackupManifestInfo() {
	}

	public int getRecipeCount() {
		return recipeCount;
	}

	public void setRecipeCount(int recipeCount) {
		this.recipeCount = recipeCount;
	}

	public int getShoppingListCount() {
		return shoppingListCount;
	}

	public void setShoppingListCount(int shoppingListCount) {
		this.shoppingListCount = shoppingListCount;
	}
}
