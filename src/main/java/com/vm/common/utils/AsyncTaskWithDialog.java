package com.vm.common.utils;

import android.os.AsyncTask;
import android.os.Bundle;

import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ProgressDialogFragment;

/**
 * A wrapper for async tasks with a progress dialog associated to it. This class creates a progress
 * dialog for async tasks execution and make the callbacks easier.
 * <p>
 * Usage:
 *
 * <pre>
 * public class MyActivity extends ActionBarActivity
 * {
 *     @Override
 *     protected void onCreate( Bundle savedInstanceState )
 *     {
 *         super.onCreate( savedInstanceState );
 *
 *         AsyncTaskWithDialog.AsyncTaskListener listener = new AsyncTaskWithDialog.AsyncTaskListener()
 *         {
 *             // execTask will be wrapped in an AsyncTask and executed as described in
 *             // http://developer
 *             // .android.com/reference/android/os/AsyncTask.html#execute(Params...)
 *             &#064;Override
 *             public Object execTaskAsync( AsyncTaskWithDialog asyncTaskWithDialog , Object[]
 *             params )
 *             {
 *                 // do stuff in background
 *             }
 *
 *             &#064;Override
 *             public void onPreExecuteTask( AsyncTaskWithDialog asyncTaskWithDialog )
 *             {
 *                 // spawned at onPreExecute
 *             }
 *
 *             &#064;Override
 *             public void execTaskAsyncCompleted( AsyncTaskWithDialog asyncTaskWithDialog,
 *             Object resultObject )
 *             {
 *                 // spawned at onPostExecute
 *             }
 *
 *             &#064;Override
 *             public void onTaskCanceled( AsyncTaskWithDialog anEventSource )
 *             {
 *                 // the async task was canceled
 *             }
 *         };
 *
 *         // instantiate task
 *         AsyncTaskWithDialog task = new AsyncTaskWithDialog( this, listener );
 *         // optionally set updated dialog's message
 *         task.setProgressMessage( "Forbidden: executing that task" );
 *         // execute the task
 *         task.execute();
 *     }
 * }
 * </pre>
 */
public class AsyncTaskWithDialog extends ProgressDialogFragment
{

	/**
	 * The tag prefix plus the task name makes up the fragment tag used by
	 * findAsyncTaskWithDialogByName.
	 */
	private static final String ASYNC_TASK_DIALOG = "async_task_dialog_";
	private static final String TASK_NAME = "task_name";


	/**
	 * Held directly and not restored, so an instance made by the empty constructor has a null
	 * mActivity.
	 */
	private ExtendedActivity mActivity;

	// Internal attributes
	private Worker mWorker;

	// Attributes to set updated data by user
	private String mTaskName = "";
	private AsyncTaskListener mAsyncTaskListener;

	/**
	 * Empty constructor.
	 */
	public AsyncTaskWithDialog()
	{
	}

	/**
	 * Constructor. Creates a progress dialog with a default title and message.
	 *
	 * @param aListener The {@link AsyncTaskListener} that will hook the events for this instance
	 */
	public AsyncTaskWithDialog( ExtendedActivity activity, AsyncTaskListener aListener )
	{
		mActivity = activity;
		mAsyncTaskListener = aListener;
		// Not cancelable by default, so the Worker's cancel path runs only if a caller enables
		// cancelling.
		setCancelable( false );

		// setup defaults
		initProgressDialogFragment();
	}

	/**
	 * Constructor. Creates a progress dialog with a default title and message.
	 *
	 * @param aListener The {@link AsyncTaskListener} that will hook the events for this instance
	 */
	public AsyncTaskWithDialog( ExtendedActivity activity, AsyncTaskListener aListener, String taskName )
	{
		mActivity = activity;
		mAsyncTaskListener = aListener;
		mTaskName = taskName;
		setCancelable( false );

		// setup defaults
		initProgressDialogFragment();
	}

	/**
	 * Sets the initial title and message for the dialog
	 */
	private void initProgressDialogFragment()
	{
		// Needs mActivity to be set, so it must run after the assignment in the constructor.
		setTitle( mActivity.getResources().getString( R.string.waiting ) );
		setMessage( mActivity.getResources().getString( R.string.saving_data ) );
	}

	/**
	 * Sets the listener which will hook the events invoked by the class
	 *
	 * @param aListener The {@link AsyncTaskListener} that will hook the events for this instance
	 */
	public void setAsyncTaskListener( AsyncTaskListener aListener )
	{
		mAsyncTaskListener = aListener;
	}

	/**
	 * Returns the task name for user display
	 *
	 * @return Human readable task name
	 */
	public String getTaskName()
	{
		return mTaskName;
	}

	/**
	 * Sets the task name for user display
	 *
	 * @param aName Human readable task name
	 */
	public void setTaskName( String aName )
	{
		mTaskName = aName;
	}

	/**
	 * Allows to set the message visible on the progress dialog
	 *
	 * @param aMessage The message visible on the dialog
	 */
	public void setProgressMessage( CharSequence aMessage )
	{
		setMessage( aMessage );
	}

