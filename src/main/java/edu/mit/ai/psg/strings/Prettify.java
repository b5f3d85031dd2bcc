package edu.mit.ai.psg.strings;

import java.util.Vector;

/**
 * Breaks a long printed form into lines within a width. The text nests by the bracket pairs of a
 * syntax (e.g. "()[]{}"), and commas split the items of a group; text in double quotes is left
 * whole. A group that does not fit on its line puts each item on its own line, one column past
 * its opening bracket (with shorterNotFaster, as many items a line as fit).
 */
public class Prettify {
	public static int widthLimit = 80;
	public static boolean shorterNotFaster = true;
	public static String defaultSyntax = "()[]{}";		// Pairs of opening and closing brackets.

	static class Group {
		char open;
		String close = "";								// Stays empty when the text ends first.
		Vector items = new Vector ();					// Each a Vector of Strings and Groups.
	}

	public static String string (String text) {
		return string (0, text, widthLimit, -1, -1, shorterNotFaster, defaultSyntax);
	}

	/**
	 * The text starts at column indent, and its later lines are indented from there. Groups
	 * nested deeper than depthLimit show "..." inside their brackets, and a group shows at most
	 * lengthLimit items, then "..." (a negative limit means none).
	 */
	public static String string (int indent, String text, int widthLimit, int depthLimit,
			int lengthLimit, boolean shorterNotFaster, String syntax) {
		Vector form = (Vector) parse (text, new int[1], syntax, (char) 0).items.elementAt (0);
		StringBuffer buf = new StringBuffer ();
		new Printer (widthLimit, depthLimit, lengthLimit, shorterNotFaster).print (buf, form, indent, 1, false);
		return buf.toString ();
	}

	// Reads items up to close (consumed) or the end; with close 0 commas split nothing.
	static Group parse (String text, int[] pos, String syntax, char close) {
		Group group = new Group ();
		Vector item = new Vector ();
		StringBuffer run = new StringBuffer ();
		while (pos[0] < text.length ()) {
			char c = text.charAt (pos[0]++);
			int bracket = syntax.indexOf (c);
			if (c == '"') {								// Copy a quoted string whole.
				run.append (c);
				while (pos[0] < text.length ()) {
					char d = text.charAt (pos[0]++);
					run.append (d);
					if (d == '\\' && pos[0] < text.length ()) run.append (text.charAt (pos[0]++));
					else if (d == '"') break;
				}
			} else if ((close != 0) && ((c == close) || (c == ','))) {
				if (run.length () > 0) item.addElement (run.toString ());
				run.setLength (0);
				group.items.addElement (item);
				item = new Vector ();
				if (c == close) {
					group.close = String.valueOf (c);
					return group;
				}
			} else if ((bracket >= 0) && (bracket % 2 == 0) && (bracket + 1 < syntax.length ())) {
				if (run.length () > 0) item.addElement (run.toString ());
				run.setLength (0);
				Group inner = parse (text, pos, syntax, syntax.charAt (bracket + 1));
				inner.open = c;
				item.addElement (inner);
			} else {
				run.append (c);
			}
		}
		if (run.length () > 0) item.addElement (run.toString ());
		group.items.addElement (item);
		return group;
	}

	static class Printer {
		int width, depthLimit, lengthLimit;
		boolean fill;

		Printer (int width, int depthLimit, int lengthLimit, boolean fill) {
			this.width = width;
			this.depthLimit = depthLimit;
			this.lengthLimit = lengthLimit;
			this.fill = fill;
		}

		// One line form of the parts, within the depth and length limits.
		String flat (Vector form, int depth, boolean trimLead) {
			StringBuffer buf = new StringBuffer ();
			for (int i = 0; i < form.size (); i++) {
				Object part = form.elementAt (i);
				if (part instanceof String) {
					buf.append (((i == 0) && trimLead) ? ((String) part).replaceFirst ("^\\s+", "") : (String) part);
				} else {
					Group g = (Group) part;
					buf.append (g.open);
					if (elided (g, depth)) {
						buf.append ("...");
					} else {
						for (int j = 0; j < g.items.size (); j++) {
							if (j > 0) buf.append (',');
							if (j == lengthLimit) {
								buf.append (" ...");
								break;
							}
							buf.append (flat ((Vector) g.items.elementAt (j), depth + 1, false));
						}
					}
					buf.append (g.close);
				}
			}
			return buf.toString ();
		}

		boolean elided (Group g, int depth) {
			return (depthLimit >= 0) && (depth > depthLimit)
					&& ((g.items.size () > 1) || ! ((Vector) g.items.elementAt (0)).isEmpty ());
		}

		// Prints the parts from column on; answers the column where they end.
		int print (StringBuffer buf, Vector form, int column, int depth, boolean trimLead) {
			String flat = flat (form, depth, trimLead);
			if ((column + flat.length () <= width) || (flat.indexOf ('\n') >= 0)) {
				buf.append (flat);
				return column + flat.length ();
			}
			for (int i = 0; i < form.size (); i++) {
				Object part = form.elementAt (i);
				if (part instanceof String) {
					String s = ((i == 0) && trimLead) ? ((String) part).replaceFirst ("^\\s+", "") : (String) part;
					buf.append (s);
					column += s.length ();
					continue;
				}
				Group g = (Group) part;
				Vector one = new Vector ();
				one.addElement (g);
				String gFlat = flat (one, depth, false);
				if ((column + gFlat.length () <= width) || elided (g, depth)) {
					buf.append (gFlat);
					column += gFlat.length ();
					continue;
				}
				buf.append (g.open);
				int itemColumn = column + 1;
				column = itemColumn;
				for (int j = 0; j < g.items.size (); j++) {
					Vector item = (Vector) g.items.elementAt (j);
					if (j > 0) {
						buf.append (',');
						column++;
						String next = (j == lengthLimit) ? "..." : flat (item, depth + 1, true);
						if (fill && (column + 1 + next.length () + 1 <= width)) {
							buf.append (' ');
							column++;
						} else {
							buf.append ('\n');
							for (int k = 0; k < itemColumn; k++) buf.append (' ');
							column = itemColumn;
						}
					}
					if (j == lengthLimit) {
						buf.append ("...");
						column += 3;
						break;
					}
					column = print (buf, item, column, depth + 1, true);
				}
				buf.append (g.close);
				column += g.close.length ();
			}
			return column;
		}
	}
} // end of Prettify class.
