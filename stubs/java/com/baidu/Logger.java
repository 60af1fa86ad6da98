/* Stand-in for the Baidu ad SDK's Logger (not the SDK itself): writes to android.util.Log. */
package com.baidu;

import android.util.Log;

class Logger {
	private static final String TAG = "BaiduAd";

	static void log(String message) {
		Log.d(TAG, message);
	}

	static void log(String where, String message) {
		Log.d(TAG, where + ": " + message);
	}

	static void error(Exception e) {
		Log.e(TAG, "", e);
	}

	static void error(String where, Exception e) {
		Log.e(TAG, where, e);
	}

	static void error(String where, String message, Exception e) {
		Log.e(TAG, where + ": " + message, e);
	}
}
