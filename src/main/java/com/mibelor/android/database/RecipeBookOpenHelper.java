/*
 * Builds the recipe book's SQLite schema from the names in RecipeBookContract, keeping one CREATE
 * TABLE and one DROP TABLE IF EXISTS string per table. onCreate runs all ten CREATE statements
 * when the framework opens a database file that has no stored version yet.
 * RecipeBookDatabaseManager constructs the helper with the application context, and its
 * getWritableDatabase call triggers that creation on first use. Both version callbacks have empty
 * bodies, so a version change in either direction keeps the tables as they are.
 */
package com.mibelor.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vm.common.utils.LogHelper;

public class RecipeBookOpenHelper extends SQLiteOpenHelper {


    /**
     * The framework resolves this name inside the app's private databases directory, so using a
     * different name starts from a new file and an empty schema.
     */
    public static final String DATABASE_NAME = "RecipeBook.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a stored 0 (a new file)
     * leads to onCreate, a lower value leads to onUpgrade, and a higher value leads to
     * onDowngrade. The stored version is then set to this number.
     */
    public static final int DATABASE_VERSION = 1;


    /**
     * SQLite does not enforce VARCHAR lengths or the declared DATETIME and BOOLEAN types. They
     * only set column affinity (TEXT for VARCHAR, NUMERIC for the other two), so a longer name is
     * stored whole.
     */
    private static final String SQL_CREATE_RECIPE =
            "CREATE TABLE " + RecipeBookContract.RecipeContract.TABLE_NAME + " (" +
                    RecipeBookContract.RecipeContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RecipeBookContract.RecipeContract.COLUMN_NAME + " VARCHAR(50)," +
                    RecipeBookContract.RecipeContract.COLUMN_PREPARATION_TIME + " VARCHAR(50)," +
                    RecipeBookContract.RecipeContract.COLUMN_COOKING_TIME + " VARCHAR(50)," +
                    RecipeBookContract.RecipeContract.COLUMN_RATING + " INTEGER," +
                    RecipeBookContract.RecipeContract.COLUMN_ID_DIFFICULTY + " INTEGER," +
                    RecipeBookContract.RecipeContract.COLUMN_PRESENTATION + " TEXT," +
                    RecipeBookContract.RecipeContract.COLUMN_SERVINGS + " VARCHAR(50)," +
                    RecipeBookContract.RecipeContract.COLUMN_ID_CATEGORY + " INTEGER," +
                    RecipeBookContract.RecipeContract.COLUMN_RECIPE_TXT + " TEXT," +
                    RecipeBookContract.RecipeContract.COLUMN_IMAGE_LINK + " TEXT," +
                    RecipeBookContract.RecipeContract.COLUMN_IMPORT_URL + " TEXT," +
                    RecipeBookContract.RecipeContract.COLUMN_IS_FAVORITE + " BOOLEAN," +
                    RecipeBookContract.RecipeContract.COLUMN_LAST_UPDATE_TIME + " DATETIME," +
                    RecipeBookContract.RecipeContract.COLUMN_LAST_OPENED_TIME + " DATETIME," +
                    RecipeBookContract.RecipeContract.COLUMN_INSERT_TIME + " DATETIME" +
                    " )";


    /**
     * Holds only an AUTOINCREMENT id and a text Code column.
     */
    private static final String SQL_CREATE_DIFFICULTY =
            "CREATE TABLE " + RecipeBookContract.DifficultyContract.TABLE_NAME + " (" +
                    RecipeBookContract.DifficultyContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RecipeBookContract.DifficultyContract.COLUMN_CODE + " VARCHAR(50)" +
                    " )";



