package edu.mit.ai.psg.strings;

/**
 * Helpers to move a printed block of lines flush left: s = trimNewlines(s);
 * s = unindent(leadingWhitespace(s), s).
 */
public class Indent {
	// The text without line breaks at either end; other whitespace stays.
	public static String trimNewlines (String s) {
		int start = 0, end = s.length ();
		while ((start < end) && isNewline (s.charAt (start))) start++;
		while ((end > start) && isNewline (s.charAt (end - 1))) end--;
		return s.substring (start, end);
	}

	static boolean isNewline (char c) {
		return (c == '\n') || (c == '\r');
	}

	// The whitespace that starts every line of the text that holds more than whitespace.
	public static String leadingWhitespace (String s) {
		String common = null;
		int start = 0;
		while (start <= s.length ()) {
			int end = s.indexOf ('\n', start);
			if (end < 0) end = s.length ();
			int i = start;
			while ((i < end) && Character.isWhitespace (s.charAt (i))) i++;
			if (i < end) {								// A line with some text.
				String lead = s.substring (start, i);
				if (common == null) {
					common = lead;
				} else {
					int n = 0;
					while ((n < common.length ()) && (n < lead.length ()) && (common.charAt (n) == lead.charAt (n))) n++;
					common = common.substring (0, n);
				}
			}
			start = end + 1;
		}
		return (common == null) ? "" : common;
	}

	// The text with indent taken off the start of each line that starts with it.
	public static String unindent (String indent, String text) {
		StringBuffer buf = new StringBuffer ();
		int start = 0;
		while (start <= text.length ()) {
			int end = text.indexOf ('\n', start);
			if (end < 0) end = text.length ();
			if (text.startsWith (indent, start)) start += indent.length ();
			buf.append (text.substring (start, end));
			if (end < text.length ()) buf.append ('\n');
			start = end + 1;
		}
		return buf.toString ();
	}
} // end of Indent class.
