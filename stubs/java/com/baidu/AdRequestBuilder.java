/* Stand-in for the Baidu ad SDK's AdRequestBuilder (not the SDK itself). */
package com.baidu;

import android.content.Context;

class AdRequestBuilder {
	static String build(Context context, AdSource source, String placeId, String key) {
		return AdCache.getInstance().getBaseUrl() + "/ad?source=" + source.getId() + "&place=" + placeId + "&key=" + key;
	}
}
