package com.mibelor.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.mibelor.android.BackupActivity;
import com.mibelor.android.R;
import com.mibelor.android.database.IngredientDAO;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.database.RecipeCategoryDAO;
import com.mibelor.android.entities.Recipe;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.utils.BackupEntry;
import com.mibelor.android.utils.BackupFile;
import com.mibelor.android.utils.BackupInputStream;
import com.mibelor.android.utils.BackupManifestInfo;
import com.mibelor.android.utils.NotificationContract;
import com.vm.common.services.ObservableJobService;

/**
 * This service restores the user's data given a recipe book backup file
 * 
 */
public class RestoreBackupService extends ObservableJobService {

	public static final String NOTIFY_ACTION = "com.mibelor.android.services.RestoreBackupService.RESTORE_BACKUP_STATUS";

	public static final String BACKUP_PATH = "com.mibelor.android.services.RestoreBackupService.BACKUP_PATH";
	public static final String RESULT = "com.mibelor.android.services.RestoreBackupService.RESULT";

	private boolean isForeground = false;
	private RecipeManager mRecipeManager;
	private ShoppingListManager mShoppingListManager;

	private final int MESSAGE_RESTORE_COMPLETED = 1;
	
	private static final String RESTORE_BACKUP_NOTIFICATION_CHANNEL_ID = "restore_backup_service";
	private static final String RESTORE_BACKUP_NOTIFICATION_CHANNEL_NAME = "Restore Backup";
	
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			final Integer result = (Integer) message.obj;
			notifyRestoreCompleted(result);
		}
	};
	
    @Override
    public void onCreate() {
        super.onCreate();
        mRecipeManager = new RecipeManager(this);
        mShoppingListManager = new ShoppingListManager(this);
    }

	/**
	 * Execute a job.
	 * 
	 * @param intent
	 *            Intent with all the necessary parameters to execute the job
	 */
	@Override
	protected Bundle onExecJob(Intent intent) {
		startForeground();
		String backupPath = intent.getStringExtra(BACKUP_PATH);

		// The whole restore runs inside one database transaction on the shared database instance.
		RecipeBookDatabaseManager.getInstance().openDatabase();
		RecipeBookDatabaseManager.getInstance().getDatabase()
				.beginTransaction();

		// Restore
		publishProgress(0);
		BackupFile backupFile = new BackupFile(backupPath);
		BackupManifestInfo backupManifestInfo = backupFile.getManifestInfo();
		// Existing recipes and shopping lists are deleted before the backup data is loaded; the
		// shares 15 + 5 + 5 + 5 + 70 add up to 100 percent.
		int result = deleteRecipes(15);
		if (result == 0) {
			result = deleteShoppingLists(5);
		}
		if (result == 0) {
			result = initPantry(backupFile, 5);
		}
		if (result == 0) {
			result = initRecipeCategories(backupFile, 5);
		}
		if (result == 0) {
			result = restoreRecipesAndShoppingLists(backupFile,
					backupManifestInfo, 70);
		}

		backupFile.close();

		// Only a restore whose every step succeeded is committed; a failed step rolls back the
		// deletions and partial imports done before it.
		if (result == 0) {
			RecipeBookDatabaseManager.getInstance().getDatabase()
					.setTransactionSuccessful();
		}
		RecipeBookDatabaseManager.getInstance().getDatabase().endTransaction();
		RecipeBookDatabaseManager.getInstance().closeDatabase();

		// Return result
		Bundle bundle = new Bundle();
		bundle.putInt(RESULT, result);
		
		stopForeground();
		// The completion notification is posted on the main looper through the Handler; obj
		// carries the boxed result.
		Message message = mHandler.obtainMessage(MESSAGE_RESTORE_COMPLETED, result);
		mHandler.sendMessage(message);

		return bundle;
	}

	/**
	 * Delete all recipes
	 * 
	 * @param backupProgressPercentage The percentage % of the restore job that must be assigned to deleting all recipes
	 * 
	 * @return  0 if the delete is correctly completed
	 * 			1 if the delete has encountered errors during the recipes delete
	 */
	private int deleteRecipes(int backupProgressPercentage) {
		// Failure here is 1 rather than -1, and it becomes 0 only after the whole loop finishes;
		// any exception is swallowed.
		int result = 1;

		try {
			int initialProgress = getProgress();

			int recipeCount = 1;
			Cursor recipesCursor = mRecipeManager.getRecipesCursor(null, "",
					RecipeManager.SORT_RECIPE_BY_NAME);
			recipesCursor.moveToFirst();
			int totalCount = recipesCursor.getCount();
			while (!recipesCursor.isAfterLast()) {
				// Delete recipes
				Recipe recipeToDelete = mRecipeManager
						.cursorToRecipe(recipesCursor);
				mRecipeManager.deleteRecipe(recipeToDelete);

				// With 10 recipes and a 15 percent share, the fourth deletion gives 4 / 10 * 15 =
				// 6 on top of the starting progress.
				float p = ((float) recipeCount) / totalCount
						* backupProgressPercentage;
				publishProgress(initialProgress + (int) p);

				recipesCursor.moveToNext();
				recipeCount++;
			}
			recipesCursor.close();

			publishProgress(initialProgress + backupProgressPercentage);

			result = 0;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Delete all shopping lists
	 * 
	 * @param backupProgressPercentage The percentage % of the restore job that must be assigned to deleting all shopping lists
	 * 
	 * @return  0 if the delete is correctly completed
	 * 			1 if the delete has encountered errors during the shopping list delete
	 */
	private int deleteShoppingLists(int backupProgressPercentage) {
		int result = 1;

		try {
			int initialProgress = getProgress();

			int shoppingListCount = 1;
			Cursor shoppingListsCursor = mShoppingListManager
					.getShoppingListsCursor("",
							ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME);
			shoppingListsCursor.moveToFirst();
			int totalCount = shoppingListsCursor.getCount();
			while (!shoppingListsCursor.isAfterLast()) {
				ShoppingList shoppingList = mShoppingListManager
						.cursorToShoppingList(shoppingListsCursor);
				mShoppingListManager.deleteShoppingList(shoppingList);

				float p = ((float) shoppingListCount) / totalCount
						* backupProgressPercentage;
				publishProgress(initialProgress + (int) p);

				shoppingListsCursor.moveToNext();
				shoppingListCount++;
			}
			shoppingListsCursor.close();

			publishProgress(initialProgress + backupProgressPercentage);

			result = 0;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Restore pantry
	 * 
	 * @param backupFile The backup file that contains the pantry info
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the pantry restore
	 * 
	 * @return  0 if the restore is completed correctly
	 * 			1 if the restore has encountered errors during the pantry restore 
	 */
	private int initPantry(BackupFile backupFile, int backupProgressPercentage) {
		int result = 1;

		try {
			String pantryXmlStr = backupFile.getPantryXml();
			IngredientDAO ingredientDAO = new IngredientDAO(this);

			// The pantry ingredients are built from the backup's pantry XML.
			boolean loaded = ingredientDAO.initIngredientsFromXmlPantry(pantryXmlStr);
			publishProgress(getProgress() + backupProgressPercentage);

			result = loaded ? 0 : 1;
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Restore recipe categories
	 * 
	 * @param backupFile The backup file that contains the recipe categories info
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the recipe categories restore
	 * 
	 * @return  0 if the restore is completed correctly
	 * 			1 if the restore has encountered errors during the recipe categories restore 
	 */
	private int initRecipeCategories(BackupFile backupFile, int backupProgressPercentage) {
		int result = 1;

		try {
			String recipeCategoriesXmlStr = backupFile.getRecipeCategoriesXml();
			RecipeCategoryDAO recipeCategoryDAO = new RecipeCategoryDAO(this);

			boolean loaded = recipeCategoryDAO.initRecipeCategoriesFromXml(recipeCategoriesXmlStr);
			publishProgress(getProgress() + backupProgressPercentage);

			result = loaded ? 0 : 1;
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * Restore recipes and shopping lists
	 * 
	 * @param backupFile The backup file that contains the recipes and shopping lists info
	 * @param backupManifestInfo The backup manifest info
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the recipes and shopping lists restore
	 * 
	 * @return  0 if the restore is completed correctly
	 * 			1 if the restore has encountered errors during the recipes and shopping lists restore 
	 */
	private int restoreRecipesAndShoppingLists(BackupFile backupFile,
			BackupManifestInfo backupManifestInfo, int backupProgressPercentage) {
		int result = 1;
		BackupInputStream bis = null;
		try {
			int initialProgress = getProgress();
			bis = new BackupInputStream(backupFile
					.getAbsolutePath(), this);
			BackupEntry backupEntry = bis.readEntry();
			// The total comes from the manifest counts of recipes and shopping lists.
			int totalCount = backupManifestInfo.getRecipeCount()
					+ backupManifestInfo.getShoppingListCount();
			int i = 1;
			while (backupEntry != null) {
				Object obj = backupEntry.getData();
				// Entry type 3: recipe
				if (backupEntry.getType() == 3
						&& obj instanceof Recipe) {
					Recipe recipe = (Recipe) obj;
					mRecipeManager.saveImportedRecipe(recipe);
				}
				// Entry type 4: shopping list
				if (backupEntry.getType() == 4
						&& obj instanceof ShoppingList) {
					ShoppingList shoppingList = (ShoppingList) obj;
					mShoppingListManager.saveImportedShoppingList(shoppingList);
				}

				// Only recipes and shopping lists count towards the manifest's total.
				if (backupEntry.getType() == 3 || backupEntry.getType() == 4) {
					float p = ((float) i) / totalCount * backupProgressPercentage;
					publishProgress(initialProgress + (int) p);
					i++;
				}

				// readEntry returning null marks the end of the backup.
				backupEntry = bis.readEntry();
			}
			publishProgress(initialProgress + backupProgressPercentage);
			result = 0;
		} catch (Exception e) {
		} finally {
			try {
				if (bis != null)
					bis.close();
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * @return True if the service is running in foreground
	 */
	public boolean isForeground() {
		return isForeground;
	}

	/**
	 * Start this service as a foreground service
	 */
	@Override
	public void startForeground() {
		if (!isForeground && isRunning()) {
			notifyOngoingRestoreAndStartForeground();

			isForeground = true;
		}
	}

	/**
	 * Stop the service from foreground
	 */
	@Override
	public void stopForeground() {
		stopForeground(true);
		isForeground = false;
	}

	/**
	 * Notify with a status bar notification and start as a foreground service
	 */
	private void notifyOngoingRestoreAndStartForeground() {
		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel(RESTORE_BACKUP_NOTIFICATION_CHANNEL_ID, RESTORE_BACKUP_NOTIFICATION_CHANNEL_NAME);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this, channelId).setSmallIcon(
				R.drawable.app_icon_white_24dp).setContentTitle(
				getString(R.string.ongoing_restore)).setContentText(
				getString(R.string.press_to_check_the_status));
		Intent backupActIntent = new Intent(this, BackupActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				backupActIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		// The restore uses ids 3 and 4 so its notifications do not replace the backup ones, which
		// use 1 and 2.
		startForeground(NotificationContract.ONGOING_RESTORE_NOTIFICATION, builder.build());
	}

	/**
	 * Notify with a status bar notification when restore has been completed
	 * 
	 * @param result 	The result of the restore operation
	 */
	private void notifyRestoreCompleted(int result) {
		String restoreResult = getString(result == 0 ? 
				R.string.restore_completed_without_errors : 
				R.string.restore_error); 
		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = RESTORE_BACKUP_NOTIFICATION_CHANNEL_ID;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this, channelId).setSmallIcon(
				R.drawable.app_icon_white_24dp).setContentTitle(
				getString(R.string.restore_completed)).setContentText(restoreResult);
		Intent backupActIntent = new Intent(this, BackupActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				backupActIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		builder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NotificationContract.RESTORE_COMPLETED_NOTIFICATION, builder.build());
	}

	@Override
	protected String getNotifyAction() {
		return NOTIFY_ACTION;
	}

}