    /**
     * LogicalOrder is a plain INTEGER with no uniqueness constraint, so the schema allows two
     * categories to share the same value.
     */
    private static final String SQL_CREATE_RECIPE_CATEGORY =
            "CREATE TABLE " + RecipeBookContract.RecipeCategoryContract.TABLE_NAME + " (" +
                    RecipeBookContract.RecipeCategoryContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RecipeBookContract.RecipeCategoryContract.COLUMN_NAME + " VARCHAR(50)," +
                    RecipeBookContract.RecipeCategoryContract.COLUMN_ORDER + " INTEGER," +
                    RecipeBookContract.RecipeCategoryContract.COLUMN_IMAGE_LINK + " VARCHAR(500)" +
                " )";



    /**
     * The AUTOINCREMENT id created here is the value IngredientDAO stores in
     * Ingredient.Id_Category.
     */
    private static final String SQL_CREATE_INGREDIENT_CATEGORY =
            "CREATE TABLE " + RecipeBookContract.IngredientCategoryContract.TABLE_NAME + " (" +
                    RecipeBookContract.IngredientCategoryContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RecipeBookContract.IngredientCategoryContract.COLUMN_CODE + " VARCHAR(50)," +
                    RecipeBookContract.IngredientCategoryContract.COLUMN_ICON_RESOURCE_NAME + " TEXT" +
                " )";












    /**
     * There is no primary key and no uniqueness on Name, so the schema alone would accept two rows
     * with the same name, each with only SQLite's hidden rowid. saveIngredient therefore counts
     * rows whose Name matches with LIKE first, and updates instead of inserting when a match is
     * found.
     */
    private static final String SQL_CREATE_INGREDIENT =
            "CREATE TABLE " + RecipeBookContract.IngredientContract.TABLE_NAME + " (" +
                    RecipeBookContract.IngredientContract.COLUMN_NAME + " VARCHAR(50)," +
                    RecipeBookContract.IngredientContract.COLUMN_ID_CATEGORY + " INTEGER" +
                " )";





    /**
     * The composite key rejects a repeated (Id_Recipe, IngredientName, GroupNumber) triple. For
     * example, (3, "salt", 1) and then (3, "salt", 2) both insert, but a second (3, "salt", 1)
     * fails with a constraint error.
     */
    private static final String SQL_CREATE_RECIPE_INGREDIENT =
            "CREATE TABLE " + RecipeBookContract.RecipeIngredientContract.TABLE_NAME + " (" +
                    RecipeBookContract.RecipeIngredientContract.COLUMN_ID_RECIPE + " INTEGER," +
                    RecipeBookContract.RecipeIngredientContract.COLUMN_GROUP_NUMBER + " INTEGER," +
                    RecipeBookContract.RecipeIngredientContract.COLUMN_INGREDIENT_NAME + " TEXT," +
                    RecipeBookContract.RecipeIngredientContract.COLUMN_INGREDIENT_ORDER + " INTEGER," +
                    RecipeBookContract.RecipeIngredientContract.COLUMN_QUANTITY + " VARCHAR(50)," +
                    "PRIMARY KEY (" + RecipeBookContract.RecipeIngredientContract.COLUMN_ID_RECIPE + "," + RecipeBookContract.RecipeIngredientContract.COLUMN_INGREDIENT_NAME + "," + RecipeBookContract.RecipeIngredientContract.COLUMN_GROUP_NUMBER + ")" +
                " )";





    /**
     * IsDefault is an unconstrained BOOLEAN, so the schema does not limit how many groups of one
     * recipe carry it.
     */
    private static final String SQL_CREATE_RECIPE_INGREDIENT_GROUP =
            "CREATE TABLE " + RecipeBookContract.RecipeIngredientGroupContract.TABLE_NAME + " (" +
                    RecipeBookContract.RecipeIngredientGroupContract.COLUMN_ID_RECIPE + " INTEGER," +
                    RecipeBookContract.RecipeIngredientGroupContract.COLUMN_GROUP_NUMBER + " INTEGER," +

                    RecipeBookContract.RecipeIngredientGroupContract.COLUMN_NAME + " VARCHAR(50)," +
                    RecipeBookContract.RecipeIngredientGroupContract.COLUMN_IS_DEFAULT + " BOOLEAN," +

