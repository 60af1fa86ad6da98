/* Stand-in for the Baidu ad SDK's AdCache (not the SDK itself): ads and flags kept in memory. */
package com.baidu;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

class AdCache {
	private static final AdCache instance = new AdCache();
	static WeakReference<Context> contextRef = new WeakReference<Context>(null);
	static final Map<ImageKind, String> imageNames = new EnumMap<ImageKind, String>(ImageKind.class);
	static {
		for (ImageKind kind : ImageKind.values()) {
			imageNames.put(kind, kind.name().toLowerCase() + ".png");
		}
	}

	final JSONObject json = new JSONObject();
	private final Map<AdSource, Vector<Ad>> ads = new EnumMap<AdSource, Vector<Ad>>(AdSource.class);

	static AdCache getInstance() {
		return instance;
	}

	static File findCachedFile(String name) {
		return null;
	}

	synchronized void clear() {
		ads.clear();
	}

	synchronized Vector<Ad> getAds(AdSource source) {
		return ads.get(source);
	}

	synchronized void addAd(AdSource source, long stamp, JSONObject ad) {
		if (!ads.containsKey(source)) {
			ads.put(source, new Vector<Ad>());
		}
		ads.get(source).add(new Ad(ad));
	}

	synchronized int size() {
		int n = 0;
		for (Vector<Ad> v : ads.values()) {
			n += v.size();
		}
		return n;
	}

	String getKey() {
		return json.optString("key");
	}

	String getBaseUrl() {
		return "http://localhost";
	}

	void setHangup(boolean hangup) {
		new HangupThread(this, hangup).start();
	}

	void setStopped(boolean stopped) {
		new StoppedThread(this, stopped).start();
	}

	void setUpdated(AdSource source) {
		Logger.log("AdCache.setUpdated", source.toString());
	}

	/** Kept in memory only: nothing to write. */
	void save() {
	}

	void release() {
	}
}
