/*
 * Writes the hangup flag into cache.json on its own thread and saves it, under the json lock
 * shared with the click log sender.
 */
package com.baidu;

import org.json.JSONException;

class HangupThread extends Thread {
	final AdCache cache;
	final boolean hangup;

	HangupThread(AdCache cache, boolean hangup) {
		this.cache = cache;
		this.hangup = hangup;
	}

	@Override
	public void run() {
		synchronized (cache.json) {
			try {
				cache.json.put("hangup", hangup);
				cache.save();
				Logger.log("AdCache.setHangup", "" + hangup);
			} catch (JSONException e) {
				Logger.error("AdCache.setHangup", e);
			}
		}
	}
}
