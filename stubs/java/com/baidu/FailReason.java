/* Stand-in for the Baidu ad SDK's FailReason (not the SDK itself). */
package com.baidu;

enum FailReason {
	NO_AD, OTHER_EXCEPTION
}
