/*
 * Activity that lets the user browse the file system and return either a chosen file or the
 * current folder to the caller as an activity result. onCreate reads mode, title, button text and
 * start folder from the intent extras, lists the folder with fillDocuments and binds the list in
 * setupView. Row clicks arrive in onClick with the row index as the view tag: a folder row relists
 * and hands the new rows to the adapter after a short delay, a file row finishes with its path in
 * open-file mode, and the select button finishes with the current folder. mCurrentDirPath is the
 * navigation state and is saved across recreation.
 */
package com.vm.common.documentchooser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vm.common.R;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;
import com.vm.common.view.DividerItemDecoration;
import com.vm.common.view.ExtendedRecyclerView;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DocumentChooser extends ExtendedActivity
{
  public static final String EXTRA_MODE = "mode";
  public static final String EXTRA_TITLE = "extraTitle";
  public static final String EXTRA_BUTTON_TEXT = "extraButtonText";
  public static final String EXTRA_DIR_PATH = "startDirPath";
  public static final String SELECTED_PATH = "selectedPath";
  public static final String SELECTED_NAME = "selectedName";
  /**
   * Values for EXTRA_MODE; a missing mode extra reads as 0, which is open-file mode.
   */
  public static final int MODE_OPEN_FILE = 0;
  public static final int MODE_SELECT_FOLDER = 1;
  public static final String CURRENT_DIR_PATH = "currentDir";

  private ExtendedRecyclerView mDocumentsList;
  private DocumentsAdapter mAdapter;
  private RecyclerView.LayoutManager mLayoutManager;
  /**
   * Rows as last built by fillDocuments; onClick indexes it with the clicked row's position.
   */
  private ArrayList<DocumentItem> mFiles = new ArrayList<DocumentItem>();
  private String mCurrentDirPath;
  private CardView mSelectFolderCard;
  private TextView mSelectFolderButton;
  private String mButtonText;
  private String mTitle;
  private int mMode;

  /**
   * Set once a result is sent, so a second tap before finish completes sends no second result.
   */
  private boolean fileSelected = false;
  private boolean folderSelected = false;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.document_chooser);

    Bundle parameters = getIntent().getExtras();
    mMode = parameters.getInt(EXTRA_MODE);
    mTitle = parameters.getString(EXTRA_TITLE);
    mButtonText = parameters.getString(EXTRA_BUTTON_TEXT);
    // Without a button text extra, the select_folder string is used.
    mButtonText = mButtonText == null ? getString(R.string.select_folder) : mButtonText;

    if (savedInstanceState == null)
    {
      mCurrentDirPath = parameters.getString(EXTRA_DIR_PATH);
      // An empty or non-existent start path falls back to the device root directory; a path
      // restored after recreation is used as is.
      if (!TextUtils.isEmpty(mCurrentDirPath))
      {
        if(!new File(mCurrentDirPath).exists())
        {
          mCurrentDirPath = Environment.getRootDirectory().getAbsolutePath();
        }
      }
      else
      {
        mCurrentDirPath = Environment.getRootDirectory().getAbsolutePath();
      }
    }
    else
    {
      mCurrentDirPath = savedInstanceState.getString(CURRENT_DIR_PATH);
    }

    mTitle = TextUtils.isEmpty(mTitle) ? getString(R.string.browse_folder) : mTitle;
    setTitle(mTitle);

    // The list is filled before setupView so the adapter is created with these rows.
    fillDocuments();

    setupView();
    updateSelectButtonText();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString(CURRENT_DIR_PATH, mCurrentDirPath);
  }


  private void setupView()
  {
    mSelectFolderButton = (TextView)findViewById(R.id.select_folder);
    mSelectFolderCard = (CardView)findViewById(R.id.select_folder_card);

    mDocumentsList = (ExtendedRecyclerView) findViewById(R.id.directories_recycler_view);
    mDocumentsList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    mLayoutManager = new LinearLayoutManager(this);
    mDocumentsList.setLayoutManager(mLayoutManager);

    mAdapter = new DocumentsAdapter(mFiles, this);
    mDocumentsList.setAdapter(mAdapter);

    // Open-file mode hides the select-folder card, so its click listener is attached only in
    // folder mode.
    if (mMode == MODE_OPEN_FILE)
    {
      mSelectFolderCard.setVisibility(View.GONE);
    }
    else
    {
      mSelectFolderCard.setVisibility(View.VISIBLE);
      mSelectFolderButton.setOnClickListener(this);
    }
  }

  private void updateSelectButtonText()
  {
    if (mMode == MODE_SELECT_FOLDER)
    {
      File dir = new File(mCurrentDirPath);
      // The root directory has an empty name, so "/" is shown instead; in /sdcard/Music with
      // button text Choose the button reads Choose "Music".
      String dirName = TextUtils.isEmpty(dir.getName()) ? "/" : dir.getName();
      mSelectFolderButton.setText(mButtonText + " " + "\"" + dirName + "\"");
    }
  }

  private void fillDocuments()
  {
    File f = new File(mCurrentDirPath);
    File[] files = null;
    // A path that is not a directory leaves mFiles as it was, so the previous rows stay.
    if (f.isDirectory())
    {
      files = f.listFiles();

      ArrayList<DocumentItem> directories = new ArrayList<DocumentItem>();
      ArrayList<DocumentItem> dirFiles = new ArrayList<DocumentItem>();

      try
      {
        // Any exception in this loop, including a null listing of an unreadable folder, ends it;
        // the rows gathered so far are still sorted and shown.
        for (File file : files)
        {
          Date lastModDate = new Date(file.lastModified());
          DateFormat formater = DateFormat.getDateInstance();
          String dateFindLastModified = formater.format(lastModDate);

          String title = "", sizeTime = dateFindLastModified, path;
          Boolean isDir = false;

          if (file.isDirectory())
          {
            // Folder rows show a child count instead of a size: 1 child gives "1 item", 3 give "3
            // items", and an unreadable folder counts as 0.
            title = file.getName() + "";
            File[] fbuf = file.listFiles();
            int buf = 0;
            if (fbuf != null)
            {
              buf = fbuf.length;
            }
            else
            {
              buf = 0;
            }
            String num_item = String.valueOf(buf);

            if (buf == 1)
            {
              num_item = num_item + " item";
            }
            else
            {
              num_item = num_item + " items";
            }

            sizeTime = num_item + "";
            path = file.getAbsolutePath();
            isDir = true;

            directories.add(new DocumentItem(title, sizeTime, dateFindLastModified, path, isDir,
                                             R.drawable.ic_folder_grey600_24dp));

          }
          else
          {
            // isDir is still false here, so file rows never open as folders.
            dirFiles.add(new DocumentItem(file.getName(), file.length() + " Byte", dateFindLastModified,
                                          file.getAbsolutePath(), isDir,
                                          R.drawable.file_grey600_24dp));
          }

        }
      }
      catch (Exception e)
      {

      }

      // Folders and files are sorted apart by name and files are appended after, so all folders
      // come first.
      Collections.sort(directories);
      Collections.sort(dirFiles);
      directories.addAll(dirFiles);
      if (f.getParent() != null)
      {
        // The back row is titled with the current folder's full path and leads to its parent; its
        // empty date and size hide its second line. In /system/app it reads /system/app and opens
        // /system; the root has no parent and gets no back row.
        DocumentItem backDirectoryItem = new DocumentItem(f.getAbsolutePath(), "", "",
                                                          f.getParent(), true, R.drawable.back_folder);
        directories.add(0, backDirectoryItem);
      }

      mFiles = directories;
    }
  }

  @Override
  public void onClick(View v)
  {
    super.onClick(v);
    if (v.getId() == R.id.item_layout)
    {
      try
      {
        // The tag is the adapter position set when the row was bound.
        int selectedIndex = (int) v.getTag();
        DocumentItem documentItem = mFiles.get(selectedIndex);
        boolean isDirectory = documentItem.isDirectory();
        if (isDirectory)
        {
          mCurrentDirPath = documentItem.getPath();
          fillDocuments();
          // The adapter takes the new rows only after its delay, while mFiles refers to them at
          // once.
          mAdapter.setDataSetDelayed(mFiles);
          updateSelectButtonText();
        }
        else
        {
          onFileClick(documentItem);
        }
      }
      catch (Exception e)
      {
        // Exceptions from a row click are logged and the chooser stays open.
        LogHelper.exceptionCrashlyticsLog(e);
      }
    }
    else if (v.getId() == R.id.select_folder)
    {
      onSelectFolderClick();
    }
  }

  private void onFileClick(DocumentItem documentItem)
  {
    // In folder mode a file tap does nothing.
    if (this.mMode == MODE_OPEN_FILE && !fileSelected)
    {
      Intent result = new Intent();
      result.putExtra(SELECTED_PATH, documentItem.getPath());
      result.putExtra(SELECTED_NAME, documentItem.getName());
      setResult(Activity.RESULT_OK, result);
      fileSelected = true;
      finish();
    }
  }

  private void onSelectFolderClick()
  {
    if (!folderSelected)
    {
      // The current folder is returned by absolute path and name; at the root the name is empty.
      File selectedFolder = new File(mCurrentDirPath);
      Intent result = new Intent();
      result.putExtra(SELECTED_PATH, CommonUtils.isNull(selectedFolder.getAbsolutePath(), ""));
      result.putExtra(SELECTED_NAME, CommonUtils.isNull(selectedFolder.getName(), ""));
      setResult(Activity.RESULT_OK, result);
      folderSelected = true;
      finish();
    }
  }
}
