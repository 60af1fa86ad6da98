/* Stand-in for the Baidu ad SDK's AdCallback (not the SDK itself). */
package com.baidu;

interface AdCallback {
	void onStart();

	void onComplete(boolean empty);

	void onFail(Exception e, FailReason reason);
}