	/**
	 * Restores the task name after re-creation.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Restores the name after re-creation so the tag lookup still matches the instance.
		if ( savedInstanceState != null && savedInstanceState.getCharSequence( TASK_NAME ) != null )
		{
			mTaskName = savedInstanceState.getCharSequence( TASK_NAME ).toString();
		}
	}

	/**
	 * Saves the task name.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );

		outState.putCharSequence( TASK_NAME, mTaskName );
	}

	/**
	 * Runs with no arguments.
	 */
	public void execute()
	{
		// The cast passes a null array, not an array holding one null, so the listener receives
		// null params.
		execute( (Object[]) null );
	}

	/**
	 * Executes this instance. The parameters aArgs will be passed to
	 * {@link AsyncTaskListener#execTaskAsync(AsyncTaskWithDialog, Object[])}
	 *
	 * @param aArgs The parameters to send to the listener
	 */
	public void execute( Object... aArgs )
	{
		// display the dialog
		show( mActivity.getSupportFragmentManager(), ASYNC_TASK_DIALOG + mTaskName );

		// fire the task
		mWorker = new Worker( this );
		// The cancel listener is set before execute so cancelling the dialog can stop the worker
		// from the start.
		setOnDialogCancelledListener( mWorker );
		// Must be called on the UI thread, and a given instance can start only one Worker run.
		mWorker.execute( aArgs );
	}

	/**
	 * Returns null when no dialog with that task name is currently attached, and two tasks with
	 * the same name share one tag.
	 */
	public static AsyncTaskWithDialog findAsyncTaskWithDialogByName( ExtendedActivity activity, String taskName )
	{
		return (AsyncTaskWithDialog) activity.getSupportFragmentManager().findFragmentByTag( ASYNC_TASK_DIALOG + taskName );
	}

	/**
	 * The Worker is an AsyncTask that will fire the events from the {@link AsyncTaskListener}
	 */
	private class Worker extends AsyncTask<Object, Integer, Object> implements ProgressDialogFragment.OnDialogCancelledListener
	{
		AsyncTaskWithDialog mProgressDialogFragment;

		public Worker( AsyncTaskWithDialog aProgressDialogFragment )
		{
			mProgressDialogFragment = aProgressDialogFragment;
		}

		/**
		 * @see android.os.AsyncTask#onPreExecute() Calls
		 *      {@link AsyncTaskListener#onPreExecuteTask(AsyncTaskWithDialog)} if the
		 *      listener was set.
		 */
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			if ( mProgressDialogFragment.mAsyncTaskListener != null )
			{
				mProgressDialogFragment.mAsyncTaskListener.onPreExecuteTask( mProgressDialogFragment );
			}
		}

		/**
		 * @see android.os.AsyncTask#doInBackground(Params[]) Calls
		 *      {@link AsyncTaskListener#execTaskAsync(AsyncTaskWithDialog, Object[])} and
		 *      returns its value
		 */
		@Override
		protected Object doInBackground( Object... aArgs )
		{
			if ( mProgressDialogFragment.mAsyncTaskListener != null )
			{
				return mProgressDialogFragment.mAsyncTaskListener.execTaskAsync( mProgressDialogFragment, aArgs );
			}
			else
			{
				// With no listener the result is the boxed Integer 0.
				return 0;
			}
		}

		/**
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate( Integer... values )
		{
			mProgressDialogFragment.setProgress( values[ 0 ] );
		}

		/**
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute( Object aResult )
		{
			super.onPostExecute( aResult );

			// The dialog is dismissed before the completion callback, so the callback sees it
			// already closed.
			mProgressDialogFragment.dismissSafely();

			if ( mProgressDialogFragment.mAsyncTaskListener != null )
			{
				mProgressDialogFragment.mAsyncTaskListener.execTaskAsyncCompleted( mProgressDialogFragment, aResult );
			}
		}

		/**
		 * Sends publishProgress with the received value
		 */
		public void setProgress( int aValue )
		{
			publishProgress( aValue );
		}

		@Override
		public void onDialogCancelled( ProgressDialogFragment anEventSource )
		{
			// Interrupts the background thread; execTaskAsyncCompleted is then not called, only
			// onTaskCanceled.
			cancel( true );
		}

		@Override
		protected void onCancelled()
		{
			if ( mProgressDialogFragment.mAsyncTaskListener != null )
			{
				mProgressDialogFragment.mAsyncTaskListener.onTaskCanceled( mProgressDialogFragment );
			}
		}
	}

	/**
	 * {@code AsyncTaskWithDialog} Listener
	 */
	public interface AsyncTaskListener
	{
		public void onPreExecuteTask( AsyncTaskWithDialog asyncTaskWithDialog );

		public Object execTaskAsync( AsyncTaskWithDialog asyncTaskWithDialog, Object[] params );

		public void execTaskAsyncCompleted( AsyncTaskWithDialog asyncTaskWithDialog, Object resultObject );

		public void onTaskCanceled( AsyncTaskWithDialog anEventSource );
	}

	/**
	 * Safe to call before execute; it does nothing until a Worker exists. It is usually called
	 * from execTaskAsync so the dialog shows progress.
	 */
	public void setWorkerProgress( int aValue )
	{
		if ( mWorker != null )
			mWorker.setProgress( aValue );
	}
}
