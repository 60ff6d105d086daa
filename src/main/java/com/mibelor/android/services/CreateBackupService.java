package com.mibelor.android.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Xml;

import androidx.core.app.NotificationCompat;

import com.mibelor.android.BackupActivity;
import com.mibelor.android.R;
import com.mibelor.android.database.RecipeBookDatabaseManager;
import com.mibelor.android.entities.ShoppingList;
import com.mibelor.android.exporter.RecipeBookExporter;
import com.mibelor.android.manager.RecipeManager;
import com.mibelor.android.manager.ShoppingListManager;
import com.mibelor.android.utils.BackupFile;
import com.mibelor.android.utils.NotificationContract;
import com.vm.common.services.ObservableJobService;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.ZipManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlSerializer;

/**
 * This service execute the backup of the user's data in a recipe book file
 * 
 */
public class CreateBackupService extends ObservableJobService {

	public static final String NOTIFY_ACTION = "com.mibelor.android.services.CreateBackupService.BACKUP_STATUS";

	public static final String BACKUP_FOLDER_PATH = "com.mibelor.android.services.CreateBackupService.BACKUP_FOLDER_PATH";
	public static final String RESULT = "com.mibelor.android.services.CreateBackupService.RESULT";

	private boolean isForeground = false;
	private RecipeManager mRecipeManager;
	private ShoppingListManager mShoppingListManager;
	private String mBackupFilePath = null;

	private final int MESSAGE_BACKUP_COMPLETED = 1;
	
