package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.RecipeCategory;
import com.vm.common.utils.LogHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible to persist {@link com.mibelor.android.entities.RecipeCategory} entity into the database,
 * remove it and get all categories or specific ones.
 */
public class RecipeCategoryDAO {
	
	public static Integer NO_CATEGORY_ID = -1;
	private Context ApplicationContext;
	
    // Database fields
    private String[] allColumns = { 
    		"_id",
    		"Name", 
    		"LogicalOrder",
    		"ImageLink" };
	
	/**
	 * Class constructor.
	 * 
	 * @param context the context in which the class operates.
	 */
	public RecipeCategoryDAO(Context context) {
		// The application context is kept instead of the caller's context, so this DAO does not
		// hold an Activity alive.
		ApplicationContext = context.getApplicationContext();
	}
	
	/**
	 * This method read a recipe categories list from the xml format provided and save it in database.
     * Note! All categories will be deleted and replaced with new ones!
	 * @param categoriesXml: a string in xml format.
	 * @param writableDatabase: the database to operate with.
	 * @return true if the operation was done successfully.
	 */
	public boolean initRecipeCategoriesFromXml(String categoriesXml, SQLiteDatabase writableDatabase) {
		// The delete and the inserts share one transaction, so malformed XML or a parse error
		// rolls back to the old categories.
		StringReader reader = new StringReader(categoriesXml);
		writableDatabase.beginTransaction();
		deleteAllRecipeCategories(writableDatabase);
		try {
		    XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
		    pullParserFactory.setNamespaceAware(true);
		    XmlPullParser parser = pullParserFactory.newPullParser();
		    parser.setInput(reader);
		    insertRecipeCategoriesFromXml(parser, writableDatabase);
		    writableDatabase.setTransactionSuccessful();
		} catch (XmlPullParserException ex) {
			LogHelper.errorLog("recipeBook", ex.getMessage(), ex);
			return false;
		} catch (IOException ex) {
			LogHelper.errorLog("recipeBook", ex.getMessage(), ex);
			return false;
		} finally {
			// Closing the reader and ending the transaction here covers the success path and both
			// caught exceptions; a RuntimeException still propagates after them.
			reader.close();
			writableDatabase.endTransaction();
		}
		
		return true;
	}
	
	/**
	 * Read the xml recipe categories structure and insert them into database.
	 * @param parser the xml parser.
	 * @param writableDatabase: the database to operate with.
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
    public void insertRecipeCategoriesFromXml(XmlPullParser parser, SQLiteDatabase writableDatabase) throws XmlPullParserException, IOException {
    	int eventType = parser.getEventType();
    	String recipeCageory = "record";
    	while (eventType != XmlPullParser.END_DOCUMENT) {
    		if (eventType == XmlPullParser.START_TAG) {
    			// Only elements named "record" become categories; every other tag is skipped while
    			// the parser keeps advancing.
    			if (parser.getName().equals(recipeCageory)) {
        			String name = parser.getAttributeValue(null, "Name");
        			String order = parser.getAttributeValue(null, "LogicalOrder");
        			RecipeCategory category = new RecipeCategory();
        			category.setName(name);
        			// A missing LogicalOrder attribute gives null here and Integer.parseInt throws
        			// NumberFormatException, which the caller does not catch, so it propagates out
        			// of initRecipeCategoriesFromXml.
        			category.setOrder(Integer.parseInt(order));
        			// Each row is saved with notification off; a single broadcast is sent after
        			// the whole document has been read.
        			saveRecipeCategory(category, writableDatabase, false);
        		}
    		}
    		
    		// next() must run on every pass, including non-matching events, or the loop would
    		// never reach END_DOCUMENT.
    		eventType = parser.next();
    	} 
    	
    	onRecipeCategoryChanged();
    }
	
	/**
	 * This method read a recipe categories list from the xml format provided and save it in database.
     * Note! All categories will be deleted and replaced with new ones!
	 * @param categoriesXml: a string in xml format.
	 * @return true if the operation was done successfully.
	 */
	public boolean initRecipeCategoriesFromXml(String categoriesXml){
		// Uses the shared database instance from the manager rather than a caller-supplied one.
		SQLiteDatabase writableDatabase = RecipeBookDatabaseManager.getInstance().getDatabase();
		return initRecipeCategoriesFromXml(categoriesXml, writableDatabase);
	}
	
