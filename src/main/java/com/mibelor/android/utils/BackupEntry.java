package com.mibelor.android.utils;

/**
 * One entry read from a backup file: its name in the archive, its type (0 manifest, 1 pantry,
 * 2 recipe categories, 3 recipe, 4 shopping list) and its data (text, Recipe or ShoppingList).
 */
public class BackupEntry {

	private String name;
	/**
	 * There are no constants for the types; readers compare the raw numbers 0 to 4 listed above.
	 */
	private int type;
	private Object data;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
