/*
 * Turns a recipe's image path into a file URI, or into the meal drawable when the path is empty or
 * the file is missing. It hands that URI to the shared ImageLoader and listens for the load to
 * finish. The URIs already animated are remembered, so a picture fades in only once until
 * clearFirstDisplayBuffer.
 */
package com.mibelor.android.adapters;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mibelor.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows recipes' pictures in lists: the meal placeholder when there is none, and a fade-in the
 * first time each picture is shown (the first display buffer).
 */
class RecipeImageLoader extends SimpleImageLoadingListener {

	/**
	 * Holds the URIs that have already faded in; this is the buffer that clearFirstDisplayBuffer
	 * empties.
	 */
	private final List<String> mDisplayedImages = new ArrayList<String>();
	private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loading_recipe_image)
			.showImageForEmptyUri(R.drawable.meal)
			.showImageOnFail(R.drawable.meal)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.build();

	void display(String imageLink, ImageView imageView) {
		// Only a path to an existing file is loaded from disk. An empty link, or a file that no
		// longer exists, shows the meal drawable.
		String uri = !TextUtils.isEmpty(imageLink) && new File(imageLink).exists()
				? "file://" + imageLink : "drawable://" + R.drawable.meal;
		// The loader is passed as its own listener, so onLoadingComplete runs for this request.
		ImageLoader.getInstance().displayImage(uri, imageView, mOptions, this);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// The fade runs for 500 ms only when a bitmap arrived and its URI has not faded before.
		// Scrolling back to a card therefore shows its picture without a new fade.
		if (loadedImage != null && !mDisplayedImages.contains(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
			mDisplayedImages.add(imageUri);
		}
	}

	/**
	 * After clearing, each picture fades in again the next time it is shown.
	 */
	void clearFirstDisplayBuffer() {
		mDisplayedImages.clear();
	}
}
