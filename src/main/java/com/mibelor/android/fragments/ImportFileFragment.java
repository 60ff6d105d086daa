/*
 * Lets the user pick a recipe file on external storage and passes it to
 * ImportRecipeIntentActivity. The browse button opens DocumentChooser in the MibeLor/Export
 * folder, and onActivityResult checks the returned path with RcpFile. A valid path becomes
 * mFileToImportUri, which setFileToImport shows by file name while enabling the Open button.
 * Pressing Open sends an ACTION_VIEW intent whose data is that Uri. The Uri is kept in the saved
 * state so a selection survives recreation, and the help menu item shows a tip dialog.
 */
package com.mibelor.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.android.ImportRecipeIntentActivity;
import com.mibelor.android.R;
import com.mibelor.android.utils.RcpFile;
import com.vm.common.documentchooser.DocumentChooser;
import com.vm.common.fragments.ExtendedFragment;

import java.io.File;

public class ImportFileFragment extends ExtendedFragment {

    private TextView mPathTextView;
    private Button mOpenButton;
    private ImageButton mBrowseButton;
    /**
     * Null until a valid file is chosen; setFileToImport derives the label text and Open button
     * state from it.
     */
    private Uri mFileToImportUri;

    /**
     * Request code that ties the DocumentChooser result back to onActivityResult.
     */
    private final int REQUEST_OPEN_FILE = 3;
    private final String FILE_TO_IMPORT_URI = "backupUri";

    /**
     * Id and fragment tag given to the help TipDialog.
     */
    private static final int ID_TIP_DIALOG = 2;
    private static final String TIP_DIALOG = "tipDialogFragment";

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mFileToImportUri = (Uri) savedInstanceState.getParcelable(FILE_TO_IMPORT_URI);
        }

        View root = inflater.inflate(R.layout.file_import_layout, container, false);

        mOpenButton = (Button) root.findViewById(R.id.open_file);
        mOpenButton.setOnClickListener(this);
        // Starts disabled; the setFileToImport call below re-enables it when a Uri was restored
        // from saved state.
        mOpenButton.setEnabled(false);

        mBrowseButton = (ImageButton) root.findViewById(R.id.browse_button);
        mBrowseButton.setOnClickListener(this);

        mPathTextView = (TextView) root.findViewById(R.id.file_path);

        setFileToImport();
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.import_from_file, menu);
        MenuItem helpItem = menu.findItem(R.id.help);
        if (helpItem != null) {
            // The help item goes on the action bar only when there is room.
            helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            showImportTip();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

        savedState.putParcelable(FILE_TO_IMPORT_URI, mFileToImportUri);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if(v.getId() == R.id.browse_button) {
            chooseFileToImport();
        } else if (v.getId() == R.id.open_file) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Intent parseRecipeIntent = new Intent(activity, ImportRecipeIntentActivity.class);
                // Open is enabled only while mFileToImportUri is non-null, so the intent carries
                // the chosen file as its data.
                parseRecipeIntent.setData(mFileToImportUri);
                parseRecipeIntent.setAction(Intent.ACTION_VIEW);
                startActivity(parseRecipeIntent);
            }
        }
    }

    private void chooseFileToImport() {
        File sdCard = Environment.getExternalStorageDirectory();

        Intent openFileIntent = new Intent(getActivity(), DocumentChooser.class);
        openFileIntent.putExtra("mode", 0);
        // The chooser starts in the MibeLor/Export folder on external storage and creates the
        // folder if it is missing. A failed mkdirs is ignored and the path is still passed.
        File defaultDir = new File(sdCard.getAbsolutePath() + File.separator + "MibeLor" + File.separator + "Export");
        if (! defaultDir.exists()) {
            defaultDir.mkdirs();
        }
        openFileIntent.putExtra("startDirPath", defaultDir.getAbsolutePath());
        openFileIntent.putExtra("extraTitle", getString(R.string.choose_mibelor_file));
        startActivityForResult(openFileIntent, REQUEST_OPEN_FILE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_OPEN_FILE && resultCode == Activity.RESULT_OK) {
            // DocumentChooser returns the chosen file's absolute path under the "selectedPath"
            // extra.
            String selectedFilePath = data.getStringExtra("selectedPath");
            RcpFile rcpFile = new RcpFile(selectedFilePath);
            // An invalid file leaves any earlier selection unchanged and only shows a toast.
            if(rcpFile.isValid()) {
                mFileToImportUri = Uri.fromFile(new File(selectedFilePath));
                setFileToImport();
            } else {
                showInvalidFileMessage();
            }
        }
    }

    private void setFileToImport() {
        if (mFileToImportUri != null) {
            // Only the file name is shown, for example "dinner.rcp" from
            // /sdcard/MibeLor/Export/dinner.rcp.
            File selectedFileToImport = new File(mFileToImportUri.getPath());
            mPathTextView.setText(selectedFileToImport.getName());
            mOpenButton.setEnabled(true);
        } else {
            // With no selection, a prompt replaces the file name and Open stays disabled.
            mPathTextView.setText(getString(R.string.select_backup_file));
            mOpenButton.setEnabled(false);
        }
    }

    private void showInvalidFileMessage() {
        Activity activity = getActivity();
        if(activity != null) {
            String toastMessage = getString(R.string.invalid_file_format);
            Toast.makeText(activity.getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
        }
    }

    public void showImportTip() {
        TipDialog importTipDialog = new TipDialog();
        importTipDialog.setDialogId(ID_TIP_DIALOG);
        importTipDialog.setTip(getString(R.string.import_help));
        importTipDialog.setImageResourceId(R.drawable.import_48dp_grey600_xxxhdpi);
        importTipDialog.setTitle(getString(R.string.help));
        importTipDialog.setPositiveButtonText(getString(R.string.ok));
        // The tip dialog has a single OK button and can be dismissed by cancelling.
        importTipDialog.setShowNegativeButton(false);
        importTipDialog.setCancelable(true);
        importTipDialog.show(getFragmentManager(), TIP_DIALOG);
    }
}
