/*
 * Hands out cached ads one at a time, with one shared loader per AdSource. fetchAd reloads its
 * list from AdCache when the list is missing or marked stale, asks the timer task for fresh ads,
 * and rotates through what it holds. AdRequestThread marks a loader stale after it stores new ads.
 */
package com.baidu;

import android.content.Context;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

class AdLoader {
	private Vector<Ad> ads;
	AdSource source;
	private boolean stale;
	private int position = 0;
	private AdTimerTask task = new AdTimerTask(this);
	private Timer timer;
	
	// ad cache
	private static Map<AdSource, AdLoader> loaders = new HashMap<AdSource, AdLoader>();
	static {
		for (AdSource s : AdSource.values()) {
			loaders.put(s, new AdLoader(s));
		}
	}

	private AdLoader(AdSource source) {
		this.source = source;
	}

	public static AdLoader getLoader(AdSource source) {
		return loaders.get(source);
	}
	
	void setStale(boolean value) {
		stale = value;
	}
	private boolean isStale() {
		return stale;
	}
	final boolean isEmpty() {
		return ads == null || ads.size() <= 0;
	}

	public Ad fetchAd(final Context context, final String placeId, AdCallback callback) throws ParseException {
		// cache update optimization
		if (isStale()) {
			setStale(false);
			AdCache.getInstance().clear();
			ads = null;
			position = 0;
		}

		// load cached items
		if (ads == null) {
			ads = AdCache.getInstance().getAds(source);
			position = 0;
		}

		// request new items
		task.request(context, placeId, callback);
		if (this.timer == null) { // start timer if not started yet
			this.timer = new Timer();
			// The first call starts the task at once and then every 3600000 ms, which is one hour.
			// Later calls reuse the same timer.
			this.timer.schedule(task, 0, 3600000);
		}

		Ad ad = null;
		if (ads != null && ads.size() > 0) {
			// Round-robin: with 3 ads and position 4, element 1 is returned and position becomes
			// 5. The log shows the raw counter, 4, not the index.
			ad = ads.elementAt(position++ % ads.size());
			Logger.log("AdLoader.fetchAd", String.format("[%d] %s", position-1, ad.toString()));
		}
		return ad;
	}
}
