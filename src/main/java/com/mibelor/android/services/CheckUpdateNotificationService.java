package com.mibelor.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mibelor.android.settings.SettingPreferencesHelper;
import com.mibelor.android.utils.UpdateNotificationHelper;
import com.mibelor.android.utils.UpdateNotificationInfo;
import com.vm.common.utils.LogHelper;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * This service checks if an update notification is present online and, if it must be shown,
 * it shows the user a notification.
 * 
 */
public class CheckUpdateNotificationService extends IntentService {

	/**
	 * Constructor
	 */
    public CheckUpdateNotificationService() {
        super("CheckUpdateNotificationService");
    }

    /**
     * Method invoked by the system when we add the work to be done to the service 
     * @param intent	The intent to handle
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	// Any exception from the check is logged and swallowed, so a failed check never stops the
    	// service; the notification is simply not shown.
    	try {
    		checkUpdateNotificationAndShowIt();
    	}
    	catch (Exception e) {
    		LogHelper.exceptionCrashlyticsLog(e);
    	}
    }
    
    /**
     * Check version notification
     */
    private void checkUpdateNotificationAndShowIt() {
    	// Without an active, connected network the check is skipped entirely and nothing is
    	// downloaded.
    	if (isOnline()) {
    		UpdateNotificationHelper notificationHelper = new UpdateNotificationHelper(this);
	        URL url = null;
			Document doc = null;
			try {
				url = new URL(new SettingPreferencesHelper(this).getUpdateNotificationUrl());
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// The document comes from the network: do not expand entity references
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				// Any failure opening the URL or parsing leaves doc null, and the empty catch
				// below drops it, so a download or parse error silently shows no notification.
				InputStream in = url.openStream();
				try {
					doc = db.parse(new InputSource(in));
				} finally {
					in.close();
				}
			}
			catch (Exception e) {}
			
			// The notification is shown only when a document was parsed and the helper decides it
			// must be shown.
			if (doc != null) {
				UpdateNotificationInfo updateNotificationInfo = notificationHelper.parseUpdateNotificationInfo(doc);
				if (notificationHelper.mustShowUpdateNotification(updateNotificationInfo)) {
					notificationHelper.showUpdateNotification(updateNotificationInfo);
				}
			}
	    }
	}

	/**
     * Checks if the mobile is online
     * @return	true if mobile is online
     */
    public boolean isOnline() 
    {
        ConnectivityManager cm = 
            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo can return null when no network is active, hence the null check
        // before isConnected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }
}
