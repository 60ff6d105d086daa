/*
 * Decides when to run an update check and when to show an update notification, keeping its history
 * in the update-notification preferences file. checkUpdateAndNotify starts the check service at
 * most once per ten minutes. parseUpdateNotificationInfo turns an XML document into an
 * UpdateNotificationInfo, and mustShowUpdateNotification weighs that info against the installed
 * version and the stored history. showUpdateNotification posts the notification and records what
 * was shown and when. All stored times are SystemClock.elapsedRealtime milliseconds, which restart
 * from zero at boot, so both interval checks treat a negative difference as enough time having
 * passed.
 */
package com.mibelor.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mibelor.android.R;
import com.mibelor.android.UpdateNotificationActivity;
import com.mibelor.android.observers.UpdateNotificationButtonsReceiver;
import com.mibelor.android.services.CheckUpdateNotificationService;

import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UpdateNotificationHelper {

    /**
     * Minimum number of seconds between two update checks.
     */
    private long CHECK_UPDATE_INTERVAL_SECS = 600;//10 MINUTES
    /**
     * Seconds that must pass after a notification set to show later before the same notification
     * may appear again.
     */
    private long SHOW_AGAIN_UPDATE_INTERVAL_SECS = 86400;//24 HOURS

    private Context mContext;
    private SharedPreferences mUpdateNotificationPrefs;

    public UpdateNotificationHelper(Context context) {
        this.mContext = context;
        this.mUpdateNotificationPrefs = context.getSharedPreferences(SharedPreferencesContract.UpdateNotificationPreferencesContract.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * enoughTimeFromLastCheck stores the check time before the service starts, so calls within the
     * next ten minutes do nothing even if this check fails.
     */
    public void checkUpdateAndNotify(){
        if(enoughTimeFromLastCheck()){
            Intent intent = new Intent(this.mContext, CheckUpdateNotificationService.class);
            mContext.startService(intent);
        }
    }

    private boolean enoughTimeFromLastCheck() {
        long now = SystemClock.elapsedRealtime();
        long timeFromLastCheck = now - getLastUpdateCheckTime();
        // Example: a last check at 1,000,000 ms and now at 1,700,000 ms give 700.0 s, which is
        // over 600, so the method stores now and returns true. A negative difference occurs when
        // the clock restarted at boot after the stored time.
        if(timeFromLastCheck < 0 || (timeFromLastCheck)/1000.0 > CHECK_UPDATE_INTERVAL_SECS){
            setLastUpdateCheckTime(now);
            return true;
        }
        else
            return false;
    }

    /**
     * Nothing is shown once the installed version code reaches the notification's minimum version.
     * Otherwise the notification is shown when its number is newer than the last one shown, or
     * when notificationToShowAgain allows a repeat.
     */
    public boolean mustShowUpdateNotification(UpdateNotificationInfo notificationInfo){
        if(minAppVersionIsInstalled(notificationInfo))
            return false;

        boolean result = false;
        if(!notificationAlreadyShown(notificationInfo) || notificationToShowAgain(notificationInfo)){
            result = true;
        }

        return result;
    }

    /**
     * A failed package lookup leaves the version code at 0, and only a minimum of 0 or less counts
     * as met by that.
     */
    private boolean minAppVersionIsInstalled(UpdateNotificationInfo notificationInfo) {
        int appVersionCode = 0;
        try {
            appVersionCode = this.mContext.getPackageManager().getPackageInfo(this.mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(appVersionCode >= notificationInfo.getMinAppVersion())
            return true;
        else
            return false;
    }

    /**
     * Any exception while reading the fields, such as parseInt failing on a number too long for an
     * int, makes the whole result null instead of a partly filled object. A missing text field
     * becomes an empty string, and a missing updateAvailable parses as false.
     */
    public UpdateNotificationInfo parseUpdateNotificationInfo(Document updateNotificationXml){
        UpdateNotificationInfo info = null;

        try {
            info = new UpdateNotificationInfo();
            info.setMinAppVersion(readIntInfoFromUpdateNotificationXml(updateNotificationXml, "minAppVersion"));
            info.setUpdateNotificationNumber(readIntInfoFromUpdateNotificationXml(updateNotificationXml, "updateNotificationNumber"));
            info.setTitleENG(readInfoFromUpdateNotificationXml(updateNotificationXml, "titleENG"));
            info.setTitleITA(readInfoFromUpdateNotificationXml(updateNotificationXml, "titleITA"));
            info.setMessageENG(readInfoFromUpdateNotificationXml(updateNotificationXml, "messageENG"));
            info.setMessageITA(readInfoFromUpdateNotificationXml(updateNotificationXml, "messageITA"));
            info.setUpdateAvailable(Boolean.parseBoolean(readInfoFromUpdateNotificationXml(updateNotificationXml, "updateAvailable")));
        } catch (Exception e) {
            info = null;
        }
        return info;
    }

    /**
     * Takes the text of the first element with this tag anywhere in the document, or an empty
     * string when there is none.
     */
    private String readInfoFromUpdateNotificationXml(Document updateNotificationXml, String infoName) {
        String result = "";
        NodeList infoNodeList = updateNotificationXml.getElementsByTagName(infoName);
        if(infoNodeList != null && infoNodeList.getLength() > 0){
            result = infoNodeList.item(0).getTextContent();
        }
        return result;
    }

    private Integer readIntInfoFromUpdateNotificationXml(Document updateNotificationXml, String infoName) {
        String result = readInfoFromUpdateNotificationXml(updateNotificationXml, infoName);
        Integer integerResult = null;
        // Only plain digits pass: "42" gives 42, while "", "-1" and "4.2" all give null.
        if(!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)){
            integerResult = Integer.parseInt(result);
        }
        return integerResult;
    }

    /**
     * The stored number defaults to 0, so on first use any notification numbered 1 or more counts
     * as new. Example: a stored 3 with an incoming 3 counts as shown, while an incoming 4 counts
     * as new.
     */
    private boolean notificationAlreadyShown(UpdateNotificationInfo notificationInfo) {
        return (getLastUpdateNotificationVersionShown() >= notificationInfo.getUpdateNotificationNumber()) ? true : false;
    }

    /**
     * A repeat needs all three conditions: the show-later flag is set, the incoming number equals
     * the last one shown, and either more than 86400 s have passed since it was shown or the clock
     * has restarted at boot.
     */
    private boolean notificationToShowAgain(UpdateNotificationInfo notificationInfo) {
        boolean result = false;
        int lastVersionShown = getLastUpdateNotificationVersionShown();
        long lastUpdateNotificationShowTime = getLastUpdateNotificationTime();
        long timeNow = SystemClock.elapsedRealtime();
        long diffTimeFromLastNotify = timeNow - lastUpdateNotificationShowTime;
        if(isShowUpdateNotificationLater() &&
                lastVersionShown == notificationInfo.getUpdateNotificationNumber() &&
                (diffTimeFromLastNotify < 0 || (diffTimeFromLastNotify)/1000.0 > SHOW_AGAIN_UPDATE_INTERVAL_SECS)){

            result = true;
        }
        return result;
    }

    public void showUpdateNotification(UpdateNotificationInfo updateNotificationInfo){
        String title = "";
        String message = "";

        String language = Locale.getDefault().getLanguage();
        // Italian text is used when the device language is Italian; every other language gets the
        // English text.
        if(language != null && language.toLowerCase(Locale.ENGLISH).equals("it")){
            title = updateNotificationInfo.getTitleITA();
            message = updateNotificationInfo.getMessageITA();
        }else{
            title = updateNotificationInfo.getTitleENG();
            message = updateNotificationInfo.getMessageENG();
        }

        // Without both a title and a message, nothing is posted and no history is recorded, so the
        // same info can be tried again later.
        if(TextUtils.isEmpty(title) || TextUtils.isEmpty(message)){
            return;
        }

        updateNotificationInfo.setTitleNotification(title);
        updateNotificationInfo.setMessageNotification(message);

        NotificationCompat.Builder notification;
        // The later and update buttons appear only when an update is available, and each sends a
        // broadcast to the buttons receiver.
        if(updateNotificationInfo.isUpdateAvailable()){

            Intent pendingUpdate = new Intent(mContext, UpdateNotificationButtonsReceiver.class);
            pendingUpdate.setAction(UpdateNotificationButtonsReceiver.ACTION_UPDATE);
            // Both broadcasts use request code 0 but different actions, so the system keeps them
            // as separate PendingIntents.
            PendingIntent piUpdate = PendingIntent.getBroadcast(mContext, 0, pendingUpdate, 0);

            Intent pendingLater = new Intent(mContext, UpdateNotificationButtonsReceiver.class);
            pendingLater.setAction(UpdateNotificationButtonsReceiver.ACTION_SHOW_LATER);
            PendingIntent piLater = PendingIntent.getBroadcast(mContext, 0, pendingLater, 0);

            notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.app_icon_white_24dp)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .addAction(R.drawable.ic_access_time_white_24dp, mContext.getString(R.string.update_later_action), piLater)
                    .addAction(R.drawable.ic_play_download_white_24dp, mContext.getString(R.string.update_action), piUpdate);
        }else{
            notification = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.app_icon_white_24dp)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }

        Intent intent = new Intent(mContext, UpdateNotificationActivity.class);
        intent.putExtra(UpdateNotificationActivity.EXTRA_UPDATE_NOTIFICATION_INFO, updateNotificationInfo);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a tap
        // opens the activity with the latest info.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setContentIntent(pendingIntent);

        notification.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed notification id means a new update notification replaces the previous one.
        notificationManager.notify(NotificationContract.UPDATE_NOTIFICATION, notification.build());

        // Storing the number, clearing the later flag and storing the time here is what makes
        // notificationAlreadyShown true and makes notificationToShowAgain wait a day.
        setLastUpdateNotificationVersionShown(updateNotificationInfo.getUpdateNotificationNumber());
        setShowUpdateNotificationLater(false);
        setLastUpdateNotificationTime(SystemClock.elapsedRealtime());
    }

    /**
     * Returns 0 when no check has been recorded, so the first interval is measured from boot.
     */
    public long getLastUpdateCheckTime(){
        return mUpdateNotificationPrefs.getLong(SharedPreferencesContract.UpdateNotificationPreferencesContract.LAST_UPDATE_CHECK_TIME, 0);
    }

    public void setLastUpdateCheckTime(long value){
        SharedPreferences.Editor editor = mUpdateNotificationPrefs.edit();
        editor.putLong(SharedPreferencesContract.UpdateNotificationPreferencesContract.LAST_UPDATE_CHECK_TIME, value);
        editor.commit();
    }

    public long getLastUpdateNotificationTime(){
        return mUpdateNotificationPrefs.getLong(SharedPreferencesContract.UpdateNotificationPreferencesContract.LAST_UPDATE_NOTIFICATION_TIME, 0);
    }

    public void setLastUpdateNotificationTime(long value){
        SharedPreferences.Editor editor = mUpdateNotificationPrefs.edit();
        editor.putLong(SharedPreferencesContract.UpdateNotificationPreferencesContract.LAST_UPDATE_NOTIFICATION_TIME, value);
        editor.commit();
    }

    public int getLastUpdateNotificationVersionShown(){
        return mUpdateNotificationPrefs.getInt(SharedPreferencesContract.UpdateNotificationPreferencesContract.LAST_UPDATE_NOTIFICATION_VERSION_SHOWN, 0);
    }

    public void setLastUpdateNotificationVersionShown(int value){
        SharedPreferences.Editor editor = mUpdateNotificationPrefs.edit();
        editor.putInt(SharedPreferencesContract.UpdateNotificationPreferencesContract.LAST_UPDATE_NOTIFICATION_VERSION_SHOWN, value);
        editor.commit();
    }

    public boolean isShowUpdateNotificationLater(){
        return mUpdateNotificationPrefs.getBoolean(SharedPreferencesContract.UpdateNotificationPreferencesContract.SHOW_NOTIFICATION_LATER, false);
    }

    public void setShowUpdateNotificationLater(boolean value){
        SharedPreferences.Editor editor = mUpdateNotificationPrefs.edit();
        editor.putBoolean(SharedPreferencesContract.UpdateNotificationPreferencesContract.SHOW_NOTIFICATION_LATER, value);
        editor.commit();
    }
}
