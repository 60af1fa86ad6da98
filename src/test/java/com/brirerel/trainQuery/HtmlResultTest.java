/*
 * Checks HtmlResult on one page where a div holds a div that holds a third, and a p holds a param
 * tag and a nested p. The matching close must be found by counting depth, and "<param" must not be
 * taken for an opening p.
 */
package com.brirerel.trainQuery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HtmlResultTest {
	private static final String PAGE = "<body><div class=\"a\"><div class=\"b\"><div>x</div></div>y</div><div>z</div>"
			+ "<p class=\"c\">1<param name=\"q\"><p>2</p>3</p></body>";

	@Test
	public void readsToTheMatchingCloseCountingNestedTags() {
		assertEquals("<div class=\"a\"><div class=\"b\"><div>x</div></div>y</div>", HtmlResult.readDivByClass(PAGE, "a"));
		assertEquals("<div class=\"b\"><div>x</div></div>", HtmlResult.readDivByClass(PAGE, "b"));
		assertEquals("<p class=\"c\">1<param name=\"q\"><p>2</p>3</p>", HtmlResult.readPByClass(PAGE, "c"));
	}

	@Test(expected = StringIndexOutOfBoundsException.class)
	public void missingClassThrowsAsTab2Expects() {
		HtmlResult.readDivByClass(PAGE, "ShowRsListInfBox");
	}

	@Test(expected = StringIndexOutOfBoundsException.class)
	public void unclosedElementThrows() {
		// The p is never closed, so the search for "</p>" finds nothing and the read throws.
		HtmlResult.readPByClass("<p class=\"c\">open", "c");
	}
}
