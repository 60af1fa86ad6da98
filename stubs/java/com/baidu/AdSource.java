/* Stand-in for the Baidu ad SDK's AdSource (not the SDK itself). */
package com.baidu;

enum AdSource {
	BANNER, FULLSCREEN;

	int getId() {
		return ordinal() + 1;
	}
}
