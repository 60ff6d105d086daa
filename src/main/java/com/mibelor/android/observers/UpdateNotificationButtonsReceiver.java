/*
 * Handles the broadcasts sent by the update notice's two buttons. Later records through
 * UpdateNotificationHelper that the notice should be shown later. Update opens the store page
 * whose address is a string resource. Any other action does neither of these, and in every case
 * the update notification is cancelled afterwards.
 */
package com.mibelor.android.observers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mibelor.android.R;
import com.mibelor.android.utils.NotificationContract;
import com.mibelor.android.utils.UpdateNotificationHelper;

/**
 * The update notice's buttons: Later shows the notice again after a while, Update opens the app's
 * store page. Either one closes the notice.
 */
public class UpdateNotificationButtonsReceiver extends BroadcastReceiver {

	public static final String ACTION_UPDATE = "com.mibelor.android.UpdateNotificationActivity.Update";
	/**
	 * Both action strings must match the ones put on the notification's button intents; otherwise
	 * a press only closes the notice.
	 */
	public static final String ACTION_SHOW_LATER = "com.mibelor.android.UpdateNotificationActivity.ShowNotificationLater";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_SHOW_LATER.equals(intent.getAction())) {
			new UpdateNotificationHelper(context).setShowUpdateNotificationLater(true);
		} else if (ACTION_UPDATE.equals(intent.getAction())) {
			Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_play_store_url)));
			// A receiver's context is not an activity, so the view intent needs a new task to
			// start.
			store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(store);
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NotificationContract.UPDATE_NOTIFICATION);
	}
}
