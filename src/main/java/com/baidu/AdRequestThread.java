/*
 * Fetches one batch of ads for a loader's source on its own thread and stores them in AdCache. run
 * signals onStart, then updateCache builds the request from AdCache's key and reads the count n
 * and the ad array. For each ad it downloads missing images, then stores and caches the ad. When
 * at least one ad is stored, it marks the loader stale so that loader's next fetchAd reloads from
 * the cache. Outcomes reach the caller through AdCallback.
 */
package com.baidu;

import android.content.Context;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequestThread extends Thread {
	private Context context;
	private AdCallback callback;
	private String placeId;
	private int count;
	final AdLoader loader;

	public AdRequestThread(AdLoader loader, Context context, String placeId, AdCallback callback) {
		this.loader = loader;
		this.context = context;
		this.callback = callback;
		this.placeId = placeId;
	}

	private void updateCache() {
		try {
			String url = AdRequestBuilder.build(context, loader.source, placeId,
					AdCache.getInstance().getKey());
			String reply = WebUtil.request(context, url);
			JSONObject json = new JSONObject(reply);
			int n = json.getInt("n");

			// status code
			AdCache.getInstance().setHangup(n == -1);
			AdCache.getInstance().setStopped(n == 0);

			// updated
			if (n > 0) {
				AdCache.getInstance().setUpdated(loader.source);
			} else if (n <= 0) {
				// With n of zero or below, onFail is sent but parsing still continues, and the
				// loop below then runs no times.
				callback.onFail(null, FailReason.NO_AD);
			}
			// A reply without an ad array throws here and is reported through the outer catch as
			// OTHER_EXCEPTION.
			JSONArray adArr = json.getJSONArray("ad");

			// for each items
			for (int i = 0; i < n; i += 1) {
				// store ad
				String w_picname = "";
				try {
					JSONObject ad = adArr.getJSONObject(i);
					long stamp = System.currentTimeMillis();

					// download resources each time ad is fetched
					w_picname = WebUtil.getFileName(ad.getString("w_picurl"));
					if (!ad.getString("w_picurl").trim().equals("")
							&& !WebUtil.exists(false, context, w_picname)) {
						WebUtil.download(false, context,
								new URL(ad.getString("w_picurl")), w_picname);
					}
					// Each ImageKind image is fetched from the cache's base URL unless a cached
					// copy or a file of that name already exists.
					for (ImageKind b : ImageKind.values()) {
						if (AdCache.findCachedFile(AdCache.imageNames.get(b)) == null
								&& !WebUtil.exists(false, context,
										AdCache.imageNames.get(b))) {
							WebUtil.download(
									false,
									context,
									new URL(String.format("%s/%s", AdCache
											.getInstance().getBaseUrl(),
											AdCache.imageNames.get(b))),
									AdCache.imageNames.get(b));
						}
					}
					Ad.store(context, ad, w_picname);

					// insert ad
					AdCache.getInstance().addAd(loader.source, stamp, ad);
					count++;
				} catch (JSONException e) {
					Logger.error("updateCacheAds", e);
					if (!w_picname.equals(""))
						WebUtil.delete(false, context, w_picname);
				} catch (Exception e) {
					Logger.error("updateCacheAds", e);
				}
			}
			if (count > 0) {
				Logger.log("updateCacheAds", String.format(
						"updated (%d/%d)", count, AdCache.getInstance().size()));
				loader.setStale(true);
				// isEmpty reflects the loader's list before the stale reload, so true means the
				// loader held no ads when this batch arrived.
				callback.onComplete(loader.isEmpty());
			}
			AdCache.getInstance().release();
		} catch (Exception e) {
			Logger.error("updateCacheAds", e);
			callback.onFail(e, FailReason.OTHER_EXCEPTION);
		}
	}

	@Override
	public void run() {
		Logger.log("AdRequestHandler.run", loader.source.toString());
		try {
			callback.onStart();
			updateCache();
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
