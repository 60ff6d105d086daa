/*
 * Sits between the app's screens and its SQLite-backed DAOs, turning recipe, category, difficulty
 * and ingredient requests into DAO calls and building share, sort and language choices from string
 * resources. Nearly every data method follows the same pattern: make a DAO, call
 * RecipeBookDatabaseManager openDatabase, run one DAO query or write, call closeDatabase, and
 * return the result. Saving a recipe runs in two steps: the DAO save comes first, then
 * saveRecipeImage copies any picked picture into the pictures folder. When it copies, it saves
 * again so the stored link points at that copy. Sort and share ids defined here are the same
 * numbers handed back by the action lists and read by getOrderByColumns.
 */
package com.mibelor.android.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.android.R;
import com.mibelor.android.database.DifficultyDAO;
import com.mibelor.android.database.IngredientCategoryDAO;
import com.mibelor.android.database.IngredientDAO;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.RecipeCategoryDAO;
import com.mibelor.android.database.RecipeDAO;
import com.mibelor.android.entities.Difficulty;
import com.mibelor.android.entities.Ingredient;
import com.mibelor.android.entities.IngredientCategory;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.IngredientsList;
import com.mibelor.android.entities.Language;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeCategory;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.settings.SettingPreferencesHelper;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;
import com.vm.common.utils.ShareActionInfo;
import com.vm.common.utils.SortActionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class RecipeManager {

	/**
	 * Sort ids shared by getRecipeSortActions and getOrderByColumns; any other int leaves the
	 * ORDER BY text null.
	 */
	public final static int SORT_RECIPE_BY_NAME = 1;
	public final static int SORT_RECIPE_BY_RATING = 2;
	public final static int SORT_RECIPE_BY_LAST_UPDATED = 3;
	public final static int SORT_RECIPE_BY_LAST_VIEWED = 4;

	/**
	 * Share ids carried by the ShareActionInfo entries from getRecipeShareActions, so the caller
	 * can tell which entry was picked.
	 */
	public final static int SHARE_ACTION_FACEBOOK = 0;
	public final static int SHARE_ACTION_OTHERS = 1;
	public final static int SHARE_ACTION_SEND_BY_EMAIL = 2;

	/**
	 * Used for string resources, the package manager, starting activities and building every DAO.
	 */
	private Context mContext;
	/**
	 * Gives the folder path where saveRecipeImage keeps copies of recipe pictures.
	 */
	private SettingPreferencesHelper mSettingPreferencesHelper;
	
	public RecipeManager(Context context){
		this.mContext = context;
		this.mSettingPreferencesHelper = new SettingPreferencesHelper(context);
	}

	/**
	 * Builds a plain-text ACTION_SEND with the store link as body and the formatted app name as
	 * subject, and opens it through a chooser titled from resources.
	 */
	public void shareApp(){
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		String subject = String.format(mContext.getString(R.string.suggest_app_subject), mContext.getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.app_play_store_url));
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.setType("text/plain");

		mContext.startActivity(Intent.createChooser(shareIntent, mContext.getResources().getText(R.string.suggest_app_with)));
	}

	/**
	 * Chooses the singular label only for exactly one recipe; 1 gives "1 " plus the singular
	 * string, while 0 and 3 both take the plural string.
	 */
	public String getCategoryRecipesCounterString(RecipeCategory category){
		String counterString = "";
		if (category.getRecipesCount()==1){
			counterString = String.valueOf(category.getRecipesCount())+" "+mContext.getString(R.string.recipe);
		}else{
			counterString = String.valueOf(category.getRecipesCount())+" "+mContext.getString(R.string.recipes);
		}
		return counterString;
	}

	public void showRecipeImportedMessage() {
		String message = mContext.getString(R.string.recipe_imported);
		Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fills a caller-made intent with the recipe text, a signature line and the store link; it
	 * sets no action, so the caller supplies it.
	 */
	public void createShareRecipeIntent(Recipe recipeToShare, Intent shareIntent) {
		String recipeStr = recipeToShare.toString(mContext);

		String textToShare = recipeStr + "\n\nShared by " + mContext.getString(R.string.app_name) + "!\n";
		textToShare += mContext.getString(R.string.app_play_store_url);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
	}

	/**
	 * Prepares an intent that carries the zipped recipe as EXTRA_STREAM, with import instructions
	 * and the recipe text as body and the recipe name as subject.
	 */
	public void createSendRecipeIntent(Recipe recipeToSend, Intent sendIntent, Uri zippedRecipeUri) {
		String instructions = String.format(mContext.getString(R.string.import_recipe_instruction), mContext.getString(R.string.app_name), mContext.getString(R.string.app_play_store_url));
		String textToShare = recipeToSend.toString(mContext) + "\n\nShared by " + mContext.getString(R.string.app_name) + "!";
		// The type must be set before queryIntentActivities below, because activity matching uses
		// it.
		sendIntent.setType("application/zip");
		sendIntent.putExtra(Intent.EXTRA_TEXT, instructions+"\n\n"+textToShare);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, recipeToSend.getName()); 
		// Every activity that can take this zip intent gets read and write permission on the zip
		// URI, so whichever app the user picks can open the stream.
		List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(sendIntent, 0);
		for (ResolveInfo resolveInfo : resInfoList) {
			String packageName = resolveInfo.activityInfo.packageName;
			mContext.grantUriPermission(packageName, zippedRecipeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		sendIntent.putExtra(Intent.EXTRA_STREAM, zippedRecipeUri);
	}
	
	/**
	 * Returns three entries in display order: send (SHARE_ACTION_SEND_BY_EMAIL), Facebook, then
	 * share as text (SHARE_ACTION_OTHERS). Only the first and last open a chooser.
	 */
	public ArrayList<ShareActionInfo> getRecipeShareActions(){
		ArrayList<ShareActionInfo> shareInfos = new ArrayList<ShareActionInfo>();

		ShareActionInfo shareActionInfoSend= new ShareActionInfo();
		shareActionInfoSend.setLabel(mContext.getString(R.string.send));
		shareActionInfoSend.setIconResource(R.drawable.ic_share_black_24dp);
		shareActionInfoSend.setCreateChooser(true);
		shareActionInfoSend.setChooserTitle(mContext.getString(R.string.choose_app));
		shareActionInfoSend.setId(SHARE_ACTION_SEND_BY_EMAIL);
		shareInfos.add(shareActionInfoSend);

		ShareActionInfo shareActionInfoFB= new ShareActionInfo();
		shareActionInfoFB.setLabel(mContext.getString(R.string.share_on_facebook));
		shareActionInfoFB.setIconResource(R.drawable.ic_facebook_padded_24dp);
		shareActionInfoFB.setId(SHARE_ACTION_FACEBOOK);
		shareInfos.add(shareActionInfoFB);

		ShareActionInfo shareActionInfoST = new ShareActionInfo();
		shareActionInfoST.setLabel(mContext.getString(R.string.share_recipe_text));
		shareActionInfoST.setCreateChooser(true);
		shareActionInfoST.setChooserTitle(mContext.getString(R.string.share_with));
		shareActionInfoST.setIconResource(R.drawable.ic_more_horiz_black_24dp);
		shareActionInfoST.setId(SHARE_ACTION_OTHERS);
		shareInfos.add(shareActionInfoST);

		return shareInfos;		
	}

	/**
	 * Lists the four sort choices in id order, each labelled from resources; the ids later become
	 * ORDER BY text through getOrderByColumns.
	 */
	public ArrayList<SortActionInfo> getRecipeSortActions(){
		ArrayList<SortActionInfo> sortActionInfos = new ArrayList<SortActionInfo>();

		sortActionInfos.add(new SortActionInfo(SORT_RECIPE_BY_NAME, mContext.getString(R.string.sort_by_name)));
		sortActionInfos.add(new SortActionInfo(SORT_RECIPE_BY_RATING, mContext.getString(R.string.sort_by_rating)));
		sortActionInfos.add(new SortActionInfo(SORT_RECIPE_BY_LAST_UPDATED, mContext.getString(R.string.sort_by_last_updated)));
		sortActionInfos.add(new SortActionInfo(SORT_RECIPE_BY_LAST_VIEWED, mContext.getString(R.string.sort_by_last_viewed)));

		return sortActionInfos;
	}

	/**
	 * Returns Italian then English, each with a localized name and a two-letter code.
	 */
	public ArrayList<Language> getLanguages() {
		ArrayList<Language> languages = new ArrayList<>();
		Language italian = new Language();
		italian.setName(mContext.getString(R.string.italian));
		italian.setCode("IT");
		Language english = new Language();
		english.setName(mContext.getString(R.string.english));
		english.setCode("EN");
		languages.add(italian);
		languages.add(english);
		return languages;
	}
	/**
	 * Looks up one recipe by id inside a single open/close of the shared database.
	 */
	public Recipe getRecipe(long recipeId) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Recipe recipe = recipeDAO.getRecipe(recipeId);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return recipe;
	}
	/**
	 * Same lookup keyed by recipe name.
	 */
	public Recipe getRecipe(String recipeName) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Recipe recipe = recipeDAO.getRecipe(recipeName);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return recipe;
	}
	/**
	 * Returns the list of recipes the DAO matches by name.
	 */
	public ArrayList<Recipe> getRecipesByName(String recipeName) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		ArrayList<Recipe> recipes = recipeDAO.getRecipesByName(recipeName);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return recipes;
	}

	/**
	 * Picks one of six DAO cursor queries from whether a category is given, whether it is the
	 * no-category marker, and whether the filter text is empty.
	 */
	public Cursor getRecipesCursor(RecipeCategory category, String filter, int sortBy){
		String orderBy = getOrderByColumns(sortBy);
		Cursor cursor = null;
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		// The no-category checks come first because that category also has a non-null id and would
		// otherwise fall into the general category branches. With filter "pasta" it goes to the
		// filtered no-category query.
		if (category != null && RecipeCategoryDAO.NO_CATEGORY_ID.equals(category.getId()) && TextUtils.isEmpty(filter)){
			cursor = recipeDAO.getRecipesWithoutCategoryCursor(orderBy);
		}else
			if (category != null && RecipeCategoryDAO.NO_CATEGORY_ID.equals(category.getId()) && !TextUtils.isEmpty(filter)){
				cursor = recipeDAO.getFilteredRecipesWithoutCategoryCursor(filter, orderBy);
			}else
				if (category != null && category.getId()!= null && !TextUtils.isEmpty(filter)){
					cursor = recipeDAO.getFilteredRecipesCursor(category, filter, orderBy);
				}
				else
					if ((category == null || category.getId()== null) && !TextUtils.isEmpty(filter)){
						cursor = recipeDAO.getFilteredRecipesCursor(filter, orderBy);
					}
					else
						if (TextUtils.isEmpty(filter) && category != null && category.getId()!= null){
							cursor = recipeDAO.getFilteredRecipesCursor(category,orderBy);
						}else{
							cursor = recipeDAO.getAllRecipesCursor(orderBy);
						}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return cursor;
	}

	/**
	 * Favorites as a cursor; a null or empty filter takes the unfiltered query.
	 */
	public Cursor getFavoriteRecipesCursor(CharSequence filter, int sortBy){
		Cursor cursor;
		String orderBy = getOrderByColumns(sortBy);
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		if (!TextUtils.isEmpty(filter)){
			cursor = recipeDAO.getFilteredFavoriteRecipesCursor(filter,orderBy);
		}else{
			cursor = recipeDAO.getFavoriteRecipesCursor(orderBy);
		}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return cursor;
	}
	/**
	 * List form of the same favorites choice, with the same empty-filter rule.
	 */
	public ArrayList<Recipe> getFavoriteRecipes(CharSequence filter, int sortBy){
		ArrayList<Recipe> recipes;
		String orderBy = getOrderByColumns(sortBy);
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		if (!TextUtils.isEmpty(filter)){
			recipes = recipeDAO.getFilteredFavoriteRecipes(filter,orderBy);
		}else{
			recipes = recipeDAO.getFavoriteRecipes(orderBy);
		}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return recipes;
	}

	/**
	 * Hands the filter unchanged to the DAO's random-recipe query.
	 */
	public ArrayList<Recipe> getFilteredRandomRecipes(CharSequence filter){
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		ArrayList<Recipe> recipes = recipeDAO.getFilteredRandomRecipes(filter);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return recipes;
	}

	/**
	 * Before saving an imported recipe, each group's ingredient list is replaced by a list whose
	 * entries take the category of the same-named ingredient already stored.
	 */
	public Recipe saveImportedRecipe(Recipe recipe) {
		for (RecipeIngredientsGroup group : recipe.getIngredientsGroups()){
			group.setIngredientsList(syncImportedIngredients(group.getIngredientsList()));
		}
		return saveRecipe(recipe);
	}

	/**
	 * Builds a fresh IngredientsList in the source order. Each entry is the same object passed in,
	 * after syncImportedIngredient has updated it.
	 */
	public IngredientsList syncImportedIngredients(IngredientsList ingredients) {
		IngredientsList newIngredients = new IngredientsList();
		for (IngredientInGroup ingredient : ingredients.toArrayList()){
			newIngredients.addIngredient(syncImportedIngredient(ingredient));
		}
		return newIngredients;
	}

	/**
	 * Changes the given ingredient in place: if an ingredient with that exact name exists, its
	 * category is copied over; otherwise the ingredient is returned untouched.
	 */
	public IngredientInGroup syncImportedIngredient(IngredientInGroup ingredientToSync) {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Ingredient existingIngredient = ingredientDAO.getIngredient(ingredientToSync.getName());
		if (existingIngredient != null){
			ingredientToSync.setCategory(existingIngredient.getCategory());
		}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return ingredientToSync;
	}

	/**
	 * The stored recipe is read before the save so saveRecipeImage can compare its picture path
	 * with the new one.
	 */
	public Recipe saveRecipe(Recipe recipe) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		Recipe oldRecipe = null;
		RecipeBookDatabaseManager.getInstance().openDatabase();
		if (recipe.getId()!=null){
			oldRecipe = recipeDAO.getRecipe(recipe.getId().longValue());
		}
		Recipe newRecipe = recipeDAO.saveRecipe(recipe);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		// Runs after the database is closed, on the recipe the DAO returned, whose id goes into
		// the copied picture's file name.
		saveRecipeImage(oldRecipe, newRecipe);
		return newRecipe;
	}
	/**
	 * Passes true as the DAO's second argument.
	 */
	public RecipeCategory saveRecipeCategory(RecipeCategory category) {
		RecipeCategoryDAO recipeCategoryDAO = new RecipeCategoryDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		RecipeCategory newCategory = recipeCategoryDAO.saveRecipeCategory(category, true);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return newCategory;
	}

	/**
	 * Sets the flag on the in-memory recipe first, then stores the change, so the caller's object
	 * matches the database.
	 */
	public void addRecipeToFavorites(Recipe recipe) {
		recipe.setIsFavorite(true);
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		recipeDAO.addRecipeToFavorites(recipe);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Mirror of addRecipeToFavorites with the flag cleared.
	 */
	public void removeRecipeFromFavorites(Recipe recipe) {
		recipe.setIsFavorite(false);
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		recipeDAO.removeRecipeFromFavorites(recipe);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * The rating int goes to the DAO unchanged; no range check happens here.
	 */
	public void saveRecipeRating(Recipe recipe, int rating){
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		recipeDAO.saveRecipeRating(recipe, rating);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Stores the current wall-clock time as the recipe's last opened time;
	 * SORT_RECIPE_BY_LAST_VIEWED sorts on the LastOpenedTime column.
	 */
	public void setRecipeLastOpenedTime(Recipe recipe) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		recipeDAO.saveRecipeLastOpenedTime(recipe, new Date(System.currentTimeMillis()));
		RecipeBookDatabaseManager.getInstance().closeDatabase();

	}
	/**
	 * Reads from a cursor the caller already has, so no database open or close happens here.
	 */
	public Recipe cursorToRecipe(Cursor recipeCursor) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		return recipeDAO.cursorToRecipe(recipeCursor);
	}
	/**
	 * Reads just the recipe id from the cursor's current row.
	 */
	public Long cursorToRecipeId(Cursor recipeCursor) {
		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		return recipeDAO.getRecipeIdFromCursor(recipeCursor);
	}

	/**
	 * Creates the configured pictures folder, with any missing parents, when it does not exist
	 * yet.
	 */
	private File getRecipePicturesDir() {
		File picturesDir = new File(mSettingPreferencesHelper.getRecipesPicturesFolderPathOrFallback());
		if (!picturesDir.exists()) {
			picturesDir.mkdirs();
		}
		return picturesDir;
	}
	/**
	 * Returns the absolute folder path, or an empty string if no File or path came back.
	 */
	private String getRecipePicturesDirPath() {
		File dir = getRecipePicturesDir();
		String dirPath = "";
		if (dir!=null){
			if (dir.getAbsolutePath()!=null){
				dirPath = dir.getAbsolutePath();
			}
		}
		return dirPath;
	}

	/**
	 * Decides whether the new recipe picture must be copied into the pictures folder, and clears
	 * cached copies of the old picture. Example: old link /pics/Cake_5.jpg and new link
	 * /sdcard/a.jpg differ, so a.jpg is copied to the pictures folder as the cleaned recipe name
	 * plus "_5.jpg". The old and source files are then deleted, and the recipe is saved again with
	 * the new link.
	 */
	private void saveRecipeImage(Recipe oldRecipe, Recipe newRecipe) {
		File oldImage = null;
		File imageFromExternalStorage = null;
		// Stays empty when the new recipe has no picture, so the folder-prefix test below fails
		// and the branch runs only to delete the old file.
		String imageFromExternalStorageFilePath = "";
		if (oldRecipe != null && oldRecipe.getImageLink()!=null)
			oldImage = new File(oldRecipe.getImageLink());
		if (newRecipe.getImageLink() != null){
			imageFromExternalStorage = new File(newRecipe.getImageLink());
			imageFromExternalStorageFilePath = imageFromExternalStorage.getAbsolutePath();
		}
		// Enters when there was no old picture, when the path changed, or when the picture lies
		// outside the pictures folder. An unchanged picture already inside the folder skips
		// copying and the second save.
		if (oldImage == null || !oldImage.getAbsolutePath().equals(imageFromExternalStorageFilePath) || (imageFromExternalStorageFilePath != null && !imageFromExternalStorageFilePath.startsWith(getRecipePicturesDirPath()))){
			//Salvo internamente la nuova immagine
			if (imageFromExternalStorage!= null && CommonUtils.fileExists(imageFromExternalStorageFilePath))
			{
				// The copy is named from the valid-file-name form of the recipe name plus its id,
				// so recipes with the same name still get separate files.
				File recipePicturesDirectory  = getRecipePicturesDir();
				File outputFile = new File(recipePicturesDirectory, CommonUtils.getValidFileName(newRecipe.getName()) + "_" + newRecipe.getId() + ".jpg");
				try {
					// An IOException here is only printed; copyFile below still tries the write.
					outputFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					CommonUtils.copyFile(imageFromExternalStorage, outputFile);
					// Only a finished copy takes the stored link; the old and source pictures go
					// after it. A failed copy keeps the link on the source picture.
					newRecipe.setImageLink(outputFile.getAbsolutePath());
					//l'old image e la new image sono differenti
					if (oldImage == null || !oldImage.getAbsolutePath().equals(outputFile.getAbsolutePath())){
						// Skipped when the old picture already had the output name, because the
						// copy has just replaced that file.
						deleteFile(oldImage);
					}

					//cancello l'immagine sorgente
					deleteFile(imageFromExternalStorage);
				}catch(IOException ex){
					// On a failed copy nothing is deleted, and the second save below keeps the
					// source link.
					LogHelper.errorLog("ExternalStorage", "Error writing " + outputFile, ex);
				}
				
			}else{
				// No usable source file: the recipe has lost its picture, so the old file is
				// removed.
				deleteFile(oldImage);
			}
			// Second save, storing the updated link or the unchanged one.
			RecipeDAO recipeDAO = new RecipeDAO(mContext);
			RecipeBookDatabaseManager.getInstance().openDatabase();
			recipeDAO.saveRecipe(newRecipe);
			RecipeBookDatabaseManager.getInstance().closeDatabase();
		}
		if (oldImage!=null && !TextUtils.isEmpty(oldImage.getAbsolutePath())){
			DiskCache cache = ImageLoader.getInstance().getDiskCache();
			String oldImageURI = "file://"+oldImage.getAbsolutePath();
			if (cache != null){
				cache.remove(oldImageURI);
			}
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/**
	 * Deletes only a non-null file that exists; the delete result is ignored.
	 */
	private void deleteFile(File fileToDelete) {
		if (fileToDelete!=null && fileToDelete.exists())
			fileToDelete.delete();
	}

	/**
	 * Returns every recipe category from the DAO.
	 */
	public ArrayList<RecipeCategory> getRecipeCategories() {
		RecipeCategoryDAO recipeCategoryDAO = new RecipeCategoryDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		ArrayList<RecipeCategory> categories = recipeCategoryDAO.getAllRecipeCategories();
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return categories;
	}
	
	/**
	 * Looks up a difficulty by its name.
	 */
	public Difficulty getRecipeDifficulty(String difficultyName) {
		DifficultyDAO difficultyDAO = new DifficultyDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Difficulty difficulty = difficultyDAO.getDifficulty(difficultyName);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return difficulty;
	}
	
	/**
	 * Looks up a category by its name.
	 */
	public RecipeCategory getRecipeCategory(String categoryName) {
		RecipeCategoryDAO recipeCategoryDAO = new RecipeCategoryDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		RecipeCategory category = recipeCategoryDAO.getRecipeCategory(categoryName);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return category;
	}

	/**
	 * Returns every difficulty the DAO stores.
	 */
	public ArrayList<Difficulty> getRecipeDifficulties() {
		DifficultyDAO difficultyDAO = new DifficultyDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		ArrayList<Difficulty> difficulties = difficultyDAO.getAllDifficulties();
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return difficulties;
	}

	/**
	 * A null name returns false without opening the database.
	 */
	public boolean ingredientExists(String ingredientName) {
		if (ingredientName!=null){
			IngredientDAO ingredientDAO = new IngredientDAO(mContext);
			RecipeBookDatabaseManager.getInstance().openDatabase();
			boolean exists = ingredientDAO.IngredientExists(ingredientName);
			RecipeBookDatabaseManager.getInstance().closeDatabase();
			return exists;
		}
		return false;
	}

	/**
	 * Returns all ingredient categories.
	 */
	public ArrayList<IngredientCategory> getIngredientCategories() {
		IngredientCategoryDAO ingredientCategoryDAO = new IngredientCategoryDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		ArrayList<IngredientCategory> ingredientCategories = ingredientCategoryDAO.getAllIngredientCategory();
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return ingredientCategories;
	}

	/**
	 * Cursor of ingredients matching the name filter, as the DAO decides.
	 */
	public Cursor getIngredientsCursor(String filterName) {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Cursor ingredientsCursor = ingredientDAO.getFilteredIngredientsCursor(filterName);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return ingredientsCursor;
	}

	/**
	 * One cursor per ingredient category, in the order the DAO inserted them into the
	 * LinkedHashMap.
	 */
	public LinkedHashMap<IngredientCategory, Cursor> getIngredientsByCategory() {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		LinkedHashMap<IngredientCategory, Cursor> ingredientsMap = ingredientDAO.getIngredientsByCategory();
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return ingredientsMap;
	}

	/**
	 * The sort type goes to the DAO unchanged; it is not one of this class's recipe sort ids.
	 */
	public ArrayList<Ingredient> getFilteredIngredientsByName(String filterName, int sortType) {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		ArrayList<Ingredient>  ingredients = ingredientDAO.getFilteredIngredientsByName(filterName, sortType);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return ingredients;
	}

	/**
	 * The picture file goes before the database row, so a failed row delete can still leave the
	 * recipe without its file.
	 */
	public void deleteRecipe(Recipe recipeToDelete) {
		//Cancello l'eventuale immagine della ricetta
		if (recipeToDelete.getImageLink() != null)
			deleteFile(new File(recipeToDelete.getImageLink()));

		RecipeDAO recipeDAO = new RecipeDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		recipeDAO.deleteRecipe(recipeToDelete);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		
	}

	/**
	 * Deletes one by one, so each recipe gets its own picture removal and its own database open
	 * and close.
	 */
	public void deleteRecipes(ArrayList<Recipe> recipes) {
		for (Recipe recipeToDelete : recipes){
			deleteRecipe(recipeToDelete);
		}
		
	}

	/**
	 * Removes the category through the DAO.
	 */
	public void deleteRecipeCategory(RecipeCategory category) {
		RecipeCategoryDAO recipeCategoryDAO = new RecipeCategoryDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		recipeCategoryDAO.deleteRecipeCategory(category);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * One open and close covers the whole batch; an empty list just opens and closes.
	 */
	public void removeIngredientsFromPantry(ArrayList<Ingredient> ingredients) {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		for (int i = 0; i< ingredients.size(); i++){
			Ingredient ingredient = ingredients.get(i);
			ingredientDAO.deleteIngredient(ingredient);
		}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Returns the saved ingredient, or null when one with the same name already exists, so the
	 * caller can tell a duplicate from a new entry.
	 */
	public Ingredient addIngredientToPantry(Ingredient ingredient) {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Ingredient existingIngredient = ingredientDAO.getIngredient(ingredient.getName());
		if (existingIngredient == null){
			ingredientDAO.saveIngredient(ingredient);
		}else{
			ingredient = null;
		}
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return ingredient;
	}
	
	/**
	 * Trims surrounding spaces before the lookup, so " salt " finds "salt"; a null name is passed
	 * on as null.
	 */
	public boolean isIngredientInPantry(String ingredientName) {
		String tempIngredientName = ingredientName;
		if (ingredientName!= null){
			tempIngredientName = ingredientName.trim();
		}
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		RecipeBookDatabaseManager.getInstance().openDatabase();
		Ingredient existingIngredient = ingredientDAO.getIngredient(tempIngredientName);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		return (existingIngredient != null);
	}

	/**
	 * Reads the ingredient from the cursor's current row; the database is not opened or closed
	 * here.
	 */
	public Ingredient cursorToIngredient(Cursor ingredientCursor) {
		IngredientDAO ingredientDAO = new IngredientDAO(mContext);
		return ingredientDAO.cursorToIngredient(ingredientCursor);
	}

	/**
	 * Maps a sort id to SQL ORDER BY text. Name uses COLLATE NOCASE so "apple" and "Apple" sort
	 * together; the other three put the highest rating or the newest time first. An unknown id
	 * returns null.
	 */
	private String getOrderByColumns(int sortBy){
		String orderBy=null;
		switch (sortBy) {
		//Order by name
		case SORT_RECIPE_BY_NAME:
			orderBy = "Name COLLATE NOCASE ASC";
			break;
		//Order by rating
		case SORT_RECIPE_BY_RATING:
			orderBy = "Rating DESC";
			break;
		//Order by last updated
		case SORT_RECIPE_BY_LAST_UPDATED:
			orderBy = "LastUpdateTime DESC";
			break;
		case SORT_RECIPE_BY_LAST_VIEWED:
			orderBy = "LastOpenedTime DESC";
			break;
		}
		return orderBy;
	}

}
