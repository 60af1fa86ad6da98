/*
 * Stand-in for the Baidu ad SDK's WebUtil (not the SDK itself). There is no ad server: every ad
 * request answers that there is no ad, and nothing is downloaded. Files live in the app's files.
 */
package com.baidu;

import android.content.Context;

import java.net.URL;

class WebUtil {
	static String request(Context context, String url) {
		return "{\"n\":0,\"ad\":[]}";
	}

	static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	static boolean exists(boolean external, Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	static void download(boolean external, Context context, URL url, String name) {
	}

	static void delete(boolean external, Context context, String name) {
		context.deleteFile(name);
	}
}
