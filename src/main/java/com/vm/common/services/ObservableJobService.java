package com.vm.common.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.RequiresApi;

import com.vm.common.utils.LogHelper;

/**
 * This is the base class of ObserverJobsService. This class provides a way to notify the status of
 * job to the UI by using broadcast messages. Developers must extend this class to execute the long
 * running operations the app requires.
 */
public abstract class ObservableJobService extends IntentService
{
	/**
	 * mProgress and mIsCanceled are read from binder threads without mLock, so only mIsRunning is
	 * guarded; mIsCanceled is volatile so a cancel reaches the worker thread.
	 */
	private int mProgress = 0;
	private boolean mIsRunning = false;
	private volatile boolean mIsCanceled = false;

	private Object mLock = new Object();

	/**
	 * Constructor.
	 */
	public ObservableJobService()
	{
		super( "ObservableJobService" );
	}

	/**
	 * Executes the operation requested by UI. This method call the abstract method onExecJob which
	 * must be overrided by developers.
	 *
	 * @see android.app.IntentService#onHandleIntent(android.content. Intent)
	 */
	@Override
	protected void onHandleIntent( Intent intent )
	{
		// IntentService runs intents one at a time on a worker thread, so the running flag covers
		// only the current job.
		setIsRunning( true );
		Bundle result = onExecJob( intent );

		// A completed message is sent even after cancellation; subclasses must check isCanceled
		// themselves.
		notifyJobCompleted( result );

		setIsRunning( false );
		// Clears the cancel flag so it does not carry over into the next queued intent.
		setIsCanceled( false );
	}

	/**
	 * Tells wheter the job is being canceled
	 *
	 * @return true if and only if the job has been canceled
	 */
	public boolean isCanceled()
	{
		return mIsCanceled;
	}

	/**
	 * Cancel value setter
	 *
	 * @param value
	 */
	public void setIsCanceled( boolean value )
	{
		mIsCanceled = value;
	}

	/**
	 * Publish progress update in job operation execution
	 *
	 * @param aValue Progress value
	 */
	protected void publishProgress( int aValue )
	{
		mProgress = aValue;
		notifyProgressUpdate( mProgress );
	}

	/**
	 * Progress getter
	 * 
	 * @return Progress value
	 */
	public int getProgress()
	{
		return mProgress;
	}

	/**
	 * Send a progress update notification.
	 *
	 * @param aValue
	 */
	private void notifyProgressUpdate( int aValue )
	{
		LogHelper.infoLog( "ObservableJobService", "progress notify..." );
		Intent notifyIntent = createNotifyIntent( JobServiceObserver.MESSAGE_TYPE_PROGRESS_UPDATE );
		notifyIntent.putExtra( JobServiceObserver.PROGRESS_EXTRA, aValue );

		getApplicationContext().sendBroadcast( notifyIntent );
	}

	/**
	 * Send a job completed notification.
	 *
	 * @param resultBundle Result of the operation executed by this service
	 */
	private void notifyJobCompleted( Bundle resultBundle )
	{
		LogHelper.infoLog( "ObservableJobService", "job completed..." );
		Intent notifyIntent = createNotifyIntent( JobServiceObserver.MESSAGE_TYPE_JOB_COMPLETED );
		notifyIntent.putExtra( JobServiceObserver.JOB_COMPLETED_BUNDLE_EXTRA, resultBundle );

		getApplicationContext().sendBroadcast( notifyIntent );
	}

	/**
	 * Send a job canceled notification.
	 */
	public void notifyJobCanceled()
	{
		LogHelper.infoLog( "ObservableJobService", "job canceled..." );

		getApplicationContext().sendBroadcast( createNotifyIntent( JobServiceObserver.MESSAGE_TYPE_JOB_CANCELED ) );
	}

	/**
	 * A notification of the given type. Observers filter on getNotifyAction(), so each subclass
	 * needs a distinct action; it goes to this app's own receivers only.
	 */
	private Intent createNotifyIntent( int notifyType )
	{
		Intent notifyIntent = new Intent( getNotifyAction() );
		notifyIntent.putExtra( JobServiceObserver.NOTIFY_TYPE_EXTRA, notifyType );
		notifyIntent.setPackage( getPackageName() );
		return notifyIntent;
	}

	/**
	 * Create notification channel information required for Android O or higher.
	 *
	 */
	@RequiresApi( Build.VERSION_CODES.O )
	protected String createNotificationChannel( String channelId, String channelName )
	{
		// IMPORTANCE_LOW gives a notification with no sound. The channel id is returned so it can
		// be passed to a notification builder.
		NotificationChannel chan = new NotificationChannel( channelId, channelName, NotificationManager.IMPORTANCE_LOW );
		chan.setLightColor( Color.BLUE );
		chan.setLockscreenVisibility( Notification.VISIBILITY_PRIVATE );
		NotificationManager service = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
		service.createNotificationChannel( chan );

		return channelId;
	}

	/**
	 * Thread-safe method which tells whether this job is running
	 * 
	 * @return true if and only if this job is running
	 */
	public boolean isRunning()
	{
		synchronized ( mLock )
		{
			return mIsRunning;
		}
	}

	/**
	 * Thread-safe method allowing to set this job as running
	 * 
	 * @param value Running status
	 */
	public void setIsRunning( boolean value )
	{
		synchronized( mLock )
		{
			mIsRunning = value;
		}
	}

	/**
	 * Returns the remote interface exposed to bound clients.
	 *
	 * @see android.app.IntentService#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind( Intent intent )
	{
		// Binding returns the remote interface, so clients can poll state or cancel while intents
		// are processed.
		return remoteServiceBinder;
	}


	/**
	 * Abstract method to be implemented by subclasses which performs the actual work of this service.
	 *
	 * @param aIntent Intent containing the necessary parameters to perform the job.
	 *
	 * @return result (bundle) of the executed operation
	 */
	protected abstract Bundle onExecJob( Intent aIntent );

	/**
	 * Abstract method which provides an unique identifier for the action used for communication with the observers.
	 * This method must be overrided on the implementation of this class in order to be able to differenciate job
	 * observers.
	 *
	 * @return unique job action identifier
	 */
	protected abstract String getNotifyAction();

	// Hooks for subclasses; empty by default.
	public void startForeground()
	{
	}

	public void stopForeground()
	{
	}

	// RemoteService Implementation
	private ObservableJobRemoteService.Stub remoteServiceBinder = new ObservableJobRemoteService.Stub()
	{
		@Override
		public boolean isRunning() throws RemoteException
		{
			return ObservableJobService.this.isRunning();
		}

		@Override
		public int getProgress() throws RemoteException
		{
			return ObservableJobService.this.getProgress();
		}

		@Override
		public void cancel( boolean value ) throws RemoteException
		{
			// Only sets the flag; the running job stops only if onExecJob polls isCanceled().
			ObservableJobService.this.setIsCanceled( value );
		}

		@Override
		public void startForeground() throws RemoteException
		{
			ObservableJobService.this.startForeground();
		}

		@Override
		public void stopForeground() throws RemoteException
		{
			ObservableJobService.this.stopForeground();
		}
	};

}
