package com.vm.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers shared by the library and the apps built on it.
 */
public class CommonUtils {

	/** Sorts as text in time order, as SQLite's own date format does. */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Returns the value, or the default when the value is null.
	 */
	public static <T> T isNull(T value, T defaultValue) {
		return value == null ? defaultValue : value;
	}

	/**
	 * Null-safe text comparison: two nulls are equal.
	 */
	public static boolean textIsEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static String getStringDateTime(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(date);
	}

	/**
	 * Parses a date written by getStringDateTime; null for null or unreadable text.
	 */
	public static Date getDateTime(String text) {
		if (text == null)
			return null;
		try {
			return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Reads the rest of the stream as UTF-8 text. The stream is not closed, so a zip stream can
	 * go on to its next entry.
	 */
	public static String readStringFromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the content as UTF-8 to dirPath/fileName and returns the file's absolute path.
	 */
	public static String saveStringToFile(String content, String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	public static void copyFile(File source, File destination) throws IOException {
		writeToFile(new FileInputStream(source), destination);
	}

	/**
	 * Writes the rest of the stream to the file, then closes both.
	 */
	private static void writeToFile(InputStream in, File destination) throws IOException {
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				copyStream(in, out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static boolean deleteFile(String path) {
		return path != null && new File(path).delete();
	}

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Replaces every character that is not a letter, a digit, '.', '-' or '_' with '_'.
	 */
	public static String getValidFileName(String name) {
		return name.replaceAll("[^\\p{L}\\p{N}._-]", "_");
	}

	/**
	 * Returns the text of the raw resource with the name given, or null when there is none.
	 */
	public static String getRawText(Resources resources, String rawName, String packageName) {
		int id = resources.getIdentifier(rawName, "raw", packageName);
		if (id == 0)
			return null;
		try {
			InputStream in = resources.openRawResource(id);
			try {
				return readStringFromInputStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The app's external files folder of the type given, or the internal folder named fallbackDir
	 * when there is no external storage.
	 */
	public static String getExternalFilesDirOrInternalFallback(String type, Context context, String fallbackDir) {
		File dir = isExternalStorageWritable() ? context.getExternalFilesDir(type) : null;
		if (dir == null)
			dir = new File(context.getFilesDir(), fallbackDir);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Downloads the address to the file.
	 */
	public static void saveImage(String url, File destination) throws IOException {
		writeToFile(new URL(url).openStream(), destination);
	}

	/**
	 * Downloads the image at the address, cuts it to width x height around its centre and saves
	 * it as a JPEG of the quality given.
	 */
	public static void saveCroppedImage(String url, File destination, int width, int height, int quality) throws IOException {
		InputStream in = new URL(url).openStream();
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null)
			throw new IOException("Not an image: " + url);
		Bitmap cropped = ThumbnailUtils.extractThumbnail(bitmap, width, height);
		OutputStream out = new FileOutputStream(destination);
		try {
			cropped.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Decodes a drawable resource scaled down by a power of two to about the size asked for.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * The file's bytes as Base64 text; empty text when it cannot be read.
	 */
	public static String encodeImage(String imagePath) {
		if (imagePath == null)
			return "";
		try {
			InputStream in = new FileInputStream(imagePath);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copyStream(in, out);
			} finally {
				in.close();
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		}
	}

	public static String BitmapToString(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Gzips the text and returns it as URL-safe Base64.
	 */
	public static String compressString(String text) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bytes);
			gzip.write(text.getBytes(StandardCharsets.UTF_8));
			gzip.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The inverse of compressString; null when the text is not such a value.
	 */
	public static String decompressString(String compressed) {
		if (compressed == null)
			return null;
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(compressed, Base64.URL_SAFE)));
			try {
				return readStringFromInputStream(gzip);
			} finally {
				gzip.close();
			}
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Selects the first spinner item equal to the object; nothing changes when none is.
	 */
	public static void setSpinnerSelectedObject(Spinner spinner, Object object) {
		SpinnerAdapter adapter = spinner.getAdapter();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item == null ? object == null : item.equals(object)) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	public static int getPixelsFromDp(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * The display's width in portrait: its shorter side, in pixels.
	 */
	public static int getDisplayPortraitWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}
}
