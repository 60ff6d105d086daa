/*
 * Holds the names of four SharedPreferences files and the keys stored in each; the nested abstract
 * classes only group constants. TipsPreferencesHelper and UpdateNotificationHelper open their
 * files by these names. Renaming a name or key makes previously stored values read back as their
 * defaults.
 */
package com.mibelor.android.utils;

public final class SharedPreferencesContract {
    public static abstract class AppPreferencesContract{

        public static final String PREFERENCES_NAME = "ReciBookAppPrefs";

        public static final String KEY_INSTALLATION_COMPLETED = "installationCompleted";
        public static final String KEY_FIRST_RUN = "firstRun";
        public static final String KEY_INSTALLED_LANGUAGE = "installedLanguage";
    }

    public static abstract class SettingsPreferencesContract {

        public static final String PREFERENCES_NAME = "SettingsPrefs";

        public static final String KEY_RECIPES_PICTURES_FOLDER_PATH = "recipesPicturesFolder";
        public static final String KEY_KEEP_SCREEN_ON_RECIPE = "keepScreenOnRecipeView";
    }

    public static abstract class TipsPreferencesContract {

        public static final String PREFERENCES_NAME = "TipsPrefs";

        public static final String KEY_SHOW_DOWNLOAD_RECIPE_TIP = "showDownloadRecipeTip";
        public static final String KEY_SHOW_IMPORT_RECIPE_FROM_BROWSER_TIP = "showImportRecipeFromBrowserTip";
    }

    public static abstract class UpdateNotificationPreferencesContract {

        public static final String PREFERENCES_NAME = "UpdateNotificationPrefs";

        /**
         * UpdateNotificationHelper stores SystemClock.elapsedRealtime milliseconds under this key
         * and under LAST_UPDATE_NOTIFICATION_TIME.
         */
        public static final String LAST_UPDATE_CHECK_TIME = "lastUpdateCheckTime";
        public static final String LAST_UPDATE_NOTIFICATION_TIME = "lastUpdateNotificationTime";
        public static final String LAST_UPDATE_NOTIFICATION_VERSION_SHOWN = "lastUpdateNotificationVersionShown";
        public static final String SHOW_NOTIFICATION_LATER = "showUpdateNotificationLater";
    }
}
