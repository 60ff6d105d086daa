package com.mibelor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mibelor.android.observers.UpdateNotificationButtonsReceiver;
import com.mibelor.android.utils.UpdateNotificationInfo;
import com.vm.common.activities.ExtendedActivity;

/**
 * Opened from the update notice: its title and message, with the notice's Later and Update
 * choices when an update is available.
 */
public class UpdateNotificationActivity extends ExtendedActivity {

	public static final String EXTRA_UPDATE_NOTIFICATION_INFO = "com.mibelor.android.UpdateNotificationActivity.ExtraUpdateNotificationInfo";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_notification_activity);
		UpdateNotificationInfo info = getIntent().getParcelableExtra(EXTRA_UPDATE_NOTIFICATION_INFO);
		setTitle(info.getTitleNotification());
		((TextView) findViewById(R.id.update_message)).setText(info.getMessageNotification());
		int choices = info.isUpdateAvailable() ? View.VISIBLE : View.GONE;
		findViewById(R.id.later_button).setVisibility(choices);
		findViewById(R.id.update_button).setVisibility(choices);
		findViewById(R.id.later_button).setOnClickListener(this);
		findViewById(R.id.update_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.later_button)
			sendBroadcast(new Intent(this, UpdateNotificationButtonsReceiver.class).setAction(UpdateNotificationButtonsReceiver.ACTION_SHOW_LATER));
		else if (v.getId() == R.id.update_button)
			sendBroadcast(new Intent(this, UpdateNotificationButtonsReceiver.class).setAction(UpdateNotificationButtonsReceiver.ACTION_UPDATE));
		finish();
	}
}
