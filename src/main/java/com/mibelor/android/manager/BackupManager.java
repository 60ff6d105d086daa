/*
 * Runs backup creation and backup restore as started services, shows a non-cancelable progress
 * dialog for each, and passes each job's result to a listener. onResume binds to both services and
 * registers one JobServiceObserver per service for that service's notify broadcast. The observers
 * are built with this manager as listener and ids 1 and 2, and onProgressUpdate and onJobCompleted
 * tell the two jobs apart by those ids. When a binding connects to a service that is no longer
 * running, the matching dialog is dismissed. onResume and onPause must be called in pairs.
 */
package com.mibelor.android.manager;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.mibelor.android.R;
import com.mibelor.android.services.CreateBackupService;
import com.mibelor.android.services.RestoreBackupService;
import com.mibelor.android.utils.BackupFile;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.fragments.ProgressDialogFragment;
import com.vm.common.services.JobServiceObserver;
import com.vm.common.services.ObservableJobRemoteService;

public class BackupManager implements JobServiceObserver.JobStatusListener{
	
	/**
	 * The caller implements this to receive the result code that the create-backup service puts in
	 * its completion bundle.
	 */
	public interface BackupListener{
		void onBackupCompleted(int result);
		void onBackupCanceled();
		
	}
	private BackupListener mBackupListener;
	
	public interface RestoreListener{
		void onRestoreCompleted(int result);
	}
	private RestoreListener mRestoreListener;
	
	/**
	 * This fragment tag is used both to show the create dialog and, in the constructor, to find a
	 * dialog left from an earlier instance.
	 */
	private final String CREATE_BACKUP_TASK_DIALOG = "createBackupTaskDialog";
	
	/**
	 * onProgressUpdate and onJobCompleted compare observer ids against this one and
	 * RESTORE_BACKUP_OBSERVER_ID to route each callback to the right dialog and listener.
	 */
	private final int CREATE_BACKUP_OBSERVER_ID = 1;
	private ObservableJobRemoteService mCreateBackupService;
	private ServiceConnection mCreateBackupServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is wrapped through the AIDL stub so that isRunning can be called on it; a
			// RemoteException is only printed.
			mCreateBackupService = ObservableJobRemoteService.Stub.asInterface(service);
			
