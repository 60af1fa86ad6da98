/* Stand-in for the Baidu ad SDK's ImageKind (not the SDK itself). */
package com.baidu;

enum ImageKind {
	ICON, BACKGROUND
}
