package com.mibelor.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientCategory;
import com.vm.common.utils.LogHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Data access for the Ingredient table. Ingredients are identified by name only (the table has no
 * id column), and every name lookup uses LIKE, which in SQLite ignores ASCII case.
 */
public class IngredientDAO {
    // Context
    private Context ApplicationContext;

    // Database fields
    private String[] allColumns = {RecipeBookContract.IngredientContract.COLUMN_NAME, RecipeBookContract.IngredientContract.COLUMN_ID_CATEGORY};



    /**
     * Holds the application context rather than the caller's, so this object can outlive an
     * Activity without keeping it alive.
     */
    public IngredientDAO(Context context) {

        // Initialiser le context
        ApplicationContext = context.getApplicationContext();
    }





    /**
     * Replaces the whole ingredient table with the records in the given XML text. Returns false if
     * parsing or reading fails. Rows inserted before the failure stay in place, and the table has
     * already been emptied at that point.
     */
    public boolean initIngredientsFromXmlPantry(String ingredientsXmlPantry, SQLiteDatabase db) {

        // RAZ de tous les ingrédients
        deleteAllIngredients(db);


        // Lire le fichier XML
        StringReader reader = new StringReader(ingredientsXmlPantry);
        try
        {
            // The factory is created on every call. Parsing is done record by record through
            // insertIngredientsFromXmlPantry.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            // Need to activate namespaces
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            // Reads from an in-memory StringReader, so an IOException here can only come from the
            // parser itself.
            xpp.setInput(reader);





            // Any exception thrown by the parser or by an insert propagates out of this call and
            // ends the load at that record.
            insertIngredientsFromXmlPantry(xpp, db);

        }
        catch (XmlPullParserException e)
        {

            // Log
            LogHelper.errorLog("recipeBook", e.getMessage(), e);


            return false;
        }
        catch (IOException e)
        {

            // Log
            LogHelper.errorLog("recipeBook", e.getMessage(), e);

            // The reader is still closed by the finally block below before this value is returned.
            return false;
        }
        finally
        {
            // Libérer le reader
            reader.close();

        }

        return true;

    }





    /**
     * Walks the parser to END_DOCUMENT and saves each <record> element as one ingredient. Every
     * record must carry a "category" attribute, because its value is lower-cased with no null
     * check. A code that matches no category stores a null category id.
     */
    public void insertIngredientsFromXmlPantry(XmlPullParser xpp, SQLiteDatabase db) throws XmlPullParserException, IOException
    {
        // Variables
        String ingredientName;
        String ingredientCategoryCode;
        Ingredient ingredientTmp;


        // Récupérer toutes les catégories d'ingrédients
        IngredientCategoryDAO ingredientCategoryDAO = new IngredientCategoryDAO(ApplicationContext);
        // Category codes are keyed in lower case with Locale.US, so "Fruit" in the XML matches a
        // stored code "FRUIT". Using a fixed locale avoids the Turkish dotless-i changing the
        // keys.
        HashMap<String,IngredientCategory> ingredientCategoriesHash = new HashMap<String,IngredientCategory>();

        ArrayList<IngredientCategory> listIngredientCategory = ingredientCategoryDAO.getAllIngredientCategory(db);

        for (IngredientCategory ingredientCategory: listIngredientCategory)
        {
            // Ajouter dans la hashmap (key + value)
            ingredientCategoriesHash.put(ingredientCategory.getCode().toLowerCase(Locale.US), ingredientCategory);
        }









        // Opens a transaction only if none is running, so a caller's outer transaction stays in
        // charge of commit and rollback. Without a transaction here, every insert would commit
        // separately, which is much slower for a large pantry.
        boolean isTransactionOriginallyOpened = RecipeBookDatabaseManager.getInstance().getDatabase().inTransaction();
        if (!isTransactionOriginallyOpened)
        {

            // Ouvrir une seule transaction pour tout le chargement
            RecipeBookDatabaseManager.getInstance().getDatabase().beginTransaction();
        }




        try
        {
            // The loop starts from the current event, so a parser that has already advanced past some
            // records will not re-read them.
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {

                if(eventType == XmlPullParser.START_TAG)
                {

                    // The tag name is compared exactly as written. "Record" or "RECORD" is ignored,
                    // and the "Name" attribute is case-sensitive as well.
                    if (xpp.getName().equals("record"))
                    {

                        // Récupérer le nom de l'ingrédient
                        ingredientName = xpp.getAttributeValue(null, "Name");


                        // Récupérer le code de la catégorie de l'ingrédient
                        ingredientCategoryCode = xpp.getAttributeValue(null, "category");



                        // Créer l'ingrédient
                        ingredientTmp = new Ingredient();


                        ingredientTmp.setName(ingredientName);


                        // Récupérer la catégorie
                        ingredientTmp.setCategory(ingredientCategoriesHash.get(ingredientCategoryCode.toLowerCase(Locale.US)));


                        // saveIngredient does an existence check before each write. A name that
                        // appears twice in the XML updates the first row instead of inserting a second
                        // one.
                        saveIngredient(ingredientTmp, db);

                    }
                }

                eventType = xpp.next();
            }

            // Only the transaction opened above is committed. If an exception leaves this method
            // earlier, that transaction is ended without being marked successful, so it rolls back.
            if (!isTransactionOriginallyOpened)
            {
                RecipeBookDatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            }
        }
        finally
        {
            if (!isTransactionOriginallyOpened)
            {
                RecipeBookDatabaseManager.getInstance().getDatabase().endTransaction();
            }
        }



        // Notifier un changement des ingrédients
        onIngredientChanged();


    }




