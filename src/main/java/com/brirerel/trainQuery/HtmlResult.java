package com.brirerel.trainQuery;

/**
 * Cuts one element out of a fetched page by its class attribute, from its opening tag to the
 * closing tag that matches it; elements of the same tag nested inside are counted. A page without
 * that element, or where it is left open, throws StringIndexOutOfBoundsException.
 */
public class HtmlResult {
	public static String readDivByClass(String html, String cls) {
		return readByClass(html, "div", cls);
	}

	public static String readPByClass(String html, String cls) {
		return readByClass(html, "p", cls);
	}

	private static String readByClass(String html, String tag, String cls) {
		// Matches only when class is the tag's first attribute, in double quotes and spelled
		// exactly as cls; the first such element wins.
		int start = html.indexOf("<" + tag + " class=\"" + cls + "\"");
		if (start == -1) {
			throw new StringIndexOutOfBoundsException("no " + tag + " of class " + cls);
		}
		String open = "<" + tag;
		String close = "</" + tag + ">";
		int depth = 0;
		int pos = start;
		// Depth reaches 1 on the element's own opening tag, so the loop stops at the close that
		// matches it: <div class="a"><div>x</div></div> goes 1, 2, 1, 0.
		do {
			int nextOpen = html.indexOf(open, pos);
			int nextClose = html.indexOf(close, pos);
			if (nextClose == -1) {
				throw new StringIndexOutOfBoundsException("unclosed " + tag + " of class " + cls);
			}
			if (nextOpen != -1 && nextOpen < nextClose) {
				// "<p" also starts "<param": only a name followed by '>' or white space counts.
				char after = html.charAt(nextOpen + open.length());
				if (after == '>' || Character.isWhitespace(after)) {
					depth++;
				}
				pos = nextOpen + open.length();
			} else {
				depth--;
				pos = nextClose + close.length();
			}
		} while (depth > 0);
		return html.substring(start, pos);
	}
}
