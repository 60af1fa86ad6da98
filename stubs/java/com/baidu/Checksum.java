/* Stand-in for the Baidu ad SDK's Checksum (not the SDK itself): a CRC-32 in hex. */
package com.baidu;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

class Checksum {
	static String compute(String text) {
		CRC32 crc = new CRC32();
		crc.update(text.getBytes(StandardCharsets.UTF_8));
		return Long.toHexString(crc.getValue());
	}
}