    /**
     * Convenience overload that uses the shared database from RecipeBookDatabaseManager, which
     * must already have been opened.
     */
    public boolean initIngredientsFromXmlPantry(String ingredientsXmlPantry){

        return initIngredientsFromXmlPantry(ingredientsXmlPantry, RecipeBookDatabaseManager.getInstance().getDatabase());

    }



    /**
     * Sends the app-wide action "com.mibelor.android.INGREDIENT_CHANGED" so that listeners can
     * refresh. It runs after every single save as well as after a full load.
     */
    public void onIngredientChanged()
    {

        LogHelper.infoLog("RecipeBook", "Notify ingredient change...");


        Intent intent = new Intent();
        intent.setAction("com.mibelor.android.INGREDIENT_CHANGED");
        ApplicationContext.sendBroadcast(intent);


    }






    /**
     * Loads every ingredient in table order. Each row triggers a separate category lookup in
     * cursorToIngredient.
     */
    public ArrayList<Ingredient> getIngredients()
    {
        ArrayList<Ingredient> listIngredient = new ArrayList<Ingredient>();


        Cursor c = RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                allColumns, null, null, null, null, null);

        c.moveToFirst();
        while (!c.isAfterLast())
        {

            // Ajouter à la liste
            listIngredient.add(cursorToIngredient(c));

            // Curseur suivant
            c.moveToNext();
        }


        // Fermer le curseur
        c.close();

