package edu.mit.ai.psg.strings;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Prints values in a Java-like form: null, "a string" and 'c' quoted with escapes, arrays and
 * Collections as [e1, e2], Maps as {k=v}, elements printed the same way; anything else by toString.
 */
public class Stringify {
	// Prints the whole value.
	public static String printToString (Object o) {
		return printToString (-1, o);
	}

	// Shows at most lengthLimit elements of each array, Collection or Map (none when negative),
	// then "..." for the rest.
	public static String printToString (int lengthLimit, Object o) {
		StringBuffer buf = new StringBuffer ();
		print (buf, lengthLimit, o, new IdentityHashMap ());
		return buf.toString ();
	}

	static void print (StringBuffer buf, int lengthLimit, Object o, Map open) {
		if (o instanceof String) {
			quote (buf, (String) o, '"');
		} else if (o instanceof Character) {
			quote (buf, o.toString (), '\'');
		} else if ((o == null) || ! (o.getClass ().isArray () || o instanceof Collection || o instanceof Map)) {
			buf.append (String.valueOf (o));
		} else if (open.containsKey (o)) {			// A container inside itself.
			buf.append (o instanceof Map ? "{...}" : "[...]");
		} else {
			open.put (o, o);
			Iterator iter;
			if (o instanceof Map) {
				iter = ((Map) o).entrySet ().iterator ();
			} else if (o instanceof Collection) {
				iter = ((Collection) o).iterator ();
			} else {
				Object[] elements = new Object[Array.getLength (o)];
				for (int i = 0; i < elements.length; i++) elements[i] = Array.get (o, i);
				iter = java.util.Arrays.asList (elements).iterator ();
			}
			buf.append (o instanceof Map ? '{' : '[');
			for (int i = 0; iter.hasNext (); i++) {
				if (i > 0) buf.append (", ");
				if (i == lengthLimit) {
					buf.append ("...");
					break;
				}
				Object element = iter.next ();
				if (element instanceof Map.Entry) {
					print (buf, lengthLimit, ((Map.Entry) element).getKey (), open);
					buf.append ('=');
					element = ((Map.Entry) element).getValue ();
				}
				print (buf, lengthLimit, element, open);
			}
			buf.append (o instanceof Map ? '}' : ']');
			open.remove (o);
		}
	}

	static void quote (StringBuffer buf, String s, char quote) {
		buf.append (quote);
		for (int i = 0; i < s.length (); i++) {
			char c = s.charAt (i);
			switch (c) {
			case '\n': buf.append ("\\n"); break;
			case '\t': buf.append ("\\t"); break;
			case '\r': buf.append ("\\r"); break;
			case '\\': buf.append ("\\\\"); break;
			default:
				if (c == quote) buf.append ('\\');
				buf.append (c);
			}
		}
		buf.append (quote);
	}
} // end of Stringify class.
