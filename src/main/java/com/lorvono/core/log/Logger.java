/*
 * Wraps android.util.Log so output appears only while the static enabled flag is true.
 */
package com.lorvono.core.log;

import android.util.Log;

public class Logger {

	private static boolean enabled;

	public static void d(String tag, String text) {
		if (enabled)
			Log.d(tag, text);
	}

	public static void e(String tag, String text) {
		if (enabled)
			Log.e(tag, text);
	}

	public static void error(Exception e) {
		// Depth 2 skips getFileLineMethod and error, so the prefix names error's caller.
		if (enabled)
			d("error", CallerLocation.getFileLineMethod(2) + e.getMessage());
	}

	public static void debug(String tag, String text) {
		d(tag, text);
	}

	public static void errorLog(String tag, String text) {
		e(tag, text);
	}
}