        return listIngredient;

    }



    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getIngredientsCursor()
    {


        return RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                allColumns, null, null, null, null, null);

    }





    /**
     * Maps each category that has at least one ingredient to an open cursor already positioned on
     * its first row, sorted by name case-insensitively. The caller must close every cursor in the
     * map. Insertion order follows getAllIngredientCategory.
     */
    public LinkedHashMap<IngredientCategory, Cursor> getIngredientsByCategory()
    {
        LinkedHashMap<IngredientCategory, Cursor> matrix = new LinkedHashMap<IngredientCategory, Cursor>();


        // Récupérer les catégories d'ingrédients
        IngredientCategoryDAO ingredientCategoryDAO = new IngredientCategoryDAO(ApplicationContext);
        ArrayList<IngredientCategory> listIngredientCategory =  ingredientCategoryDAO.getAllIngredientCategory();


        // Pour chaque catégorie d'ingrédient, ajouter une ligne
        for (IngredientCategory ingredientCategory : listIngredientCategory)
        {
            // The integer category id is bound as text and compared with LIKE. For example, id 3
            // is sent as "3" and matches stored values equal to 3.
            Cursor c = RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                    allColumns, RecipeBookContract.IngredientContract.COLUMN_ID_CATEGORY + " LIKE ?", new String[]{String.valueOf(ingredientCategory.getId().intValue())}, null, null, RecipeBookContract.IngredientContract.COLUMN_NAME + " COLLATE NOCASE ASC");


            // Positionner le curseur au premier élément
            c.moveToFirst();


            // N'ajouter la catégorie que si elle contient des ingrédients
            if (!c.isAfterLast())
            {
                // A cursor whose category has no ingredients is not added to the map.
                matrix.put(ingredientCategory, c);
            }
            else
            {
                c.close();
            }


        }


        return matrix;

    }


    /**
     * Substring search on the name. For example, "to" becomes "%to%" and matches "Tomato" and
     * "Potato". The cast requires the CharSequence to really be a String, and the caller closes
     * the cursor.
     */
    public Cursor getFilteredIngredientsCursor(CharSequence constraint)
    {

        String where =  RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ?";

        String[] selectionArg = {"%" + (String) constraint + "%"};

        return RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                allColumns, where, selectionArg, null, null, RecipeBookContract.IngredientContract.COLUMN_NAME + " COLLATE NOCASE ASC");

    }




    /**
     * Returns up to rowsCount ingredients. Names that start with the given text come first; if
     * fewer than rowsCount were found, names that contain it anywhere fill the rest. For example,
     * with "ap" and rowsCount 3, "Apple" and "Apricot" are followed by "Grape".
     */
    public ArrayList<Ingredient> getFilteredIngredientsByName(CharSequence ingredientNamePortion, int rowsCount)
    {
        ArrayList<Ingredient> resultIngredients = new ArrayList<Ingredient>();
        // Tracks names that are already in the result, so the second query does not add the same
        // ingredient twice.
        ArrayList<String> processedName = new ArrayList<String>();



        Cursor c = RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                allColumns, RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ? ", new String[]{ingredientNamePortion + "%"}, null, null, RecipeBookContract.IngredientContract.COLUMN_NAME + " COLLATE NOCASE ASC", Integer.toString(rowsCount));

        c.moveToFirst();
        while (!c.isAfterLast())
        {
            // Récupérer l'ingrédient
            Ingredient ingredient = cursorToIngredient(c);

            // ajouter à la liste
            resultIngredients.add(ingredient);

            processedName.add(ingredient.getName());

            // Curseur suivant
            c.moveToNext();
        }


        // Fermer le curseur
        c.close();


        // The second query runs only when the prefix search returned fewer rows than requested.
        if (c.getCount() < rowsCount){

            Cursor c2 = RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                    allColumns, RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ? ", new String[]{"%" + ingredientNamePortion + "%"}, null, null, RecipeBookContract.IngredientContract.COLUMN_NAME + " COLLATE NOCASE ASC", Integer.toString(rowsCount));

            c2.moveToFirst();
            // The result size is checked here because the second query can return up to rowsCount
            // rows again, on top of rows kept from the first.
            while (!c2.isAfterLast() && resultIngredients.size() < rowsCount)
            {
                // Récupérer l'ingrédient
                Ingredient ingredient = cursorToIngredient(c2);


                // Vérifier que le nom n'est pas encore dans la liste
                if (!processedName.contains(ingredient.getName()))
                {
                    // ajouter à la liste
                    resultIngredients.add(ingredient);
                    processedName.add(ingredient.getName());
                }

                // Curseur suivant
                c2.moveToNext();
            }

            // Fermer le curseur
            c2.close();


        }



        return resultIngredients;





    }



    /**
     * Returns the first row whose name matches under LIKE rules, or null if there is none. '%' and
     * '_' in the name act as wildcards.
     */
    public Ingredient getIngredient(String name)
    {

        Cursor cursor = RecipeBookDatabaseManager.getInstance().getDatabase().query(RecipeBookContract.IngredientContract.TABLE_NAME,
                allColumns, RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ?", new String[]{name}, null, null, null);


        Ingredient ingredient = null;
        if ((cursor != null))
        {
            cursor.moveToFirst();
            if(!cursor.isAfterLast())
            {
                ingredient = cursorToIngredient(cursor);
            }
        }
        cursor.close();



        return ingredient;
    }





    /**
     * Retourne true si l'ingrédient passé en paramètre existe dans la table Ingredient
     *
     * @param ingredient L'ingrédient à vérifier
     * @return True si l'ingrédient existe
     */
    public boolean IngredientExists(Ingredient ingredient)
    {
        return IngredientExists(ingredient, RecipeBookDatabaseManager.getInstance().getDatabase());
    }



    /**
     * Retourne true si l'ingrédient passé en paramètre existe dans la table Ingredient
     *
     * @param ingredient L'ingrédient à vérifier
     * @param db La base de données à utiliser
     * @return True si l'ingrédient existe
     */
    public boolean IngredientExists(Ingredient ingredient, SQLiteDatabase db)
    {
        // La requête où la première colonne représente le nombre de lignes correspondantes
        Cursor c = db.rawQuery("select count(*) from " + RecipeBookContract.IngredientContract.TABLE_NAME + " where " + RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ?" , new String[]{ingredient.getName()});
        c.moveToFirst();
        // count(*) always yields exactly one row, so reading column 0 after moveToFirst is valid
        // even when nothing matches.
        int firstColVal = c.getInt(0);

        // Fermer curseur
        c.close();

        return firstColVal > 0;
    }


    /**
     * Retourne true si l'ingrédient passé en paramètre existe dans la table Ingredient
     *
     * @param name Le nom de l'ingrédient à vérifier
     * @return True si l'ingrédient existe
     */
    public boolean IngredientExists(String name)
    {

        // La requête où la première colonne représente le nombre de lignes correspondantes
        Cursor c = RecipeBookDatabaseManager.getInstance().getDatabase().rawQuery("select count(*) from " + RecipeBookContract.IngredientContract.TABLE_NAME + " where " + RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ?" , new String[]{name});
        c.moveToFirst();
        int firstColVal = c.getInt(0);

        // Fermer curseur
        c.close();

        return firstColVal > 0;
    }



    public Ingredient saveIngredient(Ingredient ingredient)
    {
        return saveIngredient(ingredient, RecipeBookDatabaseManager.getInstance().getDatabase());
    }





    /**
     * Inserts the ingredient, or updates the row with the same name (LIKE match) if one already
     * exists. Returns the ingredient on success and null on failure. A null category is stored as
     * a NULL id.
     */
    public Ingredient saveIngredient(Ingredient ingredient, SQLiteDatabase db)
    {
        long result;

        // Valeur à insérer ou mettre à jour
        ContentValues values = new ContentValues();

        values.put(RecipeBookContract.IngredientContract.COLUMN_NAME, ingredient.getName());
        values.put(RecipeBookContract.IngredientContract.COLUMN_ID_CATEGORY,  ingredient.getCategory() != null ? ingredient.getCategory().getId(): null);


        if (!IngredientExists(ingredient, db))
        {
            // Insertion
            result =  db.insert(RecipeBookContract.IngredientContract.TABLE_NAME, null, values);


            // Notifier un changement des ingrédients
            onIngredientChanged();


            // insert returns -1 when the row could not be written.
            if (result == -1) return null;
            else return ingredient;
        }
        else
        {
            // Update
            result =  db.update(RecipeBookContract.IngredientContract.TABLE_NAME, values, RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ?", new String[]{ingredient.getName()});


            // Notifier un changement des ingrédients
            onIngredientChanged();


            // Success requires exactly one row to be updated. If the name matches several rows
            // under LIKE, all of them are changed and null is returned.
            if (result != 1) return null;
            else return ingredient;
        }

    }



    public void deleteIngredient(Ingredient ingredient)
    {


        // DELETE FROM Ingredient WHERE Name LIKE ?
        RecipeBookDatabaseManager.getInstance().getDatabase().delete(RecipeBookContract.IngredientContract.TABLE_NAME,
                RecipeBookContract.IngredientContract.COLUMN_NAME + " LIKE ?", new String[]{ingredient.getName()});


    }










    /**
     * Supprimer tous les ingrédients de la BDD
     *
     * @param db La base de données à utiliser
     */
    private void deleteAllIngredients(SQLiteDatabase db)
    {
        // DELETE FROM Ingredient
        db.delete(RecipeBookContract.IngredientContract.TABLE_NAME, null, null);

    }




    /**
     * Builds an Ingredient from the current row. A NULL category id is read by getInt as 0, and
     * the category is then looked up with 0.
     */
    public Ingredient cursorToIngredient(Cursor cursor){

        Ingredient ingredient = new Ingredient();

        ingredient.setName(cursor.getString(cursor.getColumnIndex(RecipeBookContract.IngredientContract.COLUMN_NAME)));





        // Récupérer la catégorie de l'ingrédient
        int ingredientCategoryId = cursor.getInt(cursor.getColumnIndex(RecipeBookContract.IngredientContract.COLUMN_ID_CATEGORY));
        ingredient.setCategory(new IngredientCategoryDAO(ApplicationContext).getIngredientCategory(ingredientCategoryId));


        return ingredient;



    }





}
