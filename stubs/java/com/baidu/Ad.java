/* Stand-in for the Baidu ad SDK's Ad (not the SDK itself): one ad held in memory. */
package com.baidu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class Ad {
	final JSONObject json;

	Ad(JSONObject json) {
		this.json = json;
	}

	/** Notes the downloaded picture's file name in the ad's own record. */
	static void store(Context context, JSONObject ad, String picName) throws JSONException {
		ad.put("w_picname", picName);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
