/*
 * Lets the user pick a writable folder and start a backup into it after a yes/no confirmation.
 * onCreateFragmentView decides the starting folder (default or restored), re-attaches a
 * confirmation dialog that survived recreation, and builds a BackupManager that then receives this
 * fragment's resume, pause and save-state calls. The browse button opens DocumentChooser, and
 * onActivityResult accepts only folders it can write to. The create button opens the confirmation
 * dialog; a Yes reaches onDialogResult, which passes the folder path to
 * BackupManager.createBackupAsync, and the manager reports back through onBackupCompleted or
 * onBackupCanceled.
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
import android.widget.Toast;

import com.mibelor.android.R;
import com.mibelor.android.manager.BackupManager;
import com.mibelor.android.utils.AnalyticsHelper;
import com.vm.common.documentchooser.DocumentChooser;
import com.vm.common.fragments.ExtendedDialogFragment;
import com.vm.common.fragments.ExtendedFragment;

import java.io.File;

public class CreateBackupFragment extends ExtendedFragment implements ExtendedDialogFragment.OnDialogResultListener, BackupManager.BackupListener {
   /**
    * Bundle keys written in onSaveInstanceState and read back in the restore branch of
    * onCreateFragmentView.
    */
   private final String BACKUP_FOLDER_URI = "backupFolderUri";
   private final String BACKUP_PATH = "backupPath";

   /**
    * Fragment manager tag for the confirmation dialog, so a recreated fragment can look the dialog
    * up again.
    */
   private final String BACKUP_CONFIRM_DIALOG = "backupConfirmDialog";

   /**
    * The request code is matched in onActivityResult, and the dialog id is checked in
    * onDialogResult so results from other dialogs are ignored.
    */
   private final int REQUEST_OPEN_DIRECTORY = 0;
   private final int BACKUP_CONFIRM_DIALOG_ID = 1;

   private Button mCreateBackupButton;
   private ImageButton mBrowseButton;
   private TextView mPathTextView;
   private String mBackupFilePath = null;
   /**
    * Null means no usable folder, in which case the path view shows a prompt and the create button
    * is disabled.
    */
   private Uri mBackupFolderUri;
   private ExtendedDialogFragment mCreateBackupConfirmMessageBox;
   private TextView mInstructionTextView;

   private BackupManager mBackupManager;
   private AnalyticsHelper mAnalyticsHelper;

   @Override
   public View onCreateFragmentView(LayoutInflater inflater, ViewGroup containerGroup, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.create_backup_layout, containerGroup, false);

      mCreateBackupButton = (Button) view.findViewById(R.id.create_backup);
      mCreateBackupButton.setOnClickListener(this);

      mBrowseButton = (ImageButton) view.findViewById(R.id.browse_button);
      mBrowseButton.setOnClickListener(this);

      mPathTextView = (TextView) view.findViewById(R.id.path);
      mInstructionTextView = (TextView) view.findViewById(R.id.backup_instructions);

      // On first creation the default folder is MibeLor/Backup under external storage, created
      // if absent; it is used only if it then exists and is writable, otherwise the folder stays
      // null and the user must browse.
      if (savedInstanceState == null) {
         File externalDirectory = Environment.getExternalStorageDirectory();
         if (externalDirectory != null) {
            File directoryDropbox = new File(externalDirectory.getAbsoluteFile() + File.separator + "MibeLor" + File.separator + "Backup");
            if (!directoryDropbox.exists())
               directoryDropbox.mkdirs();

            if (directoryDropbox.exists() && directoryDropbox.canWrite())
               mBackupFolderUri = Uri.fromFile(directoryDropbox);
         }
      } else {
         mBackupFolderUri = savedInstanceState.getParcelable(BACKUP_FOLDER_URI);
         mBackupFilePath = savedInstanceState.getString(BACKUP_PATH);
      }

      // A confirmation dialog shown before recreation is restored by the fragment manager under
      // its tag, and registering this new instance as its listener lets its answer still reach
      // onDialogResult.
      mCreateBackupConfirmMessageBox = (ExtendedDialogFragment) getFragmentManager().findFragmentByTag(BACKUP_CONFIRM_DIALOG);
      if (mCreateBackupConfirmMessageBox != null)
         mCreateBackupConfirmMessageBox.setOnDialogResultListener(this);

      mBackupManager = new BackupManager(getExtendedActivity());
      mBackupManager.setBackupListener(this);
      // The manager reads its own state from the same bundle that it writes in saveState, and on
      // first creation that bundle is null.
      mBackupManager.restoreState(savedInstanceState);

      mAnalyticsHelper = new AnalyticsHelper(getActivity());

      setupView(view);

      return view;
   }

   @Override
   public void onResume() {
      super.onResume();

      // BackupManager gets resume and pause in step with the fragment, each after the superclass
      // call.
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

      outState.putParcelable(BACKUP_FOLDER_URI, mBackupFolderUri);
      outState.putString(BACKUP_PATH, mBackupFilePath);

      mBackupManager.saveState(outState);
   }

   private void chooseFolder() {
      Intent intent = new Intent(getActivity(), DocumentChooser.class);
      // mode 1: directory selection
      intent.putExtra("mode", 1);
      // With no folder chosen yet, the chooser gets an empty start path.
      String startPath = (mBackupFolderUri == null ? "" : mBackupFolderUri.getPath());
      intent.putExtra("startDirPath", startPath);
      intent.putExtra("extraTitle", getString(R.string.choose_folder));
      startActivityForResult(intent, REQUEST_OPEN_DIRECTORY);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // A cancelled pick or any other request code leaves the current folder unchanged.
      if (requestCode == REQUEST_OPEN_DIRECTORY && resultCode == Activity.RESULT_OK) {
         String selectedPath = data.getStringExtra("selectedPath");

         File newFolder = new File(selectedPath);
         // A folder that cannot be written is rejected with a toast and the previous folder stays,
         // so picking a read-only folder keeps the earlier path shown.
         if (newFolder.canWrite()) {
            mBackupFolderUri = Uri.fromFile(newFolder);
            setBackupFolder();
         } else
            showCannotWriteFolderMessage();
      }
   }

   private void setupView(View view) {
      mInstructionTextView.setText(getString(R.string.backup_instruction_browse));
      setBackupFolder();
   }

   /**
    * Keeps the path label and the create button in line with mBackupFolderUri, and runs after the
    * initial folder is decided and after each accepted pick.
    */
   private void setBackupFolder() {
      if (mBackupFolderUri != null) {
         mPathTextView.setText(mBackupFolderUri.getPath());
         mCreateBackupButton.setEnabled(true);
      } else {
         mPathTextView.setText(getString(R.string.select_backup_folder));
         mCreateBackupButton.setEnabled(false);
      }
   }

   @Override
   public void onClick(View view) {
      super.onClick(view);

      // The fragment is the click listener for both buttons, so the view id selects the action.
      if ((view.getId() == R.id.browse_button)) {
         chooseFolder();
      } else if (view.getId() == R.id.create_backup) {
         askCreateBackupConfirm();
      }
   }

   private void askCreateBackupConfirm() {
      // A new dialog is built on each click and shown under the same tag, and the field now refers
      // to it.
      mCreateBackupConfirmMessageBox = new ExtendedDialogFragment(BACKUP_CONFIRM_DIALOG_ID);
      mCreateBackupConfirmMessageBox.setMessageText(getString(R.string.confirm_create_backup_msg));
      mCreateBackupConfirmMessageBox.setTitle(getString(R.string.alert));
      mCreateBackupConfirmMessageBox.setPositiveButtonText(getString(R.string.yes));
      mCreateBackupConfirmMessageBox.setNegativeButtonText(getString(R.string.no));
      mCreateBackupConfirmMessageBox.setOnDialogResultListener(this);
      mCreateBackupConfirmMessageBox.setCancelable(false);
      mCreateBackupConfirmMessageBox.show(getFragmentManager(), BACKUP_CONFIRM_DIALOG);
   }

   /**
    * ExtendedDialogFragment.OnDialogResultListener
    */
   @Override
   public void onDialogResult(ExtendedDialogFragment extendedDialogFragment, Integer dialogResult, Object value) {
      // dialogResult is a boxed Integer that may be null, hence the null check before comparing
      // it; No or any other result does nothing.
      if (extendedDialogFragment.getDialogId() == BACKUP_CONFIRM_DIALOG_ID && dialogResult != null && dialogResult == DialogInterface.BUTTON_POSITIVE)
         createBackup();
   }

   private void createBackup() {
      mAnalyticsHelper.logCreateBackup();
      // Only runs after a positive confirmation, and the create button is enabled only while
      // mBackupFolderUri is non-null; the work runs asynchronously and its outcome arrives in
      // onBackupCompleted or onBackupCanceled.
      mBackupManager.createBackupAsync(mBackupFolderUri.getPath());
   }

   @Override
   public void onBackupCompleted(int error) {
      // Only 0 counts as success, and any other code shows the error message.
      if (error != 0) {
         mBackupManager.showBackupErrorMessage();
      } else {
         mBackupManager.showBackupCompletedMessage();
      }
   }

   @Override
   public void onBackupCanceled() {
      mBackupManager.showBackupCanceledMessage();
   }

   public void showCannotWriteFolderMessage() {
      // The toast's context comes from the activity, so nothing is shown when the fragment has
      // none.
      if (getActivity() != null)
         Toast.makeText(getActivity().getApplicationContext(), getString(R.string.cannot_write_folder), Toast.LENGTH_LONG).show();
   }

}
