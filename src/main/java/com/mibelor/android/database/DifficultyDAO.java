package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.Difficulty;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class is responsible to persist {@link com.mibelor.android.entities.Difficulty} entity into the database
 * and to read all difficulties or specific ones. The name of a difficulty is the string resource
 * "difficulty_" + code.
 */
public class DifficultyDAO {

	/**
	 * The application context is kept, not the caller's, so the DAO never holds on to an activity.
	 */
	private Context ApplicationContext;

    // Database fields
    private String[] allColumns = { "_id", "Code" };

	public DifficultyDAO(Context context) {
		ApplicationContext = context.getApplicationContext();
	}

	/**
	 * Read the xml difficulties structure (record tags with a Code attribute) and insert them into database.
	 */
    public void insertDifficultiesFromXml(XmlPullParser parser, SQLiteDatabase writableDatabase) throws XmlPullParserException, IOException {
    	// Walks every event up to the end of the document. Each record start tag becomes one row,
    	// and a record without a Code attribute stores null.
    	int eventType = parser.getEventType();
    	while (eventType != XmlPullParser.END_DOCUMENT) {
    		if (eventType == XmlPullParser.START_TAG && parser.getName().equals("record")) {
    			ContentValues values = new ContentValues();
    			values.put("Code", parser.getAttributeValue(null, "Code"));
    			// A failed insert returns -1 instead of throwing, so the walk goes on with the
    			// next record.
    			writableDatabase.insert("Difficulty", null, values);
    		}
    		eventType = parser.next();
    	}
    }

	public void deleteAllDifficulties() {
		RecipeBookDatabaseManager.getInstance().getDatabase().delete("Difficulty", null, null);
	}

	/**
	 * Returns all difficulties, in the order they were seeded.
	 */
	public ArrayList<Difficulty> getAllDifficulties() {
	    ArrayList<Difficulty> difficulties = new ArrayList<Difficulty>();
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = database.query("Difficulty", allColumns, null, null, null, null, "_id" + " ASC");
	    // On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
	    // returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      difficulties.add(cursorToDifficulty(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return difficulties;
	}

	/**
	 * Returns the difficulty with the id specified; an empty difficulty (no id) when none matches.
	 */
	public Difficulty getDifficulty(int idDifficulty) {
		Difficulty difficulty = getDifficulty("_id" + " = ?", String.valueOf(idDifficulty));
		// Never returns null. An unmatched id gives a Difficulty whose fields are all null, and it
		// equals any other Difficulty with a null id.
		return difficulty != null ? difficulty : new Difficulty();
	}

	/**
	 * Returns the difficulty with the code specified, or null.
	 */
	public Difficulty getDifficulty(String code) {
		// LIKE ignores ASCII case, and a % or _ in the code acts as a wildcard.
		return code == null ? null : getDifficulty("Code" + " LIKE ?", code);
	}

	private Difficulty getDifficulty(String selection, String param) {
		Difficulty difficulty = null;
	    SQLiteDatabase database = RecipeBookDatabaseManager.getInstance().getDatabase();
	    Cursor cursor = database.query("Difficulty", allColumns, selection, new String[] {param}, null, null, null);
	    // Only the first matching row is read.
	    if (cursor.moveToFirst())
	    	difficulty = cursorToDifficulty(cursor);
	    cursor.close();
		return difficulty;
	}

	private Difficulty cursorToDifficulty(Cursor cursor) {
		Difficulty difficulty = new Difficulty();
		difficulty.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
		difficulty.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
		// The name is the difficulty_ string resource for the code, or the code itself when no
		// such resource exists.
		difficulty.setName(IngredientCategoryDAO.getCodeName(ApplicationContext, "difficulty_", difficulty.getCode()));
		return difficulty;
	}
}