                    "PRIMARY KEY (" + RecipeBookContract.RecipeIngredientGroupContract.COLUMN_ID_RECIPE + "," + RecipeBookContract.RecipeIngredientGroupContract.COLUMN_GROUP_NUMBER + ")" +
                    " )";




    /**
     * Uses the same AUTOINCREMENT id and three timestamp columns as the Recipe table.
     */
    private static final String SQL_CREATE_SHOPPING_LIST =
            "CREATE TABLE " + RecipeBookContract.ShoppingListContract.TABLE_NAME + " (" +
                    RecipeBookContract.ShoppingListContract.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    RecipeBookContract.ShoppingListContract.COLUMN_NAME + " VARCHAR(50)," +
                    RecipeBookContract.ShoppingListContract.COLUMN_LAST_UPDATE_TIME + " DATETIME," +
                    RecipeBookContract.ShoppingListContract.COLUMN_LAST_OPENED_TIME + " DATETIME," +
                    RecipeBookContract.ShoppingListContract.COLUMN_INSERT_TIME + " DATETIME" +
                    " )";


    /**
     * Same shape and key as the recipe group table, with Id_ShoppingList as the parent column.
     */
    private static final String SQL_CREATE_SHOPPING_LIST_INGREDIENT_GROUP =
            "CREATE TABLE " + RecipeBookContract.ShoppingListIngredientGroupContract.TABLE_NAME + " (" +
                    RecipeBookContract.ShoppingListIngredientGroupContract.COLUMN_ID_SHOPPING_LIST + " INTEGER," +
                    RecipeBookContract.ShoppingListIngredientGroupContract.COLUMN_GROUP_NUMBER + " INTEGER," +

                    RecipeBookContract.ShoppingListIngredientGroupContract.COLUMN_NAME + " VARCHAR(50)," +
                    RecipeBookContract.ShoppingListIngredientGroupContract.COLUMN_IS_DEFAULT + " BOOLEAN," +

                    "PRIMARY KEY (" + RecipeBookContract.ShoppingListIngredientGroupContract.COLUMN_ID_SHOPPING_LIST + "," + RecipeBookContract.ShoppingListIngredientGroupContract.COLUMN_GROUP_NUMBER + ")" +
                    " )";




    /**
     * Keyed like RecipeIngredient, but Quantity has REAL affinity here. SQLite converts only text
     * that looks numeric, so "2" is stored as 2.0 while "2 cups" stays text.
     */
    private static final String SQL_CREATE_SHOPPING_LIST_INGREDIENT =
            "CREATE TABLE " + RecipeBookContract.ShoppingListIngredientContract.TABLE_NAME + " (" +
                    RecipeBookContract.ShoppingListIngredientContract.COLUMN_ID_SHOPPING_LIST + " INTEGER," +
                    RecipeBookContract.ShoppingListIngredientContract.COLUMN_GROUP_NUMBER + " INTEGER," +
                    RecipeBookContract.ShoppingListIngredientContract.COLUMN_INGREDIENT_ORDER + " INTEGER," +
                    RecipeBookContract.ShoppingListIngredientContract.COLUMN_INGREDIENT_NAME + " TEXT," +
                    RecipeBookContract.ShoppingListIngredientContract.COLUMN_QUANTITY + " DOUBLE," +
                    RecipeBookContract.ShoppingListIngredientContract.COLUMN_BOUGHT + " BOOLEAN," +
                    "PRIMARY KEY (" + RecipeBookContract.ShoppingListIngredientContract.COLUMN_ID_SHOPPING_LIST + "," + RecipeBookContract.ShoppingListIngredientContract.COLUMN_INGREDIENT_NAME + "," + RecipeBookContract.ShoppingListIngredientContract.COLUMN_GROUP_NUMBER + ")" +
                    " )";








