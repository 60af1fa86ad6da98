/*
 * Sends stored click logs for one source and prunes what was delivered. All the work runs under
 * the lock on cache.json, the same lock HangupThread and StoppedThread take before writing and
 * saving. For each key under click, every non-null record is sent to that entry's URL with a
 * checksum built from its counts, its stamp and the source id. Delivered records become
 * JSONObject.NULL, and the entry is removed once none remain.
 */
package com.baidu;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClickLogThread extends Thread {
	final AdCache cache;
	final AdSource source;

	ClickLogThread(AdCache cache, AdSource source) {
		this.cache = cache;
		this.source = source;
	}

	@Override
	public void run() {
		// lock dangerous statements
		synchronized (cache.json) {
			try {
				// for each entry in clicklog
				JSONObject clklogs = cache.json.getJSONObject("click");

				for (Iterator<?> iter = clklogs.keys(); iter.hasNext();) {
					// This per-key catch lets one malformed entry fail without stopping the
					// remaining keys.
					try {
						String key = iter.next().toString();
						Logger.log("AdCache.sendClicklog " + key + "{");
						JSONObject clklog = clklogs.getJSONObject(key);

						// loop until all clicklog to be sent
						JSONArray records = clklog.getJSONArray("record");
						for (int i = records.length() - 1; i >= 0; i--) {
							// check
							if (records.isNull(i))
								continue;

							// get records
							JSONObject record = records.getJSONObject(i);

							// checksum
							String extra = String.format(
									"%05x%05x%05x%x,%s",
									record.getInt("show"),
									record.getInt("click"),
									record.getInt("phone"),
									source.getId(), record.getString("stamp"));
							String checksum = Checksum.compute(extra);

							// prepare send URL
							String url = new StringBuilder(
									clklog.getString("clklogurl"))
									.append("&extra=").append(checksum)
									.toString();
							Logger.log("AdCache.sendClicklog", key + " "
									+ record.getString("date"));
							Logger.log("AdCache.sendClicklog", url);

							// send request
							String reply = WebUtil
									.request(AdCache.contextRef.get(), url);

							// mark success
							if (!"{error}".equals(reply))
								records.put(i, JSONObject.NULL);
						}

						// delete entire clicklog if all records sent
						boolean canRemove = true;
						for (int i = 0; i < records.length(); i++) {
							if (!records.isNull(i)) {
								canRemove = false;
								break;
							}
						}
						if (canRemove) {
							iter.remove();
							Logger.log("AdCache.sendClicklog", key
									+ " clicklog removed");
						}
						// Saved after each key, so progress is kept even if a later entry throws.
						cache.save();
						Logger.log("AdCache.sendClicklog }");
					} catch (JSONException e) {
						Logger.error("AdCache.sendClicklog", "", e);
					} catch (Exception e) {
						Logger.error("AdCache.sendClicklog", "", e);
					}
				}
			} catch (JSONException e) {
				Logger.error("AdCache.sendClicklog", "", e);
			}
		}
	}
}