	private static final String CREATE_BACKUP_NOTIFICATION_CHANNEL_ID = "create_backup_service";
	private static final String CREATE_BACKUP_NOTIFICATION_CHANNEL_NAME = "Create Backup";

	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			final Integer result = (Integer) message.obj;
			notifyBackupCompleted(result);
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
	 * @param intent 	Intent with all the necessary parameters to execute the job
	 */
	@Override
	protected Bundle onExecJob(Intent intent) {
		startForeground();
		// The managers' cursors are read while the database stays open, also with no screen open.
		RecipeBookDatabaseManager.getInstance().openDatabase();
		final String backupFolderPath = intent
				.getStringExtra(BACKUP_FOLDER_PATH);

		// Backup creation
		publishProgress(0);
		ZipManager zipManager = new ZipManager();
		// getBackupOutputStream returns null if the file cannot be created; the job then fails
		// without running any step.
		OutputStream os = getBackupOutputStream(backupFolderPath);
		ZipOutputStream zOut = os != null ? zipManager.createZipOutputStream(os) : null;
		StringWriter strWriter = new StringWriter();
		XmlSerializer xmlManifestSerializer = createManifestSerializer(strWriter);
		addInfoToManifest(xmlManifestSerializer, "contenttype",
				BackupFile.BCK_FILE_CONTENT_TYPE);

		// The four steps run in order and each runs only if every earlier one returned 0; their
		// shares are 50 + 20 + 15 + 15 = 100 percent of the progress bar.
		int result = zOut != null ? createRecipesBackup(zOut, 50, xmlManifestSerializer) : -1;
		if (result == 0) {
			result = createShoppingListsBackup(zOut, 20,
					xmlManifestSerializer);
		}
		if (result == 0) {
			result = createPantryBackup(zOut, 15, xmlManifestSerializer);
		}
		if (result == 0) {
			result = createRecipeCategoriesBackup(zOut, 15, xmlManifestSerializer);
		}

		try {
			// The manifest is closed and written last, as manifest.xml, because each backup step
			// adds its count to it while running.
			closeManifestSerializer(xmlManifestSerializer);
			if (zOut != null) {
				zipManager.addStringZipEntryToZip(strWriter.toString(),
						"manifest.xml", zOut);
				// An IOException here turns the whole result into -1 even if every step succeeded,
				// and the backup file is then deleted.
				zOut.close();
			}
		} catch (IOException e) {
			result = -1;
			e.printStackTrace();
			try {
				zOut.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
		}

		// Return result
		Bundle bundle = new Bundle();
		bundle.putInt(RESULT, result);

		if (result != 0) {
			// A failed backup must not leave a partial .bck file behind.
			deleteBackupFile();
		} else {
			// Let the media scanner know about the new backup file
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			// mBackupFilePath was set by getBackupOutputStream, so it is non-null on this success
			// path.
			Uri contentUri = Uri.fromFile(new File(mBackupFilePath));
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
		}

		RecipeBookDatabaseManager.getInstance().closeDatabase();
		stopForeground();
		// The completion notification is posted through a Handler on the main looper rather than
		// from the job thread; obj is the boxed int result.
		Message message = mHandler.obtainMessage(MESSAGE_BACKUP_COMPLETED, result);
		mHandler.sendMessage(message);

		return bundle;
	}

	/**
	 * Create the backup of the recipes
	 * 
	 * @param zOut The output stream where the recipes backup will be saved into
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the recipes backup
	 * @param xmlSerializer The recipes info will be added to this xml serializer
	 * 
	 * @return  0 if the backup is correctly completed
	 * 			-1 if the backup has encountered errors during the recipes save 
	 */
	private int createRecipesBackup(ZipOutputStream zOut,
			int backupProgressPercentage, XmlSerializer xmlSerializer) {
		// Progress is relative to where the previous step left it, so each step adds its share on
		// top.
		int initialProgress = getProgress();
		int result = 0;

		Cursor recipesCursor = null;
		try {
			int recipeCount = 1;
			// Each recipe is written to a temporary .rcp file in the cache directory, copied into
			// the zip and then deleted.
			recipesCursor = mRecipeManager.getRecipesCursor(null, "",
					RecipeManager.SORT_RECIPE_BY_NAME);
			recipesCursor.moveToFirst();
            int totalCount = recipesCursor.getCount();
			while (!recipesCursor.isAfterLast()) {
				long recipeId = mRecipeManager.cursorToRecipeId(recipesCursor);
				String currentRecipeFilePath = RecipeBookExporter
						.saveRecipeToRcpFile(mRecipeManager.getRecipe(recipeId), CreateBackupService.this,
								getApplicationContext().getCacheDir()
										.getAbsolutePath(), "tmpRecipe");

				ZipManager zipManager = new ZipManager();

				// Entries are numbered from 1 in cursor order, e.g. recipes/recipe_1.rcp,
				// recipes/recipe_2.rcp.
				String recipeFileName = "recipes/recipe_"
						+ String.valueOf(recipeCount)
						+ ".rcp";
				zipManager.addZipEntryToZip(currentRecipeFilePath,
						recipeFileName, zOut);

				CommonUtils.deleteFile(currentRecipeFilePath);
				
				// Progress grows with each item; with 4 recipes and a 50 percent share, the second
				// recipe gives 2 / 4 * 50 = 25 on top of the starting progress. On an empty cursor
				// the loop does not run, so no division by zero happens.
				float p = ((float)recipeCount) / totalCount * backupProgressPercentage;
				publishProgress(initialProgress + (int) p);

				recipesCursor.moveToNext();
				recipeCount++;
			}

			// Update manifest
			addInfoToManifest(xmlSerializer,
					"recipesCount",
					String.valueOf(totalCount));
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			if (recipesCursor != null)
				recipesCursor.close();
		}

		// Progress is advanced to the end of this step's share even on failure, so the next step
		// starts from the right point.
		publishProgress(initialProgress + backupProgressPercentage);
		return result;
	}

	/**
	 * Create the backup of the shopping lists
	 * 
	 * @param zOut The output stream where the shopping lists backup will be saved into
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the shopping lists backup
	 * @param xmlSerializer The shopping lists info will be added to this xml serializer
	 * 
	 * @return  0 if the backup is correctly completed
	 * 			-1 if the backup has encountered errors during the shopping lists save 
	 */
	private int createShoppingListsBackup(ZipOutputStream zOut,
			int backupProgressPercentage, XmlSerializer xmlSerializer) {
		int initialProgress = getProgress();
		int result = 0;

		Cursor shoppingListsCursor = null;
		try {
			int shoppingListCount = 1;
			shoppingListsCursor = mShoppingListManager
					.getShoppingListsCursor("",
							ShoppingListManager.SORT_SHOPPIN_LIST_BY_NAME);
			shoppingListsCursor.moveToFirst();
            int totalCount = shoppingListsCursor.getCount();
			while (!shoppingListsCursor.isAfterLast()) {
				long shoppingListId = mShoppingListManager
						.cursorToShoppingListId(shoppingListsCursor);
				ShoppingList shoppingList = mShoppingListManager
						.getShoppingList(shoppingListId);
				String shoppingListXML = RecipeBookExporter
						.exportShoppingListToXml(shoppingList);

				ZipManager zipManager = new ZipManager();

				// Shopping lists go into the zip as XML strings built in memory, named
				// shoppingList_1.xml, shoppingList_2.xml and so on.
				String shoppingListFileName = "shoppingLists/shoppingList_"
						+ String.valueOf(shoppingListCount)
						+ ".xml";
				zipManager.addStringZipEntryToZip(shoppingListXML,
						shoppingListFileName, zOut);

				float p = ((float)shoppingListCount) / totalCount * backupProgressPercentage;
				publishProgress(initialProgress + (int) p);

				shoppingListsCursor.moveToNext();
				shoppingListCount++;
			}

			// Update manifest
			addInfoToManifest(xmlSerializer,
					"shoppingListsCount",
					String.valueOf(totalCount));
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		} finally {
			if (shoppingListsCursor != null)
				shoppingListsCursor.close();
		}

		publishProgress(initialProgress + backupProgressPercentage);
		return result;
	}

	/**
	 * Create the backup of the pantry
	 * 
	 * @param zOut The output stream where the pantry backup will be saved into
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the pantry backup
	 * @param xmlManifestSerializer The manifest xml serializer (not used)
	 * 
	 * @return  0 if the backup is correctly completed
	 * 			-1 if the backup has encountered errors during the pantry save 
	 */
	private int createPantryBackup(ZipOutputStream zOut,
			int backupProgressPercentage, XmlSerializer xmlManifestSerializer) {
		int initialProgress = getProgress();
		int result = 0;
		try {
			String currentPantryFilePath = RecipeBookExporter
					.savePantryToXmlFile(CreateBackupService.this,
							getApplicationContext().getCacheDir()
									.getAbsolutePath(), "tmpPantry");

			ZipManager zipManager = new ZipManager();
			zipManager.addZipEntryToZip(currentPantryFilePath,
					"pantry.xml", zOut);
			CommonUtils.deleteFile(currentPantryFilePath);

			// Pantry and categories are single entries, so progress jumps by the full share at
			// once, and only on success.
			publishProgress(initialProgress + backupProgressPercentage);
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Create the backup of the recipe categories
	 * 
	 * @param zOut The output stream where the recipe categories backup will be saved into
	 * @param backupProgressPercentage The percentage % of the backup job that must be assigned to the recipe categories backup
	 * @param xmlManifestSerializer The manifest xml serializer (not used)
	 * 
	 * @return  0 if the backup is correctly completed
	 * 			-1 if the backup has encountered errors during the recipe categories save 
	 */
	private int createRecipeCategoriesBackup(ZipOutputStream zOut, int backupProgressPercentage, XmlSerializer xmlManifestSerializer) {
		int result = 0;
		try {
			String currentRecipeCategoriesFilePath = RecipeBookExporter
					.saveRecipeCategoriesToXmlFile(CreateBackupService.this,
							getApplicationContext().getCacheDir()
							.getAbsolutePath(), "tmpRecipeCategories");

			ZipManager zipManager = new ZipManager();
			zipManager.addZipEntryToZip(currentRecipeCategoriesFilePath,
					"recipeCategories.xml", zOut);
			CommonUtils.deleteFile(currentRecipeCategoriesFilePath);

			// Unlike the other steps, the base is read only when the step finishes.
			publishProgress(getProgress() + backupProgressPercentage);
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Create a xml serializer for the manifest file
	 * 
	 * @param strWriter The stream writer to initialize the xml serializer with
	 * 
	 * @return The xml serializer
	 */
	private XmlSerializer createManifestSerializer(StringWriter strWriter) {
		// Errors while opening the document are only printed; the serializer is still returned and
		// later calls on it may fail.
		XmlSerializer xmlSerializer = Xml.newSerializer();

		try {
			xmlSerializer.setOutput(strWriter);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "manifest");

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return xmlSerializer;
	}

	/**
	 * Close a xml serializer for the manifest file
	 * 
	 * @param xmlSerializer The serializer to close
	 * 
	 * @return 0 if the writer is correctly closed
	 * 		   -1 if the writer encounter problem during the close operation
	 */
	private int closeManifestSerializer(XmlSerializer xmlSerializer) {
		// Starts at -1 and becomes 0 only after both the end tag and end of document are written.
		int result = -1;

		try {
			xmlSerializer.endTag("", "manifest");
			xmlSerializer.endDocument();
			result = 0;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Add a single info to the manifest file
	 * 
	 * @param xmlSerializer		The xml serializer where the manifest file is saved
	 * @param infoName			The name that identify the info to save into manifest
	 * @param infoValue			The value of the info to save into manifest
	 */
	private void addInfoToManifest(XmlSerializer xmlSerializer, String infoName,
			String infoValue) {
		try {
			xmlSerializer.startTag("", infoName);
			xmlSerializer.text(infoValue);
			xmlSerializer.endTag("", infoName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the output stream for the backup
	 * 
	 * @param backupFolderPath	The folder path where the output stream that will contains the backup must be located
	 * @return					The output stream
	 */
	private OutputStream getBackupOutputStream(String backupFolderPath) {
		// Locale.US keeps the date digits ASCII whatever the device locale, e.g.
		// MCB_Backup_2024_03_05.bck.
		DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
		Date date = new Date(System.currentTimeMillis());
		String backupFileName = "MCB_Backup_" + dateFormat.format(date)
				+ ".bck";

		File backupFile = new File(backupFolderPath + "/" + backupFileName);
		int fileIndex = 1;
		// An existing file is never overwritten; a counter is added instead, e.g.
		// MCB_Backup_2024_03_05(1).bck, then (2).
		while (backupFile.exists()) {
			backupFileName = "MCB_Backup_" + dateFormat.format(date) + "(" + String.valueOf(fileIndex) + ")"
					+ ".bck";
			backupFile = new File(backupFolderPath + "/" + backupFileName);
			fileIndex++;
		}
		backupFile.setWritable(true, false);
		mBackupFilePath = backupFile.getAbsolutePath();

		FileOutputStream os = null;
		try {
			backupFile.createNewFile();
			os = new FileOutputStream(backupFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return os;
	}

	/**
	 * Delete backup file (used when the backup operation fails)
	 */
	private void deleteBackupFile() {
		if(mBackupFilePath != null)
			CommonUtils.deleteFile(mBackupFilePath);
	}

	/**
	 * @return	True if the service is running in foreground
	 */
	public boolean isForeground() {
		return isForeground;
	}

	/**
	 * Start this service as a foreground service
	 */
	@Override
	public void startForeground() {
		// Going foreground happens only once and only while the job is running.
		if (!isForeground && isRunning()) {
			notifyOngoingBackupAndStartForeground();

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
	private void notifyOngoingBackupAndStartForeground() {
		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O notifications need a channel; on older versions the empty channel id
			// is ignored.
			channelId = createNotificationChannel(CREATE_BACKUP_NOTIFICATION_CHANNEL_ID, CREATE_BACKUP_NOTIFICATION_CHANNEL_NAME);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setSmallIcon(
				R.drawable.app_icon_white_24dp).setContentTitle(
						getString(R.string.ongoing_backup)).setContentText(
								getString(R.string.press_to_check_the_status));
		Intent backupActIntent = new Intent(this, BackupActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				backupActIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		// Notification id 1 is the ongoing backup; the completion notification uses id 2 so it
		// stays after stopForeground(true) removes the ongoing one.
		startForeground(NotificationContract.ONGOING_BACKUP_NOTIFICATION, builder.build());
	}

	/**
	 * Notify with a status bar notification when backup has been completed
	 * 
	 * @param result 	The result of the backup operation
	 */
	private void notifyBackupCompleted(int result) {
		String backupResult = getString(result == 0 ? 
				R.string.backup_completed_without_errors : 
				R.string.backup_error); 
		String channelId = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel was already created when the service went foreground, so only its id is
			// needed here.
			channelId = CREATE_BACKUP_NOTIFICATION_CHANNEL_ID;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this, channelId).setSmallIcon(
				R.drawable.app_icon_white_24dp).setContentTitle(
				getString(R.string.backup_completed)).setContentText(backupResult);
		Intent backupActIntent = new Intent(this, BackupActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				backupActIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		// Tapping the completion notification opens BackupActivity and dismisses it.
		builder.setAutoCancel(true);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NotificationContract.BACKUP_CREATED_NOTIFICATION, builder.build());
	}

	@Override
	protected String getNotifyAction() {
		return NOTIFY_ACTION;
	}

}
