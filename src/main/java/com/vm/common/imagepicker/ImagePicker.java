/*
 * Lets the user get a JPEG by camera capture, gallery pick or an in-app web image search, sends
 * that image through a cropper, and gives the cropped file's path to a listener. pickImage fixes
 * the output path in the app's cache directory and shows a three-item dialog. onClick starts the
 * matching external activity. The host activity must forward its onActivityResult calls here, so
 * that each request code moves on to the crop step and then to onImagePicked. Paths, flags and
 * output settings live in fields that saveInstanceState and restoreInstanceState carry across
 * activity recreation.
 */
package com.vm.common.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.vm.common.R;
import com.vm.common.utils.CommonUtils;
import com.vm.common.utils.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImagePicker implements DialogInterface.OnClickListener, PreferenceManager.OnActivityResultListener {

	/**
	 * Receives the absolute path of the cropped JPEG, only after the crop request returns
	 * RESULT_OK.
	 */
	public interface OnImagePickedListener {
		
		void onImagePicked(String imagePath);
	}

	/**
	 * Bundle keys for saveInstanceState and restoreInstanceState; they share the host's Bundle, so
	 * a host key with the same name would overwrite one of them.
	 */
	final static String PHOTO_FILE = "photoFile";
	final static String OUT_WIDTH = "width";
	final static String OUT_HEIGHT = "height";
	final static String OUT_QUALITY = "quality";
	
	final static String CAMERA_FILE = "cameraFile";
	
	final static String SEARCHED_IMAGE_PATH = "searchedImagePath";

	final static String DELETE_IMAGE_TO_CROP = "deleteImageToCrop";
	final static String IMAGE_TO_CROP_PATH = "imageToCropPath";
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on these four
	 * values to choose the next step.
	 */
	final static int SEARCH_ON_WEB = 4;
	final static int REQUEST_TAKE_PHOTO = 1;
	final static int SELECT_FILE = 2;
	final static int CROP_IMAGE = 3;
	
	final static String IS_TMP_DIR_EXTERNAL = "tmpDirExternal";
	
	private Activity mActivity;
	/**
	 * Cache directory chosen by pickImage; it is not written to the Bundle, only the paths built
	 * from it are.
	 */
	private File mTmpDir;
	/**
	 * Destination of the cropped image; both croppers write here and onResultCropImage reports
	 * this path.
	 */
	private String mPickedImagePath;
	private String mSearchedImagePath;
	private String mImageToCropPath;
	/**
	 * File created before the camera intent is sent; the camera app fills it through a content
	 * URI.
	 */
	private File mCameraFile;	
	private OnImagePickedListener mPickedImageListener;
	
	/**
	 * Stay 0 unless setOutputImageSize is called; both croppers use them as the aspect ratio and
	 * the output size.
	 */
	private int mOutputWidth = 0, mOutputHeight = 0;
	private int mOutputQuality = 100;
	/**
	 * Set by getTmpDir; startCropper skips the system cropper when this is false.
	 */
	private boolean mIsTmpDirExternal = true;
	/**
	 * Set by startCropper; when true, onActivityResult deletes mImageToCropPath when the crop
	 * request returns, whatever its result code.
	 */
	private boolean mDeleteImageToCrop = false;


	public ImagePicker(Activity activity, OnImagePickedListener pickedImageListener) {

		mActivity = activity;
		mPickedImageListener = pickedImageListener;
	}

	/**
	 * imageFN is a base name without extension, e.g. "recipe" gives <cacheDir>/recipe.jpg as the
	 * crop output path.
	 */
	public void pickImage(String imageFN) {
		
		mTmpDir = getTmpDir();

		mPickedImagePath = mTmpDir.getAbsolutePath() + File.separator + imageFN + ".jpg";

		// The choices' order is the index onClick receives: camera, library, web search.
		String[] choices = {mActivity.getString(R.string.take_picture), mActivity.getString(R.string.select_from_library), mActivity.getString(R.string.search_on_the_web)};

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(mActivity.getString(R.string.choose_image));

		// Passing this as the listener sends each item tap to onClick with the item's index.
		builder.setAdapter(adapter, this);

		builder.setCancelable(true); //allows to dismiss dialog with back button press
		AlertDialog dlg = builder.create();
		dlg.setCanceledOnTouchOutside(true);

		dlg.show();
	}

	public void setOutputImageSize(int width, int height) {

		mOutputWidth = width;
		mOutputHeight = height;
	}

	/**
	 * Only CropperActivity receives the quality; the system crop intent is not given it.
	 */
	public void setOutputQuality(int quality) {
		
		mOutputQuality = quality;
	}
	
	/**
	 * The flow spans other activities, so the host calls this from its own onSaveInstanceState;
	 * mCameraFile is stored as a Serializable File.
	 */
	public void saveInstanceState(Bundle outState) {
		
		outState.putInt(OUT_WIDTH, mOutputWidth);
		outState.putInt(OUT_HEIGHT, mOutputHeight);
		outState.putString(PHOTO_FILE, mPickedImagePath);
		outState.putSerializable(CAMERA_FILE, mCameraFile);
		outState.putInt(OUT_QUALITY, mOutputQuality);
		
		outState.putString(SEARCHED_IMAGE_PATH,  mSearchedImagePath);
		outState.putString(IMAGE_TO_CROP_PATH,  mImageToCropPath);
		outState.putBoolean(DELETE_IMAGE_TO_CROP, mDeleteImageToCrop);
		
		outState.putBoolean(IS_TMP_DIR_EXTERNAL, mIsTmpDirExternal);
	}

	/**
	 * A null bundle leaves every field unchanged; absent keys read back as 0, null or false.
	 */
	public void restoreInstanceState(Bundle savedInstanceState) {
		
		if (savedInstanceState != null) {
			mOutputWidth = savedInstanceState.getInt(OUT_WIDTH);
			mOutputHeight = savedInstanceState.getInt(OUT_HEIGHT);
			mPickedImagePath = savedInstanceState.getString(PHOTO_FILE);
			mCameraFile = (File)savedInstanceState.getSerializable(CAMERA_FILE);
			mOutputQuality = savedInstanceState.getInt(OUT_QUALITY);
			
			mSearchedImagePath = savedInstanceState.getString(SEARCHED_IMAGE_PATH);
			mImageToCropPath = savedInstanceState.getString(IMAGE_TO_CROP_PATH);
			mDeleteImageToCrop = savedInstanceState.getBoolean(DELETE_IMAGE_TO_CROP);		
			
			mIsTmpDirExternal = savedInstanceState.getBoolean(IS_TMP_DIR_EXTERNAL);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == 0) {
			dispatchTakePictureIntent();
		}
		else if (which == 1) {
			dispatchSelectPictureIntent();
		}
		else if (which == 2) {
			dispatchSearchPictureIntent();
		}
	}

	/**
	 * Creates the file in mTmpDir, which pickImage must have set, and makes it readable and
	 * writable by all users so another app can fill it; if the file already exists,
	 * createNewFile's false result is ignored and the existing file is returned.
	 */
	private File createCacheImageFile(String imageFileName) throws IOException {
		
		/* Create the ImageFile  */
		File image = new File(mTmpDir, imageFileName); 
				
		image.createNewFile();
		image.setWritable(true, false);
        image.setReadable(true, false);

		return image;
	}

	/**
	 * As a side effect, records the choice in mIsTmpDirExternal for startCropper.
	 */
	private File getTmpDir() {
		
		if (CommonUtils.isExternalStorageWritable()) {
			
			mIsTmpDirExternal = true;
			
			return mActivity.getApplicationContext().getExternalCacheDir();
		}
		else {
			mIsTmpDirExternal = false;
			
			return mActivity.getApplicationContext().getCacheDir();
		}
	}
	
	/**
	 * Does nothing if no camera activity resolves; if file creation throws, mCameraFile keeps its
	 * earlier value, and the intent is sent only when that value is non-null.
	 */
	private void dispatchTakePictureIntent() {

		Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(mActivity.getPackageManager()) != null) {
			// Create the File where the photo should go
			try {
				mCameraFile = createCacheImageFile("TMP_ACTION_IMAGE_CAPTURE_FILE" + ".jpg");

			} catch (IOException ex) {
				// Error occurred while creating the File
				ex.printStackTrace();
			}
			// Continue only if a camera file is available
			if (mCameraFile != null) {
                // The camera app gets a content URI from the FileProvider under this authority,
                // not a raw file path.
                Uri photoURI = FileProvider.getUriForFile(mActivity,
                        "com.mibelor.android.filecacheprovider", mCameraFile);

				takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoURI);


                mActivity.startActivityForResult(Intent.createChooser(takePictureIntent, mActivity.getString(R.string.complete_action_using)), REQUEST_TAKE_PHOTO);
			}
		}
	}
	
	private void dispatchSelectPictureIntent() {
		
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, mActivity.getString(R.string.complete_action_using)), SELECT_FILE);
	}

	/**
	 * ImageSearchActivity downloads the chosen image to this fixed cache path, and
	 * onResultSearchImage later crops from it.
	 */
	private void dispatchSearchPictureIntent() {

		Intent searchIntent = new Intent(mActivity, ImageSearchActivity.class);

		//image file path from the temporary dir
		mSearchedImagePath = mTmpDir.getAbsolutePath() + File.separator + "tmp_searched_recipe_image.jpg";

		searchIntent.putExtra(ImageSearchActivity.TMP_IMAGE_PATH, mSearchedImagePath);

		mActivity.startActivityForResult(searchIntent, SEARCH_ON_WEB);

	}
	
	/**
	 * The camera already wrote to mCameraFile, so data is unused; true marks the capture for
	 * deletion after cropping.
	 */
	private void onResultTakePicture(int requestCode, int resultCode, Intent data) {

		startCropper(mCameraFile.getAbsolutePath(), null, mPickedImagePath, true);
	}

	/**
	 * Passes both the looked-up file path and the content URI, since the system cropper can use
	 * either but CropperActivity needs the path; a failed lookup gives "", and an exception while
	 * starting the crop shows a toast and is logged.
	 */
	private void onResultSelectFile(int requestCode, int resultCode, Intent data) {
		
		String path = getRealPathFromURI(mActivity, data.getData());

		try {
			startCropper(path, data.getData(), mPickedImagePath, false);
		}
		catch(Exception ex) {

			showInvalidImageMessage();

			LogHelper.exceptionCrashlyticsLog(ex);
		}
	}

	public void showInvalidImageMessage() {

		String message = mActivity.getString(R.string.cannot_open_file);

		Toast.makeText(mActivity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * The downloaded search image is temporary, so it is flagged for deletion after cropping.
	 */
	private void onResultSearchImage(int requestCode, int resultCode, Intent data) {

		startCropper(mSearchedImagePath, null, mPickedImagePath, true);
	}

	private void onResultCropImage(int requestCode, int resultCode, Intent data) {
		
		mPickedImageListener.onImagePicked(mPickedImagePath);
	}

	/**
	 * Stores the input path and deletion flag first, because onActivityResult reads them when the
	 * crop activity returns. The system cropper is used only when a CROP handler resolves and the
	 * cache is external; it accepts a path or a URI, while CropperActivity needs a non-empty path.
	 * Example: a gallery image whose path lookup gave "" still crops through the system cropper
	 * using its URI, but gets the invalid-image toast on the fallback.
	 */
	private void startCropper(String imagePath, Uri fileUri, String outputPath, boolean deleteImageToCrop) {

		mImageToCropPath = imagePath;
		mDeleteImageToCrop = deleteImageToCrop;

		Intent cropperOptionsIntent = new Intent("com.android.camera.action.CROP");
		cropperOptionsIntent.setType("image/*");

		List<ResolveInfo> list =  mActivity.getPackageManager().queryIntentActivities(cropperOptionsIntent, 0);

		if (list == null || list.size() == 0 || !mIsTmpDirExternal) {

			if(TextUtils.isEmpty(imagePath)) {

				showInvalidImageMessage();
			}
			else {
				startCropperActivity(imagePath, outputPath, deleteImageToCrop);
			}
		}
		else {

			if(TextUtils.isEmpty(imagePath) && fileUri == null) {

				showInvalidImageMessage();
			}
			else {
				startNativeCropper(imagePath, fileUri, outputPath, deleteImageToCrop);
			}
		}
	}
	
	/**
	 * Uses the given URI, or a FileProvider URI for imagePath, as input, and a FileProvider URI
	 * for outputPath as output. With return-data false and EXTRA_OUTPUT set, the result is read
	 * from outputPath and not from the returned Intent.
	 */
	private void startNativeCropper(String imagePath, Uri fileUri, String outputPath, boolean deleteInputImage) {
		
		Uri cameraPictureUri;
        Uri outputUri;

		if(fileUri == null) {
			cameraPictureUri = FileProvider.getUriForFile(mActivity,
					"com.mibelor.android.filecacheprovider", new File(imagePath));
		}
		else {
			cameraPictureUri = fileUri;
		}

        outputUri = FileProvider.getUriForFile(mActivity,
                "com.mibelor.android.filecacheprovider", new File(outputPath));

		Intent cropperIntent = new Intent("com.android.camera.action.CROP");
		
		cropperIntent.setDataAndType(cameraPictureUri, "image/*");
		cropperIntent.putExtra("crop", "true");
		cropperIntent.putExtra("aspectX", mOutputWidth);
		cropperIntent.putExtra("aspectY", mOutputHeight);
		cropperIntent.putExtra("scale", true);
		cropperIntent.putExtra("outputX", mOutputWidth);
		cropperIntent.putExtra("outputY", mOutputHeight);
		cropperIntent.putExtra("return-data", false);
		cropperIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        List<ResolveInfo> resInfoList =
                mActivity.getPackageManager().queryIntentActivities(cropperIntent, 0);
        // Every activity that can handle the crop intent gets read access to the input and
        // read/write access to the output, since the user may pick any of them in the chooser.
        for(ResolveInfo resolveInfo : resInfoList) {
            mActivity.getApplicationContext().grantUriPermission(resolveInfo.activityInfo.packageName, cameraPictureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mActivity.getApplicationContext().grantUriPermission(resolveInfo.activityInfo.packageName, outputUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        mActivity.startActivityForResult(Intent.createChooser(cropperIntent, mActivity.getString(R.string.crop_image_using)), CROP_IMAGE);
	}

	/**
	 * Hands CropperActivity plain paths plus the size and quality settings; it receives the
	 * deletion flag as well.
	 */
	private void startCropperActivity(String imagePath, String outputPath, boolean deleteInputImage) {
		Intent cropperIntent = new Intent(mActivity, CropperActivity.class);
		cropperIntent.putExtra(CropperActivity.IMAGE_PATH, imagePath);
		cropperIntent.putExtra(CropperActivity.DELETE_INPUT_IMAGE, deleteInputImage);
		cropperIntent.putExtra(CropperActivity.OUT_WIDTH, mOutputWidth);
		cropperIntent.putExtra(CropperActivity.OUT_HEIGHT, mOutputHeight);
		cropperIntent.putExtra(CropperActivity.CROPPED_IMAGE_PATH, outputPath);
		cropperIntent.putExtra(CropperActivity.OUTPUT_QUALITY, mOutputQuality);
		mActivity.startActivityForResult(cropperIntent, CROP_IMAGE);

	}

	/**
	 * Cleanup runs before dispatch: a capture that did not return RESULT_OK deletes its empty
	 * camera file, and a returning crop request deletes the temporary input when flagged. Only
	 * RESULT_OK moves the flow forward. Returns true for every request code, including codes this
	 * class did not start.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode == REQUEST_TAKE_PHOTO && resultCode != Activity.RESULT_OK) {
			CommonUtils.deleteFile(mCameraFile.getAbsolutePath());
		}
		else if(requestCode == CROP_IMAGE && mDeleteImageToCrop) {
			CommonUtils.deleteFile(mImageToCropPath);
		}

		if(resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				case REQUEST_TAKE_PHOTO:
					onResultTakePicture(requestCode, resultCode, data);
					break;
				case SELECT_FILE:
					onResultSelectFile(requestCode, resultCode, data);
					break;
				case CROP_IMAGE:
					onResultCropImage(requestCode, resultCode, data);
					break;
				case SEARCH_ON_WEB:
					onResultSearchImage(requestCode, resultCode, data);
					break;
				default:
					break;
			}
		}
		
		return true;
	}
	
	/**
	 * Reads the DATA column of the first row; any exception, such as a null cursor or an empty
	 * result, yields "", and the cursor is closed in finally either way.
	 */
	private String getRealPathFromURI(Context ctx, Uri contentUri) {
		Cursor cr = null;

		try {
		    String[] proj = { MediaStore.Images.Media.DATA };
		    cr = ctx.getContentResolver().query(contentUri, proj, null, null, null);
		    int column_index = cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    cr.moveToFirst();
		    return cr.getString(column_index);
		} catch (Exception e) {
		    return "";
		}
		finally {
			if (cr != null) {
				cr.close();
			}
		}
	} 	
}
