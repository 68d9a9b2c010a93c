/* Stand-in for the xUtils library's LogUtils (not served by any registry); written from the app's calls. */
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for the xUtils library's LogUtils: only i(String), written to the Android log at info
 * level under the tag "LogUtils".
 */
public class LogUtils {

	private static final String TAG = "LogUtils";

	private LogUtils() {
	}

	public static void i(String content) {
		Log.i(TAG, String.valueOf(content));
	}
}
