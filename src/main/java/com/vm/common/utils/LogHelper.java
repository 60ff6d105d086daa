package com.vm.common.utils;

import android.util.Log;

/**
 * Static logging helpers shared by the library and the apps built on it.
 */
public class LogHelper {

	public static void infoLog(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	public static void debugLog(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void errorLog(String tag, String message, Throwable throwable) {
		Log.e(tag, String.valueOf(message), throwable);
	}

	/**
	 * Reports an exception that was handled; there is no crash reporting service, so it is logged.
	 */
	public static void exceptionCrashlyticsLog(Throwable throwable) {
		Log.e("exception", String.valueOf(throwable.getMessage()), throwable);
	}
}
