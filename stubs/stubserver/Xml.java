// Stand-in for the app's backend server, which can't be had here: the XML answers, written the way
// the app's XmlPullParser loops read them.
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds <?xml version="1.0" encoding="UTF-8"?><root>...</root> with no whitespace anywhere: the
 * parsers take element text verbatim and parse numbers strictly. An empty or null text writes no
 * element at all (an empty element gives the parsers no text either, so the field keeps its default).
 * Control characters, which XML can't carry, are left out of the text.
 */
public final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	private final Deque<String> open = new ArrayDeque<String>();

	public Xml(String root) {
		open(root);
	}

	public Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		open.push(tag);
		return this;
	}

	public Xml close() {
		sb.append("</").append(open.pop()).append('>');
		return this;
	}

	public Xml leaf(String tag, String text) {
		if (text == null || text.isEmpty())
			return this;
		sb.append('<').append(tag).append('>');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				sb.append(c);
		}
		sb.append("</").append(tag).append('>');
		return this;
	}

	public Xml leaf(String tag, long value) {
		return leaf(tag, Long.toString(value));
	}

	/** A decimal with no trailing zeros and no exponent, e.g. 39.9219. */
	public Xml leaf(String tag, double value) {
		return leaf(tag, number(value));
	}

	static String number(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(sb);
		for (String tag : open)
			out.append("</").append(tag).append('>');
		return out.toString();
	}
}
