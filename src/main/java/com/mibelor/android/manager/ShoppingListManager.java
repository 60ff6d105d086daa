/*
 * Provides the shopping-list operations the screens use: building share and sort menu entries,
 * composing an email intent for a list, reading, saving, deleting and counting lists through
 * ShoppingListDAO and ShoppingListIngredientDAO, and building or merging lists in memory. Each
 * database method wraps its DAO call between openDatabase and closeDatabase on the shared
 * RecipeBookDatabaseManager instance. Converting a recipe and merging two lists both send every
 * ingredient through addIngredientToShoppingListGroup, which either updates a group with a
 * matching name or creates a new one. The ids handed out by getShoppingListSortActions are the
 * same ids that getShoppingListsCursor turns into ORDER BY text.
 */
package com.mibelor.android.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.mibelor.android.R;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.ShoppingListDAO;
import com.mibelor.android.database.ShoppingListIngredientDAO;
import com.mibelor.android.entities.IngredientInGroup;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.RecipeIngredientsGroup;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.entities.ShoppingListIngredient;
import com.mibelor.android.entities.ShoppingListIngredientsGroup;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.ShareActionInfo;
import com.vm.common.utils.SortActionInfo;

import java.util.ArrayList;
import java.util.Date;

public class ShoppingListManager
{
	/**
	 * Id placed on the single send entry built by getShoppingListShareActions.
	 */
	public static final int SHARE_ACTION_SEND_BY_EMAIL          = 2;
	
	/**
	 * getShoppingListSortActions offers these sort ids, and getOrderByColumns maps each one to an
	 * ORDER BY clause; the values 1, 3 and 4 come back to this class as sortActionId.
	 */
	public static final int SORT_SHOPPIN_LIST_BY_NAME           = 1;
	public static final int SORT_SHOPPIN_LIST_BY_LAST_UPDATED   = 3;
	public static final int SORT_SHOPPIN_LIST_BY_LAST_VIEWED	= 4;

	/**
	 * Used to read string resources, to build Toasts and to construct each DAO and the
	 * RecipeManager.
	 */
	private Context mContext;

	public ShoppingListManager(Context context)
	{
		mContext = context;
	}

