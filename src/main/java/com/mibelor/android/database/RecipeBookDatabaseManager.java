/*
 * Keeps one process-wide RecipeBookOpenHelper and the writable database it opens. The database is
 * opened on the first openDatabase call and closed again once every openDatabase has been matched
 * by a closeDatabase. initialize must run before getInstance, which throws IllegalStateException
 * otherwise.
 */
package com.mibelor.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class RecipeBookDatabaseManager
{ private static RecipeBookDatabaseManager instance;
    private static RecipeBookOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;

    /**
     * Counts openDatabase calls not yet matched by closeDatabase. For example, open, open, close
     * leaves 1 and the database stays open; a second close brings the count to 0 and closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized void initialize(Context context)
    {
        // A later initialize call, even with another context, changes nothing once the instance
        // exists.
        if (instance == null)
        {
            instance = new RecipeBookDatabaseManager();

            mDatabaseHelper = new RecipeBookOpenHelper(context.getApplicationContext());
        }
    }

    public static synchronized RecipeBookDatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(RecipeBookDatabaseManager.class.getSimpleName() +
                " is not initialized, call initialize(..) method first.");
        }

        return instance;
    }

    public synchronized SQLiteDatabase openDatabase()
    {
        if(mOpenCounter.incrementAndGet() == 1)
        {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }

        return mDatabase;
    }

    /**
     * Neither synchronized nor counted: it returns whatever openDatabase last stored, which is
     * null before the first openDatabase call.
     */
    public SQLiteDatabase getDatabase()
    {
        return mDatabase;
    }

    public synchronized void closeDatabase()
    {
        if(mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }
}
