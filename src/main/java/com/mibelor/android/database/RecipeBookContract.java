/*
 * Names every table and column of the recipe book's SQLite schema as string constants, with one
 * nested holder per table. RecipeBookOpenHelper builds its CREATE TABLE and DROP TABLE strings
 * from these names, and IngredientDAO builds its queries from the same names, so both always spell
 * each identifier the same way. Tables with an AUTOINCREMENT key expose it as COLUMN_ID, taken
 * from the Android BaseColumns._ID name "_id". Link tables instead name the parent columns that
 * form their composite primary key. Changing a value here changes the SQL of every user, while
 * tables already created in an existing file keep the old column name.
 */
package com.mibelor.android.database;

import android.provider.BaseColumns;

/**
 * Holds only static nested types, so callers reach each constant through the class name without
 * creating an instance.
 */
public final class RecipeBookContract {

    /* Inner class that defines the table contents */
    public static abstract class RecipeContract implements BaseColumns
    {
        public  static final String TABLE_NAME = "Recipe";

        /**
         * "_id" is declared INTEGER PRIMARY KEY AUTOINCREMENT in the Recipe table, so SQLite hands
         * out increasing ids and never reuses one from a deleted row.
         */
        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_PREPARATION_TIME = "PreparationTime";
        public static final String COLUMN_COOKING_TIME = "CookingTime";
        public static final String COLUMN_RATING = "Rating";
        public static final String COLUMN_ID_DIFFICULTY = "Id_Difficulty";
        public static final String COLUMN_PRESENTATION = "Presentation";
        public static final String COLUMN_SERVINGS = "Servings";
        /**
         * Stored as a plain INTEGER; the schema declares no foreign key, so SQLite does not check
         * that a matching RecipeCategory row exists.
         */
        public static final String COLUMN_ID_CATEGORY = "Id_RecipeCategory";
        public static final String COLUMN_RECIPE_TXT = "RecipeTxt";
        public static final String COLUMN_IMAGE_LINK = "ImageLink";
        public static final String COLUMN_IMPORT_URL = "ImportUrl";
        public static final String COLUMN_IS_FAVORITE = "IsFavorite";
        public static final String COLUMN_LAST_UPDATE_TIME = "LastUpdateTime";
        public static final String COLUMN_LAST_OPENED_TIME = "LastOpenedTime";
        public static final String COLUMN_INSERT_TIME = "InsertTime";







    }


    /* Inner class that defines the table contents */
    public static abstract class RecipeCategoryContract implements BaseColumns
    {
        public static final String TABLE_NAME = "RecipeCategory";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_ORDER = "LogicalOrder";
        public static final String COLUMN_IMAGE_LINK = "ImageLink";

    }

    /* Inner class that defines the table contents */
    public static abstract class DifficultyContract implements BaseColumns
    {
        public static final String TABLE_NAME = "Difficulty";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_CODE = "Code";


    }




    /* Inner class that defines the table contents */
    public static abstract class IngredientContract implements BaseColumns
    {
        /**
         * The created Ingredient table has no "_id" column even though this holder inherits
         * BaseColumns, so IngredientDAO finds, updates and deletes rows by Name with LIKE.
         */
        public static final String TABLE_NAME = "Ingredient";

        public static final String COLUMN_NAME = "Name";

        /**
         * IngredientDAO writes the IngredientCategory id here, or null when the ingredient has no
         * category.
         */
        public static final String COLUMN_ID_CATEGORY = "Id_Category";

    }


    /* Inner class that defines the table contents */
    public static abstract class IngredientCategoryContract implements BaseColumns
    {
        public static final String TABLE_NAME = "IngredientCategory";

        public static final String COLUMN_ID = BaseColumns._ID;
        /**
         * While loading pantry XML, IngredientDAO lowercases this code with Locale.US and matches
         * it against each record's category attribute, also lowercased.
         */
        public static final String COLUMN_CODE = "Code";
        public static final String COLUMN_ICON_RESOURCE_NAME = "IconResourceName";

    }






    /* Inner class that defines the table contents */
    public static abstract class RecipeIngredientContract  implements BaseColumns
    {
        public static final String TABLE_NAME = "RecipeIngredient";

        /**
         * Together with IngredientName and GroupNumber this forms the table's primary key, so an
         * ingredient name can appear at most once per group of a recipe.
         */
        public static final String COLUMN_ID_RECIPE = "Id_Recipe";
        public static final String COLUMN_GROUP_NUMBER = "GroupNumber";
        /**
         * The ingredient is referenced by its name text rather than by an id, which matches
         * Ingredient rows being keyed by Name.
         */
        public static final String COLUMN_INGREDIENT_NAME = "IngredientName";
        public static final String COLUMN_INGREDIENT_ORDER = "IngredientOrder";
        public static final String COLUMN_QUANTITY = "Quantity";

    }




    /* Inner class that defines the table contents */
    public static abstract class RecipeIngredientGroupContract  implements BaseColumns
    {
        public static final String TABLE_NAME = "RecipeIngredientGroup";

        /**
         * Id_Recipe with GroupNumber is this table's primary key, so each recipe has at most one
         * group row per group number.
         */
        public static final String COLUMN_ID_RECIPE = "Id_Recipe";
        public static final String COLUMN_GROUP_NUMBER = "GroupNumber";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_IS_DEFAULT = "IsDefault";

    }




    /* Inner class that defines the table contents */
    public static abstract class ShoppingListContract implements BaseColumns
    {
        public static final String TABLE_NAME = "ShoppingList";

        public static final String COLUMN_ID = BaseColumns._ID;
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_LAST_UPDATE_TIME = "LastUpdateTime";
        public static final String COLUMN_LAST_OPENED_TIME = "LastOpenedTime";
        public static final String COLUMN_INSERT_TIME = "InsertTime";
    }



    /* Inner class that defines the table contents */
    public static abstract class ShoppingListIngredientGroupContract  implements BaseColumns
    {
        public static final String TABLE_NAME = "ShoppingListIngredientGroup";

        /**
         * Id_ShoppingList with GroupNumber is the key, in the same way Id_Recipe with GroupNumber
         * is the key of RecipeIngredientGroup.
         */
        public static final String COLUMN_ID_SHOPPING_LIST = "Id_ShoppingList";
        public static final String COLUMN_GROUP_NUMBER = "GroupNumber";
        public static final String COLUMN_NAME = "Name";
        public static final String COLUMN_IS_DEFAULT = "IsDefault";
    }



    /* Inner class that defines the table contents */
    public static abstract class ShoppingListIngredientContract  implements BaseColumns
    {
        public static final String TABLE_NAME = "ShoppingListIngredient";

        public static final String COLUMN_ID_SHOPPING_LIST = "Id_ShoppingList";
        public static final String COLUMN_GROUP_NUMBER = "GroupNumber";
        public static final String COLUMN_INGREDIENT_ORDER = "IngredientOrder";
        public static final String COLUMN_INGREDIENT_NAME = "IngredientName";
        /**
         * Declared DOUBLE in the schema, which gives REAL affinity, while the recipe Quantity
         * column is VARCHAR(50) with TEXT affinity.
         */
        public static final String COLUMN_QUANTITY = "Quantity";
        public static final String COLUMN_BOUGHT = "Bought";
    }




}
