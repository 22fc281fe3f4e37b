/*
 * Stand-in for the app's server: the one XML writer of the stub server. Replies are a <RESPONSE>
 * root holding element text only (no attributes, no whitespace between elements), as the app's SAX
 * handlers read them.
 */
package stubserver;

final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>");

	/** Opens the reply with its STATUS block; code is "0000" or "1000" (no result). */
	Xml(String command, String code) {
		open("STATUS").leaf("COMMAND", command).leaf("ERROR_CODE", code).leaf("ERROR_MSG", "").close("STATUS");
	}

	Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	Xml close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** A leaf with escaped text; null or empty text gives an empty element. */
	Xml leaf(String tag, Object value) {
		String s = value == null ? "" : String.valueOf(value);
		if (s.isEmpty()) {
			sb.append('<').append(tag).append("/>");
			return this;
		}
		open(tag);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') sb.append("&amp;");
			else if (c == '<') sb.append("&lt;");
			else if (c == '>') sb.append("&gt;");
			else if (c >= 0x20 || c == '\n' || c == '\t' || c == '\r') sb.append(c);
		}
		return close(tag);
	}

	@Override
	public String toString() {
		return sb + "</RESPONSE>";
	}
}
