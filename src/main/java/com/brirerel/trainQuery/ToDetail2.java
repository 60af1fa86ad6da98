package com.brirerel.trainQuery;

/** The stops screen of ToDetail for a block that tab 2 has already fetched: "str" holds the HTML. */
public class ToDetail2 extends ToDetail {
	@Override
	protected void load(String html) {
		// Nothing is fetched: the extra is already the stops block.
		show(html);
	}
}