    /**
     * IF EXISTS makes each DROP succeed even when the table is absent. With no foreign keys
     * declared, these statements can run in any order.
     */
    private static final String SQL_DELETE_RECIPE =
            "DROP TABLE IF EXISTS " + RecipeBookContract.RecipeContract.TABLE_NAME;

    private static final String SQL_DELETE_DIFFICULTY =
            "DROP TABLE IF EXISTS " + RecipeBookContract.DifficultyContract.TABLE_NAME;

    private static final String SQL_DELETE_RECIPE_CATEGORY =
            "DROP TABLE IF EXISTS " + RecipeBookContract.RecipeCategoryContract.TABLE_NAME;


    private static final String SQL_DELETE_INGREDIENT_CATEGORY =
            "DROP TABLE IF EXISTS " + RecipeBookContract.IngredientCategoryContract.TABLE_NAME;

    private static final String SQL_DELETE_INGREDIENT =
            "DROP TABLE IF EXISTS " + RecipeBookContract.IngredientContract.TABLE_NAME;

    private static final String SQL_DELETE_RECIPE_INGREDIENT =
            "DROP TABLE IF EXISTS " + RecipeBookContract.RecipeIngredientContract.TABLE_NAME;

    private static final String SQL_DELETE_RECIPE_INGREDIENT_GROUP =
            "DROP TABLE IF EXISTS " + RecipeBookContract.RecipeIngredientGroupContract.TABLE_NAME;

    private static final String SQL_DELETE_SHOPPING_LIST =
            "DROP TABLE IF EXISTS " + RecipeBookContract.ShoppingListContract.TABLE_NAME;

    private static final String SQL_DELETE_SHOPPING_LIST_INGREDIENT_GROUP =
            "DROP TABLE IF EXISTS " + RecipeBookContract.ShoppingListIngredientGroupContract.TABLE_NAME;

    private static final String SQL_DELETE_SHOPPING_LIST_INGREDIENT =
            "DROP TABLE IF EXISTS " + RecipeBookContract.ShoppingListIngredientContract.TABLE_NAME;




    public RecipeBookOpenHelper(Context context) {
        // Only records the name, the version and a null cursor factory, meaning the default
        // factory is used. The file is opened, and onCreate run, later on the first
        // getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);


        LogHelper.infoLog("recipeBook", "LogOpenHelper constructor!");
    }



    /**
     * The framework calls this inside a transaction and sets the version only if it returns
     * normally. If any CREATE throws, all tables made so far roll back and onCreate runs again on
     * the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        LogHelper.infoLog("recipeBook", "LogOpenHelper onCreate Start!");

        // Create tables
        db.execSQL(SQL_CREATE_RECIPE);
        // No foreign keys are declared, so the order of these statements does not matter;
        // Ingredient can be created before IngredientCategory.
        db.execSQL(SQL_CREATE_DIFFICULTY);
        db.execSQL(SQL_CREATE_RECIPE_CATEGORY);
        db.execSQL(SQL_CREATE_INGREDIENT);
        db.execSQL(SQL_CREATE_INGREDIENT_CATEGORY);
        db.execSQL(SQL_CREATE_RECIPE_INGREDIENT_GROUP);
        db.execSQL(SQL_CREATE_RECIPE_INGREDIENT);
        db.execSQL(SQL_CREATE_SHOPPING_LIST);
        db.execSQL(SQL_CREATE_SHOPPING_LIST_INGREDIENT_GROUP);
        db.execSQL(SQL_CREATE_SHOPPING_LIST_INGREDIENT);


        LogHelper.infoLog("recipeBook", "LogOpenHelper onCreate End!");

    }

    /**
     * Called when the stored version is below DATABASE_VERSION. With an empty body the framework
     * still records the new version, and every table keeps its current columns and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Overriding replaces the framework default, which throws when the stored version is higher. A
     * database file from a newer version therefore opens as is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
