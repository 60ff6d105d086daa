/*
 * Records user activity as Firebase Analytics events through fixed, named methods. Each public
 * method sends one event built from constant strings and catches any exception, printing its stack
 * trace, so a failed log never reaches the caller. Share actions go through logShare, which uses
 * the standard share event with content type, item ID and method. All other actions go through a
 * category wrapper that sets the event name and then calls logCustomEvent, which sends item name
 * and item ID. Web imports log a separate event when tried and a content_create event when they
 * succeed.
 */
package com.mibelor.android.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;

public class AnalyticsHelper {

    /**
     * Obtained once in the constructor and used by every log call.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Item IDs sent as ITEM_ID; a few methods pass literal IDs instead of these constants.
     */
    private static String ADD_RECIPE_ID = "InsertRecipe";
    private static String VIEW_RECIPE_CONTENT_ID = "RecipeView";
    private static String ADD_SHOPPING_LIST_ID = "InsertShoppingList";
    private static String VIEW_SHOPPING_LIST_CONTENT_ID = "ShoppingListView";
    private static String IMPORT_RECIPE_FROM_FACEBOOK_ID = "ImportRecipeFromFacebook";
    private static String IMPORT_RECIPE_FROM_FILE_ID = "ImportRecipeFromFile";
    private static String CREATE_SHOPPING_LIST_FROM_RECIPE_ID = "CreateShoppingListFromRecipe";
    private static String EDIT_RECIPE_ID = "EditRecipe";
    private static String DICTATE_RECIPE_ID = "DictateRecipe";
    private static String ADD_RECIPE_TO_FAVORITES_ID = "AddRecipeToFavorites";
    private static String SHARE_RECIPE_ON_FACEBOOK_ID = "ShareRecipeOnFacebook";
    private static String SHARE_RECIPE_TEXT_ID = "ShareRecipeText";
    private static String SEND_RECIPE_ID = "SendRecipe";
    private static String PRINT_RECIPE_ID = "PrintRecipe";
    private static String EDIT_SHOPPING_LIST_ID = "EditShoppingList";
    private static String SEARCH_RECIPE_ID = "SearchRecipe";
    private static String WHAT_TO_COOK_ID = "WhatToCook";
    private static String SEND_SHOPPING_LIST_ID = "SendShoppingList";
    /**
     * The try IDs go with the web_import_try event, and the matching success IDs below go with
     * content_create, so attempts and completions can be counted apart.
     */
    private static String IMPORT_RECIPE_FROM_WEB_INTERNAL_ID = "TryImportRecipeFromUrlInternal";
    private static String IMPORT_RECIPE_FROM_WEB_EXTERNAL_VIEW_ID = "TryImportRecipeFromUrlViewIntent";
    private static String IMPORT_RECIPE_FROM_WEB_EXTERNAL_SEND_ID = "TryImportRecipeFromUrlSendIntent";
    private static String IMPORT_RECIPE_FROM_WEB_INTERNAL_SUCCESS_ID = "ImportRecipeFromUrlInternal";
    private static String IMPORT_RECIPE_FROM_WEB_EXTERNAL_VIEW_SUCCESS_ID = "ImportRecipeFromUrlViewIntent";
    private static String IMPORT_RECIPE_FROM_WEB_EXTERNAL_SEND_SUCCESS_ID = "ImportRecipeFromUrlSendIntent";

    public AnalyticsHelper(Context c){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(c);
    }

    /**
     * Builds a Bundle with the standard content type, item ID and method parameters and logs the
     * standard share event.
     */
    private void logShare(String contentType, String itemId, String methodName){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.METHOD, methodName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
    }

