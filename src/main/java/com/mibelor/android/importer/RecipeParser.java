/*
 * Template for turning one source into a Recipe. parse() creates the Recipe and fills each field
 * from a per-field hook that subclasses implement against their own source. Category, difficulty,
 * favorite flag and rating are read only when the user-dependent switch was turned on before
 * parse(). Category and difficulty strings are then resolved to entities through RecipeManager.
 * Favorite and rating default to false and null, so sources without them need not override.
 */
package com.mibelor.android.importer;

import android.content.Context;

import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.manager.RecipeManager;

import java.util.ArrayList;

public abstract class RecipeParser {

    private Context mContext;
    private boolean mParseUserDependentProperties = false;

    public RecipeParser(Context context) {
        // The application context is kept instead of the one passed in, so a long-lived parser
        // does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Takes effect only if called before parse(); the default is false.
     */
    public void parseUserDependentProperties(boolean parseUserDependentProperties) {
        mParseUserDependentProperties = parseUserDependentProperties;
    }

    public Recipe parse() {
        RecipeManager recipeManager = new RecipeManager(mContext);
        Recipe recipe = new Recipe();

        recipe.setName(parseName());
        recipe.setCookingTime(parseCookingTime());
        recipe.setPreparationTime(parsePreparationTime());
        recipe.setServings(parseServings());
        recipe.setPresentation(parseDescription());
        // The subclasses shown return a local cache file path or null here, not the remote image
        // address.
        recipe.setImageLink(parseImageAndSaveToCache());
        recipe.setIngredientsGroups(parseIngredients());
        recipe.setRecipeTxt(parsePreparation());
        recipe.setImportUrl(parseSource());

        // When the switch is off, these four fields keep whatever defaults Recipe gives them.
        if (mParseUserDependentProperties) {
            recipe.setRecipeCategory(recipeManager.getRecipeCategory(parseCategory()));
            recipe.setRecipeDifficulty(recipeManager.getRecipeDifficulty(parseDifficulty()));
            recipe.setIsFavorite(parseIsFavorite());
            recipe.setRating(parseRating());
        }

        return recipe;
    }

    protected abstract String parseName();

    protected abstract String parseCookingTime();

    protected abstract String parsePreparationTime();

    protected abstract String parseDifficulty();

    protected abstract String parseServings();

    protected abstract String parseCategory();

    protected abstract String parseDescription();

    protected abstract String parseImageAndSaveToCache();

    protected abstract ArrayList<RecipeIngredientsGroup> parseIngredients();

    protected abstract String parsePreparation();

    protected abstract String parseSource();

    protected boolean parseIsFavorite() {
        return false;
    }

    /**
     * Null means the source holds no rating.
     */
    protected Integer parseRating() {
        return null;
    }

}
