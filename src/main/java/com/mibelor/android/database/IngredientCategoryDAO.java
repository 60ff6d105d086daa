package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.IngredientCategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible to persist {@link com.mibelor.android.entities.IngredientCategory} entity into the
 * database and to read all categories or specific ones. The name of a category is the string
 * resource "ingredient_category_" + code.
 */
public class IngredientCategoryDAO {

	/**
	 * The application context is kept, not the caller's, so the DAO never holds on to an activity.
	 */
	private Context ApplicationContext;

    // Database fields
    private String[] allColumns = { "_id", "Code", "IconResourceName" };

	public IngredientCategoryDAO(Context context) {
		ApplicationContext = context.getApplicationContext();
	}

	/**
	 * Returns the string resource prefix + code (lower case), or the code when there is none.
	 */
	static String getCodeName(Context context, String prefix, String code) {
		// A null code gives null, not a resource name.
		if (code == null)
			return null;
		// Lower-casing with Locale.ENGLISH keeps the lookup the same under every device locale.
		// For example, prefix "ingredient_category_" and code "DAIRY" look up
		// ingredient_category_dairy.
		int id = context.getResources().getIdentifier(prefix + code.toLowerCase(Locale.ENGLISH), "string", context.getPackageName());
		// getIdentifier returns 0 when no resource matches, and the raw code is then used as the
		// name.
		return id != 0 ? context.getString(id) : code;
	}

	/**
	 * Read the xml categories structure (record tags with Code and IconResourceName attributes)
	 * and insert them into database.
	 */
    public void insertIngredientCategoriesFromXml(XmlPullParser parser, SQLiteDatabase writableDatabase) throws XmlPullParserException, IOException {
    	// Walks every event up to the end of the document, one row per record start tag. A missing
    	// attribute stores null.
    	int eventType = parser.getEventType();
    	while (eventType != XmlPullParser.END_DOCUMENT) {
    		if (eventType == XmlPullParser.START_TAG && parser.getName().equals("record")) {
    			ContentValues values = new ContentValues();
    			values.put("Code", parser.getAttributeValue(null, "Code"));
    			values.put("IconResourceName", parser.getAttributeValue(null, "IconResourceName"));
    			writableDatabase.insert("IngredientCategory", null, values);
    		}
    		eventType = parser.next();
    	}
    }

	public void deleteAllIngredientCategories() {
		RecipeBookDatabaseManager.getInstance().getDatabase().delete("IngredientCategory", null, null);
	}

	/**
	 * Uses the shared database. The overload below accepts a database the caller already holds.
	 */
	public ArrayList<IngredientCategory> getAllIngredientCategory() {
		return getAllIngredientCategory(RecipeBookDatabaseManager.getInstance().getDatabase());
	}

	/**
	 * Returns all categories, in the order they were seeded.
	 */
	public ArrayList<IngredientCategory> getAllIngredientCategory(SQLiteDatabase db) {
	    ArrayList<IngredientCategory> categories = new ArrayList<IngredientCategory>();
	    Cursor cursor = db.query("IngredientCategory", allColumns, null, null, null, null, "_id" + " ASC");
	    // On an empty table the loop adds nothing and an empty list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      categories.add(cursorToIngredientCategory(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return categories;
	}

	/**
	 * Returns the category with the id specified, or null when none matches (uncategorised
	 * ingredients are read with id 0).
	 */
	public IngredientCategory getIngredientCategory(int id) {
		IngredientCategory category = null;
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = database.query("IngredientCategory", allColumns, "_id" + " = ?", new String[] {String.valueOf(id)}, null, null, null);
	    // Only the first matching row is read.
	    if (cursor.moveToFirst())
	    	category = cursorToIngredientCategory(cursor);
	    cursor.close();
		return category;
	}

	private IngredientCategory cursorToIngredientCategory(Cursor cursor) {
		IngredientCategory category = new IngredientCategory();
		category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		category.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
		category.setIconResourceName(cursor.getString(cursor.getColumnIndexOrThrow("IconResourceName")));
		// The name comes from the ingredient_category_ resource for the code, or falls back to the
		// code.
		category.setName(getCodeName(ApplicationContext, "ingredient_category_", category.getCode()));
		return category;
	}
}
