/*
 * Writes the stopped flag into cache.json on a separate thread and saves it, holding the json lock
 * shared with the other cache writers.
 */
package com.baidu;

import org.json.JSONException;

class StoppedThread extends Thread {
	final AdCache cache;
	final boolean stopped;

	StoppedThread(AdCache cache, boolean stopped) {
		this.cache = cache;
		this.stopped = stopped;
	}

	@Override
	public void run() {
		synchronized (cache.json) {
			try {
				cache.json.put("stopped", stopped);
				cache.save();
				Logger.log("AdCache.setStopped", "" + stopped);
			} catch (JSONException e) {
				Logger.error("AdCache.setStopped", e);
			}
		}
	}
}
