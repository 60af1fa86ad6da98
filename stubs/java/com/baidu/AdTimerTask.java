/* Stand-in for the Baidu ad SDK's AdTimerTask (not the SDK itself): each run asks for ads again. */
package com.baidu;

import android.content.Context;

import java.util.TimerTask;

class AdTimerTask extends TimerTask {
	private final AdLoader loader;
	private Context context;
	private String placeId;
	private AdCallback callback;

	AdTimerTask(AdLoader loader) {
		this.loader = loader;
	}

	void request(Context context, String placeId, AdCallback callback) {
		this.context = context;
		this.placeId = placeId;
		this.callback = callback;
	}

	@Override
	public void run() {
		if (context != null) {
			new AdRequestThread(loader, context, placeId, callback).start();
		}
	}
}
