/*
 * Lets the user pick a backup file, check it and, after a yes/no confirmation, restore it through
 * BackupManager. The path starts in chooseBackupFile, which opens a document chooser activity.
 * onActivityResult validates the returned path and stores it as mBackupFileUri, and setBackupFile
 * then updates the label and the restore button. The confirmation dialog calls back into
 * onDialogResult, which starts an asynchronous restore, and the outcome arrives in
 * onRestoreCompleted. The selected Uri and the manager's state survive recreation through the
 * saved-state bundle, and the manager is told about resume and pause.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibelor.android.R;
import com.mibelor.android.manager.BackupManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.documentchooser.DocumentChooser;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.fragments.ExtendedFragment;

import java.io.File;

public class RestoreBackupFragment extends ExtendedFragment implements ExtendedDialogFragment.OnDialogResultListener, BackupManager.RestoreListener {

    /**
     * Request code that onActivityResult matches to recognise the chooser's answer.
     */
    private final int REQUEST_OPEN_FILE = 3;

    /**
     * Id checked in onDialogResult so only this confirmation can trigger a restore.
     */
    private final int RESTORE_CONFIRM_DIALOG_ID = 4;
    /**
     * Fragment tag used both to show the dialog and to find it again after the fragment is
     * recreated.
     */
    private final String RESTORE_CONFIRM_DIALOG = "restoreConfirmDialog";
    private final String BACKUP_URI = "backupUri";

    private TextView mPathTextView;
    private ImageButton mBrowseButton;
    private Button mRestoreButton;
    private Uri mBackupFileUri;
    private AnalyticsHelper mAnalyticsHelper;

    private BackupManager mBackupManager;
    private ExtendedDialogFragment mRestoreBackupConfirmMessageBox;
    
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Uri is read before setBackupFile runs at the end, so after recreation the file name
        // is shown again and the button is re-enabled.
        if (savedInstanceState != null) {
            mBackupFileUri = savedInstanceState.getParcelable(BACKUP_URI);
        }

        View v = inflater.inflate(R.layout.restore_backup_layout, container, false);
        
        mRestoreButton = (Button) v.findViewById(R.id.restore_backup);
        mRestoreButton.setOnClickListener(this);
        // Disabled by default; setBackupFile enables it only once a file Uri exists.
        mRestoreButton.setEnabled(false);

        mBrowseButton = (ImageButton) v.findViewById(R.id.browse_button);
        mBrowseButton.setOnClickListener(this);

        mPathTextView = (TextView) v.findViewById(R.id.file_path);

        // If a confirmation dialog is still showing from before recreation, this instance is
        // attached as its listener so a "yes" still reaches onDialogResult.
        mRestoreBackupConfirmMessageBox = (ExtendedDialogFragment) getFragmentManager().findFragmentByTag(RESTORE_CONFIRM_DIALOG);
        if(mRestoreBackupConfirmMessageBox != null){
            mRestoreBackupConfirmMessageBox.setOnDialogResultListener(this);
        }

        // A new manager is made for each view creation, and its state is restored from the same
        // bundle that saveState writes in onSaveInstanceState.
        mBackupManager = new BackupManager(getExtendedActivity());
        mBackupManager.setRestoreListener(this);
        mBackupManager.restoreState(savedInstanceState);

        mAnalyticsHelper = new AnalyticsHelper(getActivity());
        setBackupFile();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mBackupManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBackupManager.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BACKUP_URI, mBackupFileUri);
        mBackupManager.saveState(outState);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        if (v.getId() == R.id.browse_button) {
            chooseBackupFile();
        } else if (v.getId() == R.id.restore_backup) {
            askRestoreBackupConfirm();
        }
    }

    private void askRestoreBackupConfirm() {
        // A fresh dialog is built on every click, and it is not cancelable, so only the yes or no
        // button closes it.
        mRestoreBackupConfirmMessageBox = new ExtendedDialogFragment(RESTORE_CONFIRM_DIALOG_ID);
        mRestoreBackupConfirmMessageBox.setMessageText(getString(R.string.confirm_restore_backup_msg));
        mRestoreBackupConfirmMessageBox.setTitle(getString(R.string.alert));
        mRestoreBackupConfirmMessageBox.setPositiveButtonText(getString(R.string.yes));
        mRestoreBackupConfirmMessageBox.setNegativeButtonText(getString(R.string.no));
        mRestoreBackupConfirmMessageBox.setOnDialogResultListener(this);
        mRestoreBackupConfirmMessageBox.setCancelable(false);
        mRestoreBackupConfirmMessageBox.show(getFragmentManager(), RESTORE_CONFIRM_DIALOG);
    }

    @Override
    public void onDialogResult(ExtendedDialogFragment dialog, Integer which, Object data) {
        if (dialog.getDialogId() == RESTORE_CONFIRM_DIALOG_ID) {
            // which may be null, so it is checked first; only the positive button starts a
            // restore, and "no" does nothing.
            if (which != null && which == DialogInterface.BUTTON_POSITIVE) {
                restoreBackup();
            }
        }
    }

    private void restoreBackup() {
        mAnalyticsHelper.logRestoreBackup();
        // The Uri was built from a plain file, so getPath gives back the absolute path the chooser
        // returned.
        mBackupManager.restoreBackupAsync(mBackupFileUri.getPath());
    }

    private void chooseBackupFile() {
        File sdcard = Environment.getExternalStorageDirectory();
        Intent i = new Intent(getActivity(), DocumentChooser.class);
        i.putExtra("mode", 0);
        // The chooser starts in a MibeLor/Backup folder on external storage, which is created
        // first if it does not exist.
        File path = new File (sdcard.getAbsolutePath() + File.separator + "MibeLor" + File.separator + "Backup");
        if (!path.exists()){
            path.mkdirs();
        }
        i.putExtra("startDirPath", path.getAbsolutePath());
        i.putExtra("extraTitle", getString(R.string.choose_backup_file));
        startActivityForResult(i, REQUEST_OPEN_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPEN_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // If a file fails validation, the previous selection is kept and only an error
                // message is shown.
                String backupFilePath = data.getStringExtra("selectedPath");
                if(mBackupManager.validateBackupFile(backupFilePath)){
                    mBackupFileUri = Uri.fromFile(new File(backupFilePath));
                    setBackupFile();
                }else{
                    mBackupManager.showInvalidBackupErrorMessage();
                }
            }
        }
    }

    /**
     * Keeps the label and button in step with mBackupFileUri; for example, a Uri for
     * .../Backup/a.bak shows "a.bak" and enables restore, while a null Uri shows the prompt text
     * and disables it.
     */
    private void setBackupFile(){
        if(mBackupFileUri!=null){
            File file = new File(mBackupFileUri.getPath());
            mPathTextView.setText(file.getName());
            mRestoreButton.setEnabled(true);
        }else{
            mPathTextView.setText(getString(R.string.select_backup_file));
            mRestoreButton.setEnabled(false);
        }
    }

    @Override
    public void onRestoreCompleted(int result) {
        // 0 means the restore succeeded
        if(result == 0){
            mBackupManager.showRestoreCompletedMessage();
        }else{
            mBackupManager.showRestoreErrorMessage();
        }
    }
}