	public void showShoppingListImportedMessage()
	{
		String message = mContext.getString(R.string.shopping_list_imported);
		Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns a one-element list holding a send entry that has a chooser enabled, with choose_app
	 * as the chooser title.
	 */
	public ArrayList<ShareActionInfo> getShoppingListShareActions()
	{
		ArrayList<ShareActionInfo> shareActions = new ArrayList<ShareActionInfo>();
		ShareActionInfo emailShareActionInfo = new ShareActionInfo();
		
		emailShareActionInfo.setLabel(mContext.getString(R.string.send));
		emailShareActionInfo.setIconResource(R.drawable.ic_send_action);
		emailShareActionInfo.setCreateChooser(true);
		emailShareActionInfo.setChooserTitle(mContext.getString(R.string.choose_app));
		emailShareActionInfo.setId(SHARE_ACTION_SEND_BY_EMAIL);
		
		shareActions.add(emailShareActionInfo);
		
		return shareActions;
	}
	
	/**
	 * Fills in an intent the caller provides; the caller also sets its action. The list is
	 * serialised with toXml, compressed with CommonUtils.compressString and URI-encoded into the d
	 * query parameter of an import link, which is wrapped in an anchor labelled with the here
	 * string. That anchor, the app name and the store URL are the three format arguments of the
	 * import instruction. The list's own HTML follows them, and Html.fromHtml turns the combined
	 * markup into styled text for EXTRA_TEXT.
	 */
	public void createSendShoppingListIntent(ShoppingList shoppingList, Intent intent)
	{
		// Uri.encode escapes any characters in the compressed text that are reserved in URIs, so
		// the text fits inside the href's query string.
		String here = "<a href=\"http://com.mibelor.android/shoppinglist?d=" + Uri.encode(CommonUtils.compressString(shoppingList.toXml())) + "\">" + mContext.getString(R.string.here) + "</a>";
		
		String instructions = String.format(mContext.getString(R.string.import_shopping_list_instruction), 
				mContext.getString(R.string.app_name), here, mContext.getString(R.string.app_play_store_url));
		
		String shareMessage = shoppingList.toHtml(mContext) + "<br><br>Shared by " + mContext.getString(R.string.app_name)  + "!"; 
				
		// The message/rfc822 MIME type limits the share targets to apps that handle email
		// messages.
		intent.setType("message/rfc822");
		
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(instructions + "<br><br>" + shareMessage));
		intent.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.isNull(shoppingList.getName(), ""));
	}

	/**
	 * Each id added here needs a matching case in getOrderByColumns; otherwise choosing it
	 * produces a null ORDER BY.
	 */
	public ArrayList<SortActionInfo> getShoppingListSortActions()
	{
		ArrayList<SortActionInfo> sortActions = new ArrayList<SortActionInfo>();
		
		sortActions.add(new SortActionInfo(SORT_SHOPPIN_LIST_BY_NAME         , mContext.getString(R.string.sort_by_name)));
		sortActions.add(new SortActionInfo(SORT_SHOPPIN_LIST_BY_LAST_UPDATED , mContext.getString(R.string.sort_by_last_updated)));
		sortActions.add(new SortActionInfo(SORT_SHOPPIN_LIST_BY_LAST_VIEWED  , mContext.getString(R.string.sort_by_last_viewed)));
		
		return sortActions;
	}
	    
    /**
     * Passes the current time to the DAO as the list's last-opened time, which is what the
     * LastOpenedTime DESC ordering for SORT_SHOPPIN_LIST_BY_LAST_VIEWED depends on.
     */
    public void setShoppingListLastOpenedTime(ShoppingList shoppingList)
	{
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);

		// Every database access in this class is placed between openDatabase and closeDatabase on
		// the shared manager, so keep the two calls paired when adding DAO calls.
		RecipeBookDatabaseManager.getInstance().openDatabase();
		shoppingListDAO.saveShoppingListLastOpenedTime(shoppingList, new Date(System.currentTimeMillis()));
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}
		
	public ShoppingList getShoppingList(long id)
	{
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);
		ShoppingList shoppingList;

		RecipeBookDatabaseManager.getInstance().openDatabase();
		shoppingList = shoppingListDAO.getShoppingList(id);
		RecipeBookDatabaseManager.getInstance().closeDatabase();

		return shoppingList;
	}
	
	/**
	 * Returns the DAO's result as it is; it need not be the same object as the argument.
	 */
	public ShoppingList saveShoppingList(ShoppingList shoppingList)
	{
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);
		ShoppingList savedShoppingList;

		RecipeBookDatabaseManager.getInstance().openDatabase();
		savedShoppingList = shoppingListDAO.saveShoppingList(shoppingList);
		RecipeBookDatabaseManager.getInstance().closeDatabase();

		return savedShoppingList;
	}
	    
    /**
     * Before saving, each group's ingredients are replaced by what
     * RecipeManager.syncImportedIngredients returns for them. The save then goes through
     * saveShoppingList, which does its own open and close.
     */
    public ShoppingList saveImportedShoppingList(ShoppingList shoppingList)
    {
    	RecipeManager recipesManager = new RecipeManager(mContext);
    	    	
    	for(ShoppingListIngredientsGroup group : shoppingList.getIngredientsGroups())
    	{
    		group.setIngredientsList(recipesManager.syncImportedIngredients(group.getIngredientsList()));
    	}    	

    	return saveShoppingList(shoppingList);
    }

    /**
     * A null or empty query returns every list; any other query uses the DAO's filtered cursor.
     * Both orderings come from getOrderByColumns, which returns null for an id other than the
     * three sort constants.
     */
    public Cursor getShoppingListsCursor(String query, int sortActionId)
	{
    	String sorting = getOrderByColumns(sortActionId);
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);
		Cursor cursor;

		RecipeBookDatabaseManager.getInstance().openDatabase();
		
		if (TextUtils.isEmpty(query)) 
		{
			cursor = shoppingListDAO.getAllShoppingListsCursor(sorting);
		}
		else
		{
			cursor = shoppingListDAO.getFilteredShoppingListsCursor(query, sorting);
		}
		
		RecipeBookDatabaseManager.getInstance().closeDatabase();

		return cursor;
	}

	public void deleteShoppingList(ShoppingList shoppingList)
	{
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);

		RecipeBookDatabaseManager.getInstance().openDatabase();
		shoppingListDAO.deleteShoppingList(shoppingList);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Deletes the lists one at a time, each with its own open and close of the database; an empty
	 * list deletes nothing.
	 */
	public void deleteShoppingLists(ArrayList<ShoppingList> shoppingLists)
	{
		for (ShoppingList shoppingList : shoppingLists)
		{
			deleteShoppingList(shoppingList);
		} 
	}
	
	/**
	 * Reads only the given cursor through the DAO, without opening or closing the database.
	 */
	public Long cursorToShoppingListId(Cursor cursor)
	{
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);
		return shoppingListDAO.getShoppingListIdFromCursor(cursor);
	}

	public ShoppingList cursorToShoppingList(Cursor cursor)
	{
		ShoppingListDAO shoppingListDAO = new ShoppingListDAO(mContext);
		return shoppingListDAO.cursorToShoppingList(cursor);
	}

	/**
	 * Returns the int from the DAO's save unchanged.
	 */
	public int saveShoppingListIngredient(ShoppingListIngredient shoppingListIngredient) 
	{
		ShoppingListIngredientDAO shoppingListIngredientDAO = new ShoppingListIngredientDAO(mContext);
		int ingredientCounter;

		RecipeBookDatabaseManager.getInstance().openDatabase();
		ingredientCounter = shoppingListIngredientDAO.saveShoppingListIngredient(shoppingListIngredient);
		RecipeBookDatabaseManager.getInstance().closeDatabase();
		
		return ingredientCounter;
	}
	
	/**
	 * Picks the text by checking the two counts in this order: no ingredients, none remaining, all
	 * remaining, some remaining. Plural strings are used when the remaining count is above 1; for
	 * example 3 of 3 gives "3 " plus shopping_list_items, and 1 of 4 gives "1 " plus
	 * shopping_list_remaining_item. If remaining is greater than the total, no branch matches and
	 * the result is "".
	 */
	public String getIngredientCounterString(ShoppingList shoppingList)
	{
		String ingredientCounterString = "";
		int ingredientsRemainedCount = shoppingList.getRemainingIngredientsCount();
		int ingredientsCount = shoppingList.getIngredientsCount();

		// The zero-total test must run first; with 0 of 0 the remaining-equals-zero branch would
		// otherwise report the list as completed.
		if (ingredientsCount == 0)
		{
			ingredientCounterString = mContext.getString(R.string.shopping_list_no_ingredients);
		} 
		else if (ingredientsRemainedCount == 0)
		{
			ingredientCounterString = mContext.getString(R.string.shopping_list_completed);
		} 
		else if (ingredientsRemainedCount == ingredientsCount)
		{
			ingredientCounterString = (ingredientsRemainedCount > 1) ? String.valueOf(ingredientsRemainedCount) + " " + mContext.getString(R.string.shopping_list_items) : String.valueOf(ingredientsRemainedCount) + " " + mContext.getString(R.string.shopping_list_item);
		} 
		else if (ingredientsRemainedCount < ingredientsCount)
		{
			ingredientCounterString = (ingredientsRemainedCount > 1) ? String.valueOf(ingredientsRemainedCount) + " " + mContext.getString(R.string.shopping_list_remaining_items) : String.valueOf(ingredientsRemainedCount) + " " + mContext.getString(R.string.shopping_list_remaining_item);							
		}
		
		return ingredientCounterString;
	}

	/**
	 * Uses the same branch order as getIngredientCounterString so the icon matches the text: red
	 * empty cart for no ingredients, green full cart when none remain, blue empty cart when all
	 * remain, yellow half cart in between. It returns null when remaining is greater than the
	 * total.
	 */
	public Integer getIngredientCounterIcon(ShoppingList shoppingList)
	{
		Integer resourceId = null;
		int ingredientsRemainedCount = shoppingList.getRemainingIngredientsCount();
		int ingredientsCount = shoppingList.getIngredientsCount();
		
		if (ingredientsCount == 0)
		{
			resourceId = R.drawable.shopping_cart_empty_red_48dp;
		} 
		else if (ingredientsRemainedCount == 0)
		{
			resourceId = R.drawable.shopping_cart_full_green_48dp;
		} 
		else if (ingredientsRemainedCount == ingredientsCount)
		{
			resourceId = R.drawable.shopping_cart_empty_blue_48dp;
		} 
		else if (ingredientsRemainedCount < ingredientsCount)
		{
			resourceId = R.drawable.shopping_cart_half_yellow_48dp;							
		}
		
		return resourceId;
	}
	
	/**
	 * Changes existingShoppingList in place and returns it. Each incoming ingredient goes to the
	 * existing group whose name equals the incoming group's name, or to a newly created group of
	 * that name.
	 */
	public ShoppingList mergeShoppingLists(ShoppingList shoppingListToMerge, ShoppingList existingShoppingList)
	{
		for (ShoppingListIngredientsGroup ingredientGroup : shoppingListToMerge.getIngredientsGroups())
		{
			// Ingredients are visited in toSortedArrayList order, so new ones are appended to
			// their group in that order.
			ArrayList<IngredientInGroup> ingredients = ingredientGroup.getIngredientsList().toSortedArrayList();

			// add or update all ingredients
			for (IngredientInGroup ingredient : ingredients)
			{
				String ingredientGroupName = ingredientGroup.getGroupName();
				addIngredientToShoppingListGroup((ShoppingListIngredient)ingredient, existingShoppingList, ingredientGroupName);
			}
		}
		
		return existingShoppingList;
	}
	
	/**
	 * Builds an unsaved ShoppingList from a recipe. Each ingredient is wrapped in a new
	 * ShoppingListIngredient and placed in the group named by the ingredients string, or, when
	 * addIngredientsByCategory is set, in a group named after its category. Recipe groups are
	 * flattened, so if two recipe groups share an ingredient in one category, both land in one
	 * group and the second is summed if the group already contains it.
	 */
	public ShoppingList createShoppingListFromRecipe(Recipe recipe, boolean addIngredientsByCategory)
	{
		ShoppingList shoppingList = new ShoppingList();
		boolean ingredientAdded = false;
		
		// Removes any groups the constructor may have created, so the result holds only groups
		// built from the recipe or the default group below.
		shoppingList.getIngredientsGroups().clear();
		
		for (RecipeIngredientsGroup ingredientGroup : recipe.getIngredientsGroups())
		{
			ArrayList<IngredientInGroup> ingredients = ingredientGroup.getIngredientsList().toSortedArrayList();
			
			// add or update all ingredients
			for (IngredientInGroup ingredient : ingredients)
			{
				ShoppingListIngredient shoppingListIngredient = new ShoppingListIngredient(ingredient);
				String ingredientGroupName = mContext.getString(R.string.ingredients);

				if (addIngredientsByCategory)
				{
					// Both the category and its id must be non-null; a category object with a null
					// id also falls back to the other group.
					if ((ingredient.getCategory() != null) && (ingredient.getCategory().getId() != null))
					{
						ingredientGroupName = ingredient.getCategory().getName();
					}
					else 
					{
						ingredientGroupName = mContext.getString(R.string.other);
					}
				}
				
				addIngredientToShoppingListGroup(shoppingListIngredient, shoppingList, ingredientGroupName);
				ingredientAdded = true;
			}
		}
		
		// a list without ingredients still gets an empty default group
		if (!ingredientAdded)
		{
			ShoppingListIngredientsGroup defaultIngredientsGroup = new ShoppingListIngredientsGroup();
			defaultIngredientsGroup.setDefault(true);
			shoppingList.addIngredientsGroup(defaultIngredientsGroup);
		}
		
		// Groups are sorted by name after all are added, so their final order does not follow the
		// recipe's group order.
		shoppingList.sortIngredientsGroupsByName();
		
		return shoppingList;
	}
	
	/**
	 * Finds the first group whose name equals groupName, treating a null or empty group name as
	 * the ingredients string so that an unnamed group matches the name used when there are no
	 * categories. If that group already contains the ingredient, the ingredient's quantity is
	 * summed into the stored entry of the same name; otherwise the ingredient is added. If no
	 * group matches, a new named group holding the ingredient is appended.
	 */
	private void addIngredientToShoppingListGroup(ShoppingListIngredient ingredient, ShoppingList shoppingList, String groupName)
	{
		for (ShoppingListIngredientsGroup shoppingListGroup : shoppingList.getIngredientsGroups())
		{
			String shoppingListGroupName = TextUtils.isEmpty(shoppingListGroup.getGroupName()) ? mContext.getString(R.string.ingredients) : shoppingListGroup.getGroupName(); 
			
			if (shoppingListGroupName.equals(groupName))
			{
				if (shoppingListGroup.containsIngredient(ingredient))
				{
					shoppingListGroup.getIngredientsList().getIngredient(ingredient.getName()).sumQuantity(ingredient.getQuantity());
				}
				else
				{
					shoppingListGroup.addIngredient(ingredient);
				}
  
				return;
			}
		}

		ShoppingListIngredientsGroup shoppingListGroup = new ShoppingListIngredientsGroup();
		shoppingListGroup.setGroupName(groupName);
		shoppingListGroup.addIngredient(ingredient);
		shoppingList.addIngredientsGroup(shoppingListGroup);
	}

	/**
	 * Names sort ascending without regard to case, the time columns sort newest first, and any
	 * other id returns null.
	 */
	private String getOrderByColumns(int sortActionId)
	{
		String orderingColumns = null;
		
		switch (sortActionId)
		{
			case SORT_SHOPPIN_LIST_BY_NAME:
				orderingColumns = "Name COLLATE NOCASE ASC";
				break;
				
			case SORT_SHOPPIN_LIST_BY_LAST_UPDATED:
				orderingColumns = "LastUpdateTime DESC";
				break;
				
			case SORT_SHOPPIN_LIST_BY_LAST_VIEWED:
				orderingColumns = "LastOpenedTime DESC";
				break;
		}
		
		return orderingColumns;
	}

}