	/**
	 * Notify recipe category change and refresh all views/intents.
	 */
	public void onRecipeCategoryChanged() {
		LogHelper.infoLog("RecipeBook", "Notify recipe category change...");
		Intent intent = new Intent();
		intent.setAction("com.mibelor.android.RECIPE_CATEGORY_CHANGED");
		// Listeners registered for this action string are told to reload; the intent carries no
		// extras, so receivers must requery.
		ApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Returns all recipe categories.
	 * Note! The results are ordered by the categories logical order.
	 * @return a list of recipe categories.
	 */
	public ArrayList<RecipeCategory> getAllRecipeCategories() {
	    ArrayList<RecipeCategory> categories = new ArrayList<RecipeCategory>();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();

	    //Querying database
	    Cursor cursor = 
	    		database.query("RecipeCategory", 
	        		       allColumns, null, null, null, null, "LogicalOrder" + " ASC");

	    //Building list
	    cursor.moveToFirst();
	    
	    while (!cursor.isAfterLast()) {
	      RecipeCategory category = cursorToRecipeCategory(cursor);
	      categories.add(category);
	      cursor.moveToNext();
	    }
	
	    //Make sure to close the cursor
	    cursor.close();
	    
	    return categories;
	}
	
	/**
	 * Returns the recipe category associated to the id specified.
	 * @param idCategory the category to return id.
	 * @return the recipe category.
	 */
	public RecipeCategory getRecipeCategory(int idCategory) {
		// When no row matches, this empty instance is returned rather than null, so callers get an
		// object with no id.
		RecipeCategory category = new RecipeCategory();

		//Selecting to database
		String selectionParams[] = {String.valueOf(idCategory)};
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = 
	    		database.query("RecipeCategory", 
	        		       allColumns, "_id" + " = ?", selectionParams, null, null, null);
	    if (cursor != null) {
		    cursor.moveToFirst();
		    //Building category object
		    if (!cursor.isAfterLast()) {
		    	category = cursorToRecipeCategory(cursor);
		    }
	    }
	
	    // Called outside the null check, so a null cursor would throw here.
	    cursor.close();
	    
		return category;
	}

	/**
	 * Returns the recipe category that contains the name specified.
	 * @param categoryName the category name to return.
	 * @return the recipe category.
	 */
	public RecipeCategory getRecipeCategory(String categoryName) {

		//Selecting to database
		String selectionParams[] = {categoryName}; 
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = 
	    		database.query("RecipeCategory", 
	        		       allColumns, "Name" + " LIKE ?", selectionParams, null, null, null);
	    
	    RecipeCategory category = null;
	    
	    if (cursor != null) {
		    cursor.moveToFirst();
		    
		    //Building category object
		    if (!cursor.isAfterLast()) {
		    	category = cursorToRecipeCategory(cursor);
		    }
	    }
	
	    cursor.close();
	    
		return category;
	}
	
	/**
	 * Persist the recipe category passed as param to the database.
	 * @param category: the recipe category to save to database.
	 * @return the recipe category saved to database.
	 * @param notifyRecipeCategoryChanged: if true the method will notify recipe category changed
     *  to all listeners.
	 */
	public RecipeCategory saveRecipeCategory(RecipeCategory category, boolean notifyRecipeCategoryChanged) {
		SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
		return saveRecipeCategory(category, database, notifyRecipeCategoryChanged);
	}

	/**
	 * Persist the recipe category passed as param to the database.
	 * @param category: the recipe category to save to database.
	 * @param database: the database to write to.
	 * @param notifyRecipeCategoryChanged: if true the method will notify recipe category changed
	 *  to all listeners.
	 */
	public RecipeCategory saveRecipeCategory(RecipeCategory category, SQLiteDatabase database, boolean notifyRecipeCategoryChanged) {
		ContentValues values = new ContentValues();
		values.put("Name", category.getName());
		values.put("LogicalOrder", category.getOrder());
		values.put("ImageLink", category.getImageLink());
	    
		if(category.getId() == null){
			// insert returns -1 on failure; the notification is sent before that check, so
			// listeners may be told of a change that did not happen.
			long newCategoryId = database.insert("RecipeCategory", null, values);
			if (notifyRecipeCategoryChanged)
			   onRecipeCategoryChanged();
			if (newCategoryId == -1)
				return null;
			
			// The row id comes back as long and is narrowed to int; ids above Integer.MAX_VALUE
			// would wrap.
			category.setId((int) newCategoryId);
		} else {
		    //Updating row
		    String whereClause = "_id" + " LIKE ?";
		    String[] whereArgs = {category.getId().toString()};
		    int numrows = database.update("RecipeCategory", values, whereClause, whereArgs);
			if (notifyRecipeCategoryChanged)
				onRecipeCategoryChanged();
			// Any count other than exactly one row, including zero for an unknown id, is reported
			// as failure by returning null.
			if (numrows != 1)
				return null;
		}
	    
		return category;
	}
	
	/**
	 * Removes a recipe category through his id from the database.
	 * @param category: the category to delete.
	 */
	public void deleteRecipeCategory(RecipeCategory category) {
		if (category == null ||
		    category.getId() == null) {
			//We can't delete the category without an id...
			return; 
		}

		String whereArgs[] = {category.getId().toString()};
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    
	    RecipeDAO recipeDao = new RecipeDAO(ApplicationContext);
	    // Recipes are detached before the category row is deleted so none keep pointing at a
	    // removed id.
	    recipeDao.removeRecipesFromCategory(category);
	    
	    database.delete("RecipeCategory", "_id" + " = ?", whereArgs);
	    
	    onRecipeCategoryChanged();
	}
	
	private void deleteAllRecipeCategories(SQLiteDatabase writableDatabase) {
		writableDatabase.delete("RecipeCategory", null, null);
	}

	private RecipeCategory cursorToRecipeCategory(Cursor cursor) {
	    RecipeCategory category = new RecipeCategory();
	    category.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
	    category.setName(cursor.getString(cursor.getColumnIndexOrThrow("Name")));
	    category.setImageLink(cursor.getString(cursor.getColumnIndexOrThrow("ImageLink")));
	    category.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("LogicalOrder")));
	    
	    //Getting recipes count related to the category
	    category.setRecipesCount(RecipeDAO.getCategoryRecipesCount(category));
	    
	    return category;
	}
    
}