			try {
				// Receivers are unregistered while paused, so a completion broadcast sent then is
				// missed. This check closes a dialog whose job has already stopped; otherwise the
				// non-cancelable dialog would stay up.
				if (!mCreateBackupService.isRunning()){
					dismissCreateBackupDialog();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	private JobServiceObserver mCreateBackupServiceObserver;
	
	
	private final String RESTORE_BACKUP_TASK_DIALOG = "restoreBackupTask";
	
	private final int RESTORE_BACKUP_OBSERVER_ID = 2;
	private ObservableJobRemoteService mRestoreBackupService;
	private ServiceConnection mRestoreBackupServiceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRestoreBackupService = ObservableJobRemoteService.Stub.asInterface(service);
			
			try {
				if (!mRestoreBackupService.isRunning()){
					dismissRestoreBackupDialog();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	private JobServiceObserver mRestoreBackupServiceObserver;
	
	private ExtendedActivity mActivity;
	private ProgressDialogFragment mCreateProgressDialog;
	private ProgressDialogFragment mRestoreProgressDialog;
	
	public BackupManager(ExtendedActivity activity) {
		this.mActivity = activity;
		// Finds a dialog still held by the fragment manager under each tag, so that later progress
		// and dismiss calls reach it. Each field stays null when no dialog is found.
		mCreateProgressDialog = (ProgressDialogFragment)this.mActivity.getSupportFragmentManager().findFragmentByTag(CREATE_BACKUP_TASK_DIALOG);
		mRestoreProgressDialog = (ProgressDialogFragment)this.mActivity.getSupportFragmentManager().findFragmentByTag(RESTORE_BACKUP_TASK_DIALOG);
	}

	
	public void saveState(Bundle bundle){
		
	}
	
	public void restoreState(Bundle bundle){
		
	}
	
	public void setBackupListener(BackupListener listener){
		this.mBackupListener = listener;
	}
	
	public void setRestoreListener(RestoreListener listener){
		this.mRestoreListener = listener;
	}
	
	public void onResume(){
		// BIND_AUTO_CREATE creates a service that is not running. The connection callbacks then
		// dismiss any leftover dialog whose job has stopped.
		bindCreateBackupService();
		bindRestoreBackupService();
		
		mCreateBackupServiceObserver = new JobServiceObserver(this, CREATE_BACKUP_OBSERVER_ID);
		IntentFilter filter = new IntentFilter(CreateBackupService.NOTIFY_ACTION);
		// Registered on the application context, so onPause must unregister through that same
		// context.
		mActivity.getApplicationContext().registerReceiver(mCreateBackupServiceObserver, filter);
		
		mRestoreBackupServiceObserver = new JobServiceObserver(this, RESTORE_BACKUP_OBSERVER_ID);
		IntentFilter restoreFilter = new IntentFilter(RestoreBackupService.NOTIFY_ACTION);
		mActivity.getApplicationContext().registerReceiver(mRestoreBackupServiceObserver, restoreFilter);
	}
	
	public void onPause(){
		// unbindService throws IllegalArgumentException for a connection that is not bound, so
		// onPause must only follow onResume.
		mActivity.unbindService(mCreateBackupServiceConnection);
		mActivity.unbindService(mRestoreBackupServiceConnection);
		
    	if (mCreateBackupServiceObserver != null){
    		mActivity.getApplicationContext().unregisterReceiver(mCreateBackupServiceObserver);
    		mCreateBackupServiceObserver = null;
    	}
    	
    	if (mRestoreBackupServiceObserver != null){
    		mActivity.getApplicationContext().unregisterReceiver(mRestoreBackupServiceObserver);
    		mRestoreBackupServiceObserver = null;
    	}
	}
	
	
	public void createBackupAsync(String backupFolderPath) {
		// The dialog is shown before the service starts, so progress updates from the job have a
		// dialog to move.
		showCreateBackupDialog();
		final Intent createBackupIntent = new Intent(mActivity, CreateBackupService.class);
    	// The service reads the destination folder from this extra.
    	createBackupIntent.putExtra(CreateBackupService.BACKUP_FOLDER_PATH, backupFolderPath);
    	mActivity.startService(createBackupIntent);	
	}
	
	private  void showCreateBackupDialog() {
		
		mCreateProgressDialog = new ProgressDialogFragment();
	   	// Not cancelable and determinate: the user cannot close it, onProgressUpdate moves its
	   	// bar, and dismissCreateBackupDialog closes it.
	   	mCreateProgressDialog.setCancelable(false);
	   	mCreateProgressDialog.setIsIndeterminate(false);

	   	mCreateProgressDialog.setTitle(mActivity.getString(R.string.waiting_progress));
	   	mCreateProgressDialog.setMessage(mActivity.getString(R.string.creating_backup));
	   	mCreateProgressDialog.show(mActivity.getSupportFragmentManager(), CREATE_BACKUP_TASK_DIALOG);
				
	}
	
	private void dismissCreateBackupDialog() {
		
		if (mCreateProgressDialog != null){
			mCreateProgressDialog.dismiss();
			// Clearing the reference keeps later progress updates and a second dismiss from
			// reaching a closed dialog.
			mCreateProgressDialog = null;
		}
	}
	
	private void bindCreateBackupService(){
        Intent serviceIntent = new Intent(mActivity, CreateBackupService.class);
        mActivity.bindService(serviceIntent, mCreateBackupServiceConnection, android.content.Context.BIND_AUTO_CREATE);
    }
	
	
	public void restoreBackupAsync(String backupFilePath) {
		showRestoreBackupDialog();
		final Intent restoreBackupIntent = new Intent(mActivity, RestoreBackupService.class);
		restoreBackupIntent.putExtra(RestoreBackupService.BACKUP_PATH, backupFilePath);
    	mActivity.startService(restoreBackupIntent);	
	}
	
	private void showRestoreBackupDialog() {
		
		mRestoreProgressDialog = new ProgressDialogFragment();
		mRestoreProgressDialog.setCancelable(false);	   	
	   	mRestoreProgressDialog.setIsIndeterminate(false);

	   	mRestoreProgressDialog.setTitle(mActivity.getString(R.string.waiting_progress));
	   	mRestoreProgressDialog.setMessage(mActivity.getString(R.string.restoring_backup));
	   	mRestoreProgressDialog.show(mActivity.getSupportFragmentManager(), RESTORE_BACKUP_TASK_DIALOG);
				
	}
	
	private void dismissRestoreBackupDialog() {
		
		if (mRestoreProgressDialog != null){
			mRestoreProgressDialog.dismiss();
			mRestoreProgressDialog = null;
		}
	}
	
	private void bindRestoreBackupService(){
        Intent serviceIntent = new Intent(mActivity, RestoreBackupService.class);
        mActivity.bindService(serviceIntent, mRestoreBackupServiceConnection, android.content.Context.BIND_AUTO_CREATE);
    }
	
	/**
	 * Opens the file, asks whether it is valid, and closes it before returning the answer.
	 */
	public boolean validateBackupFile (String backupFilePath){
		BackupFile backupFile = new BackupFile(backupFilePath);
		boolean valid = backupFile.isValid();
		backupFile.close();
		return valid;
	}
	
	/**
	 * Each message method shows a long Toast on the application context with a fixed string
	 * resource.
	 */
	public void showBackupCompletedMessage(){
		String message = mActivity.getString(R.string.backup_completed);
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public void showBackupCanceledMessage(){
		String message = mActivity.getString(R.string.backup_canceled);
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public void showBackupErrorMessage(){
		String message = mActivity.getString(R.string.backup_error);
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public void showInvalidBackupErrorMessage(){
		String message = mActivity.getString(R.string.invalid_backup_error);
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public void showRestoreCompletedMessage(){
		String message = mActivity.getString(R.string.restore_completed);
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}
	
	public void showRestoreErrorMessage(){
		String message = mActivity.getString(R.string.restore_error);
		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	//region JobStatusListener
	@Override
	public void onProgressUpdate(JobServiceObserver serviceObserver, int progress) {
		// Both checks run, but only one can match because the ids differ. When the matching dialog
		// is absent, the update is dropped.
		if(serviceObserver.getObserverId() == CREATE_BACKUP_OBSERVER_ID)
			if (mCreateProgressDialog != null) mCreateProgressDialog.setProgress(progress);
		
		if(serviceObserver.getObserverId() == RESTORE_BACKUP_OBSERVER_ID)
			if (mRestoreProgressDialog != null) mRestoreProgressDialog.setProgress(progress);
	}
	
	@Override
	public void onJobCanceled(JobServiceObserver serviceObserver) {
	}
	
	@Override
	public void onJobCompleted(JobServiceObserver serviceObserver, Bundle bundle) {
		
		if(serviceObserver.getObserverId() == CREATE_BACKUP_OBSERVER_ID){
			// getInt returns 0 when the bundle has no result entry.
			int result = bundle.getInt(CreateBackupService.RESULT);
			// The listener receives the result before the dialog is dismissed.
			if (mBackupListener != null) mBackupListener.onBackupCompleted(result);
			dismissCreateBackupDialog();
		}
		
		if(serviceObserver.getObserverId() == RESTORE_BACKUP_OBSERVER_ID){
			int result = bundle.getInt(RestoreBackupService.RESULT);
			if (mRestoreListener != null) mRestoreListener.onRestoreCompleted(result);
			dismissRestoreBackupDialog();
		}
		
	}
	//endregion
	
	
	
}
