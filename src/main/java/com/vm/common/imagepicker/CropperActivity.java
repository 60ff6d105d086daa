package com.vm.common.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.edmodo.cropper.CropImageView;
import com.vm.common.R;
import com.vm.common.actionbar.ActionBarHandler;
import com.vm.common.actionbar.ExtendedActionBarHandler;
import com.vm.common.activities.ExtendedActivity;
import com.vm.common.utils.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity to handle image cropping.
 */
public class CropperActivity extends ExtendedActivity
        implements ExtendedActionBarHandler.ConfirmButtonListener, ExtendedActionBarHandler.CancelButtonListener {

    public static final String IMAGE_PATH = "image_path";

    public static final String OUT_WIDTH = "image_width";

    public static final String OUT_HEIGHT = "image_height";

    /**
     * The quality in percentage (ex: 95) used to create a compressed version of the image.
     */
    public static final String OUTPUT_QUALITY = "output_quality";

    public static final String DELETE_INPUT_IMAGE = "delete_input_image";

    public static final String INPUT_IMAGE_PATH = "input_image_path";

    public static final String CROPPED_IMAGE_PATH = "cropped_image_path";

    /**
     * Instance-state keys only; they are not read from the launching Intent.
     */
    private static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";

    private static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";

    /** Value of image rotation in degrees. */
    private static final int ROTATE_NINETY_DEGREES = 90;

    /** Default X and Y values for the aspect ratio used for cropping. */
    private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

    /** CropImageView instance to perform all cropping and rotating. */
    private CropImageView mCropImageView;

    private String mPath;
    private String mOutputPath;

    private int mOutputWidth;
    private int mOutputHeight;

    // The default aspect ratio is 10x10.
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;

    /**
     * All of these come from the launching Intent extras in onCreate.
     */
    private Boolean mDeleteInput = false;
    private int mOutputQuality = 100;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ASPECT_RATIO_X, mAspectRatioX);
        outState.putInt(ASPECT_RATIO_Y, mAspectRatioY);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAspectRatioX = savedInstanceState.getInt(ASPECT_RATIO_X);
        mAspectRatioY = savedInstanceState.getInt(ASPECT_RATIO_Y);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropper_layout);
        mCropImageView = findViewById(R.id.CropImageView);

        final Bundle imageBundle = getIntent().getExtras();

        mPath = imageBundle.getString(IMAGE_PATH);
        mOutputWidth = imageBundle.getInt(OUT_WIDTH);
        mOutputHeight = imageBundle.getInt(OUT_HEIGHT);
        mDeleteInput = imageBundle.getBoolean(DELETE_INPUT_IMAGE);
        mOutputPath = imageBundle.getString(CROPPED_IMAGE_PATH);

        // Equal sizes, including both zero, keep the 10x10 default ratio.
        if (mOutputWidth != mOutputHeight) {
            // Handle non-square output by keeping the shorter side at the default ratio value
            if (mOutputWidth < mOutputHeight) {
                mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;
                // The shorter side stays 10 and the longer is scaled and truncated; for 400x600
                // the ratio becomes 10x15, for 300x1000 it becomes 10x33.
                mAspectRatioY = (int) (((float) mOutputHeight / mOutputWidth) * DEFAULT_ASPECT_RATIO_VALUES);
            }
            if (mOutputWidth > mOutputHeight) {
                mAspectRatioX = (int) (((float) mOutputWidth / mOutputHeight) * DEFAULT_ASPECT_RATIO_VALUES);
                mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
            }
        }

        // getInt returns a primitive, so the value is never null and the null check always passes.
        final Integer quality = imageBundle.getInt(OUTPUT_QUALITY, mOutputQuality);
        if (quality != null) {
            mOutputQuality = quality;
        }

        final Bitmap bitmap;
        // A zero or negative size on either side falls back to a 1000x1000 decode limit and skips
        // scaling on save.
        if ((mOutputWidth > 0) && (mOutputHeight > 0)) {
            bitmap = decodeSampledBitmapFromPath(mPath, mOutputWidth, mOutputHeight);
        } else {
            // width and height are not provided, maxing to 1000x1000
            bitmap = decodeSampledBitmapFromPath(mPath, 1000, 1000);
        }

        mCropImageView.setImageBitmap(bitmap);
        mCropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
        mCropImageView.setFixedAspectRatio(true);
    }

    @Override
    public ActionBarHandler onCreateActionBarHandler(final Bundle inState) {
        final ExtendedActionBarHandler handler = new ExtendedActionBarHandler(this,
                getSupportActionBar(), false, false, false);
        handler.showCancelButton(false);
        handler.setConfirmButtonText(getString(R.string.common_action_done));
        handler.setShowConfirmView(true);
        handler.setConfirmAsync(false);
        handler.setConfirmButtonListener(this);
        handler.setCancelButtonListener(this);
        return handler;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cropper_activity_menu, menu);
        menu.findItem(R.id.action_rotate).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_rotate) {
            mCropImageView.rotateImage(ROTATE_NINETY_DEGREES);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static int calculateInSampleSize(
            final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size is decoded at full resolution.
        if ((height > reqHeight) || (width > reqWidth)) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight)
                    && ((halfWidth / inSampleSize) > reqWidth)) {
                // Powers of two only; for 4000x3000 and a 1000x1000 request, halves are 2000x1500,
                // giving 2 since 1000/2 is not above 1000 x 750.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a variable sized sample bitmap from the stored file path to require minimal memory.
     *
     * @param path      Path of the image file to decode
     * @param reqWidth  The requested width of the resulting bitmap
     * @param reqHeight The requested height of the resulting bitmap
     * @return The decoded bitmap
     */
    public static Bitmap decodeSampledBitmapFromPath(final String path, final int reqWidth,
            final int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize reads.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a JPEG file at the output path.
     */
    private File saveImage(final Bitmap aBitmap) {
        File fileToSave = null;

        try {
            // Fails with a null result when the output path cannot be created.
            fileToSave = createImageFile();
        } catch (final IOException e) {
            e.printStackTrace();
        }

        if (fileToSave == null) {
            LogHelper.debugLog("CropperActivity", "Error creating media file, "
                    + "check storage permissions: ");
            return null;
        }

        try {
            final FileOutputStream fos = new FileOutputStream(fileToSave);
            // JPEG quality comes from the Intent, defaulting to 100.
            aBitmap.compress(Bitmap.CompressFormat.JPEG, mOutputQuality, fos);
            fos.close();
            return fileToSave;
        } catch (final FileNotFoundException e) {
            LogHelper.debugLog("CropperActivity", "File not found: " + e.getMessage());
        } catch (final IOException e) {
            LogHelper.debugLog("CropperActivity", "Error accessing file: " + e.getMessage());
        }
        return null;
    }

    private File createImageFile() throws IOException {
        final File file = new File(mOutputPath);

        file.createNewFile();
        // Makes the file readable by all users, not only the owner, so another app can open the
        // result.
        file.setReadable(true, false);
        return file;
    }

    public void finish(final File aFileUri) {
        final Intent aIntent = new Intent();
        aIntent.putExtra(IMAGE_PATH, aFileUri.getAbsolutePath());
        setResult(Activity.RESULT_OK, aIntent);
        finish();
    }

    @Override
    public void finish() {
        // Runs on every finish, including cancel, so the input is removed whether or not a crop
        // was saved.
        if (mDeleteInput) {
            final File inputImageFile = new File(mPath);

            if (inputImageFile.exists()) {
                inputImageFile.delete();
            }
        }
        super.finish();
    }

    @Override
    public boolean onPressDoneButton() {
        Bitmap croppedImage = mCropImageView.getCroppedImage();

        if ((mOutputWidth > 0) && (mOutputHeight > 0)) {
            // Stretches the crop to the exact output size; with the derived ratio truncated,
            // proportions can change slightly.
            croppedImage = Bitmap.createScaledBitmap(croppedImage, mOutputWidth, mOutputHeight,
                    false);
        }

        // Save the cropped image
        final File saveFile = saveImage(croppedImage);

        // An image that could not be saved ends the crop as cancelled.
        if (saveFile == null) {
            onPressCancelButton();
            return false;
        }
        finish(saveFile);
        return false;
    }

    @Override
    public boolean onPressCancelButton() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        return true;
    }
}
