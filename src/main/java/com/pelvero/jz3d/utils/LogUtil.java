/*
 * Formats messages with String.format and writes them to the Android log at four levels under one
 * shared tag.
 */
package com.pelvero.jz3d.utils;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "Unity:java-jzx";
	
	/**
	 * Every call formats its text, so a literal percent sign must be written as %%.
	 */
	public static void LOGE(String format, Object... args) {
		String log = String.format(format, args);
		Log.e(TAG, log);
	}
	
	public static void LOGD(String format, Object... args) {
		String log = String.format(format, args);
		Log.d(TAG, log);
	}
	
	public static void LOGW(String format, Object... args) {
		String log = String.format(format, args);
		Log.w(TAG, log);
	}
	
	public static void LOGI(String format, Object... args) {
		String log = String.format(format, args);
		Log.i(TAG, log);
	}
}