    /**
     * The event name is used as given, so the category wrappers below decide what each event is
     * called.
     */
    private void logCustomEvent(String eventName, String itemName, String itemId){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Each of these wrappers fixes one custom event name: web_import_try, content_view,
     * content_create, content_edit or user_action.
     */
    private void logWebImportTry(String itemName, String itemId){
        logCustomEvent("web_import_try", itemName, itemId);
    }

    private void logContentView(String itemName, String itemId){
        logCustomEvent("content_view", itemName, itemId);
    }

    private void logContentCreate(String itemName, String itemId){
        logCustomEvent("content_create", itemName, itemId);
    }

    private void logContentEdit(String itemName, String itemId){
        logCustomEvent("content_edit", itemName, itemId);
    }

    private void logUserAction(String itemName, String itemId){
        logCustomEvent("user_action", itemName, itemId);
    }

    /**
     * Example: sends the event content_view with ITEM_NAME Recipe View and ITEM_ID RecipeView.
     */
    public void logRecipeView(Recipe recipe){
        // The catch covers any exception from building or logging the event, so the caller's work
        // never fails because of analytics.
        try{
            logContentView("Recipe View", VIEW_RECIPE_CONTENT_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logShoppingListView(ShoppingList shopping){
        try{
            logContentView("Shopping List View", VIEW_SHOPPING_LIST_CONTENT_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends content_create with ITEM_NAME Insert Recipe and ITEM_ID InsertRecipe.
     */
    public void logInsertRecipe(Recipe recipe){
        try{
            logContentCreate("Insert Recipe", ADD_RECIPE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logInsertShoppingList(ShoppingList shopping){
        try{
            logContentCreate("Insert Shopping List", ADD_SHOPPING_LIST_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Edits use content_edit, which keeps them apart from creation events.
     */
    public void logEditRecipe(Recipe recipe){
        try{
            logContentEdit("Edit Recipe", EDIT_RECIPE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logEditShoppingList(ShoppingList shopping){
        try{
            logContentEdit("Edit Shopping List", EDIT_SHOPPING_LIST_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * User actions such as dictation share the user_action event and differ only by item name and
     * ID.
     */
    public void logDictateRecipe(Recipe recipe){
        try{
            logUserAction("Dictate Recipe", DICTATE_RECIPE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logAddRecipeToFavorites(Recipe recipe){
        try{
            logUserAction("Add Recipe To Favorites", ADD_RECIPE_TO_FAVORITES_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends the standard share event with content type recipe, ITEM_ID ShareRecipeOnFacebook and
     * method facebook.
     */
    public void logShareRecipeOnFacebook(Recipe recipe){
        try{
            logShare("recipe", SHARE_RECIPE_ON_FACEBOOK_ID, "facebook");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the same share event and content type as the other recipe shares; the method mail and
     * the ID SendRecipe tell it apart.
     */
    public void logSendRecipe(Recipe recipe){
        try{
            logShare("recipe", SEND_RECIPE_ID, "mail");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logShareRecipeText(Recipe recipe){
        try{
            logShare("recipe", SHARE_RECIPE_TEXT_ID, "share_text");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Printing counts as a user action, not as a share.
     */
    public void logPrintRecipe(Recipe recipe){
        try{
            logUserAction("Print Recipe", PRINT_RECIPE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logged as creation of content under its own ID, separate from inserting a shopping list
     * directly.
     */
    public void logCreateShoppingListFromRecipe(Recipe recipe){
        try{
            logContentCreate("Create Shopping List From Recipe", CREATE_SHOPPING_LIST_FROM_RECIPE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sends user_action with ITEM_NAME Search Recipe and ITEM_ID SearchRecipe.
     */
    public void logSearchRecipe(String term){
        try{
            logUserAction("Search Recipe", SEARCH_RECIPE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ingredient searches are logged under the name What To Cook and the ID WhatToCook, not as
     * Search Recipe.
     */
    public void logSearchRecipeByIngredient(String term){
        try{
            logUserAction("What To Cook", WHAT_TO_COOK_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The content type here is shopping list, so shopping-list shares and recipe shares can be
     * split by content type.
     */
    public void logSendShoppingList(ShoppingList shopping){
        try{
            logShare("shopping list", SEND_SHOPPING_LIST_ID, "mail");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Backup and restore pass literal IDs rather than class constants.
     */
    public void logCreateBackup(){
        try{
            logUserAction("Create Backup", "CreateBackup");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logRestoreBackup(){
        try{
            logUserAction("Restore Backup", "RestoreBackup");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adding a category or a pantry ingredient is logged as content_create.
     */
    public void logAddCategory(){
        try{
            logContentCreate("Add Category", "AddCategory");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logAddIngredientToPantry(){
        try{
            logContentCreate("Add Ingredient To Pantry", "AddIngredientToPantry");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records a completed import from that source as content_create.
     */
    public void logImportRecipeFromFacebook(Recipe recipe){
        try{
            logContentCreate("Import Recipe From Facebook", IMPORT_RECIPE_FROM_FACEBOOK_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logImportRecipeFromFile(){
        try{
            logContentCreate("Import Recipe From File", IMPORT_RECIPE_FROM_FILE_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records an attempt under web_import_try; logImportRecipeFromUrlInternal records the success
     * under a different ID, so the two counts can be compared.
     */
    public void logTryImportRecipeFromUrlInternal(){
        try{
            logWebImportTry("Try Import Recipe From Url Internal", IMPORT_RECIPE_FROM_WEB_INTERNAL_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logImportRecipeFromUrlInternal(){
        try{
            logContentCreate("Import Recipe From Url Internal", IMPORT_RECIPE_FROM_WEB_INTERNAL_SUCCESS_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * View-intent variant: the attempt is logged here, and the success in
     * logImportRecipeFromUrlViewIntent.
     */
    public void logTryImportRecipeFromUrlViewIntent(){
        try{
            logWebImportTry("Try Import Recipe From Url View Intent", IMPORT_RECIPE_FROM_WEB_EXTERNAL_VIEW_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logImportRecipeFromUrlViewIntent(){
        try{
            logContentCreate("Import Recipe From Url View Intent", IMPORT_RECIPE_FROM_WEB_EXTERNAL_VIEW_SUCCESS_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Send-intent variant of the same attempt and success pair.
     */
    public void logTryImportRecipeFromUrlSendIntent(){
        try{
            logWebImportTry("Try Import Recipe From Url Send Intent", IMPORT_RECIPE_FROM_WEB_EXTERNAL_SEND_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logImportRecipeFromUrlSendIntent(){
        try{
            logContentCreate("Import Recipe From Url Send Intent", IMPORT_RECIPE_FROM_WEB_EXTERNAL_SEND_SUCCESS_ID);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logged as user_action with a literal ID, like logRateMibeLor below.
     */
    public void logSuggestMibeLor(){
        try{
            logUserAction("Suggest my CookBox", "SuggestMibeLor");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void logRateMibeLor(){
        try{
            logUserAction("Rate my CookBox", "RateMibeLor");
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
