package com.vm.common.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * JobServiceObserver allows to get notification from ObservableJobService and provide a way to
 * monitor the status of the service call from the UI.
 */
public class JobServiceObserver extends BroadcastReceiver
{
	public static final String PROGRESS_EXTRA = "com.vm.common.services.JobServiceObserver.PROGRESS_EXTRA";
	public static final String NOTIFY_TYPE_EXTRA = "com.vm.common.services.JobServiceObserver.NOTIFY_TYPE_EXTRA";
	public static final String JOB_COMPLETED_BUNDLE_EXTRA = "com.vm.common.services.JobServiceObserver.JOB_COMPLETED_BUNDLE_EXTRA";

	//Broadcast messages types
	public static final int MESSAGE_TYPE_PROGRESS_UPDATE = 1;
	/**
	 * The values 1 to 3 must match what ObservableJobService puts in NOTIFY_TYPE_EXTRA.
	 */
	public static final int MESSAGE_TYPE_JOB_COMPLETED = 2;
	public static final int MESSAGE_TYPE_JOB_CANCELED = 3;

	/**
	 * Interface to notify the UI about job status.
	 */
	public interface JobStatusListener
	{
		void onProgressUpdate( JobServiceObserver observer, int progress );

		void onJobCompleted( JobServiceObserver observer, Bundle bundle );

		void onJobCanceled( JobServiceObserver observer );
	}

	private JobStatusListener mJobStatusListener;
	private int mId;

	/**
	 * Constructor
	 *
	 * @param listener
	 * @param id Identifier of the observer. Each instance must have an unique id
	 */
	public JobServiceObserver( JobStatusListener listener, int id )
	{
		mJobStatusListener = listener;
		mId = id;
	}

	/**
	 * Getter
	 *
	 * @return observer identifier
	 */
	public int getObserverId()
	{
		return mId;
	}

	/**
	 * Listener calls run on the thread that delivers the broadcast, and a null listener drops
	 * every message.
	 */
	@Override
	public void onReceive( Context context, Intent intent )
	{
		// -1 matches no message type, so intents without a type are ignored.
		int notifyType = intent.getIntExtra( NOTIFY_TYPE_EXTRA, -1 );

		if ( notifyType == MESSAGE_TYPE_PROGRESS_UPDATE )
		{
			// A missing progress extra is reported as 0.
			int progress = intent.getIntExtra( PROGRESS_EXTRA, 0 );

			if ( mJobStatusListener != null )
			{
				mJobStatusListener.onProgressUpdate( this, progress );
			}
		}

		else if ( notifyType == MESSAGE_TYPE_JOB_COMPLETED )
		{
			if ( mJobStatusListener != null )
			{
				// May be null when the service completed with a null result bundle.
				Bundle result = intent.getBundleExtra( JOB_COMPLETED_BUNDLE_EXTRA );

				mJobStatusListener.onJobCompleted( this, result );
			}
		}

		else if ( notifyType == MESSAGE_TYPE_JOB_CANCELED )
		{
			if ( mJobStatusListener != null )
			{
				mJobStatusListener.onJobCanceled( this );
			}
		}
	}
}
