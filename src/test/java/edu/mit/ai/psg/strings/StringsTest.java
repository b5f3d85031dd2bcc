/*
 * Tests the string helpers. IndentWriter prefixes each line that follows a newline, Stringify
 * renders values in Java literal style with length and cycle limits, Prettify breaks bracketed
 * text to fit a width and limits depth and length, and Indent trims and unindents blocks. All
 * tests write through one PrintWriter into one StringWriter and read the result back through
 * written().
 */
package edu.mit.ai.psg.strings;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

public class StringsTest {
	StringWriter sw = new StringWriter ();
	PrintWriter pw = new PrintWriter (sw);

	String written () {
		// println uses the platform line separator, so it is turned into "\n" to keep the expected
		// strings the same everywhere.
		return sw.toString ().replace (System.lineSeparator (), "\n");
	}

	@Test public void indentWriterPrefixesLaterLinesLazily () {
		pw.print ("->");
		// "a" gets no prefix because the wrapped writer is already mid-line after "->". A prefix
		// is added only when text follows a newline, so the empty line between b and c stays bare.
		PrintWriter iw = new IndentWriter (pw, "| ");
		iw.println ("a");
		iw.print ("b\n\nc\n");									// No flush: written through at once.
		assertEquals ("->a\n| b\n\n| c\n", written ());
		pw.print ("<- ");
		// The one-argument constructor indents by two spaces, as the expected "  y" shows.
		new IndentWriter (pw).println ("x\ny");
		assertEquals ("->a\n| b\n\n| c\n<- x\n  y\n", written ());
	}

	@Test public void nestedIndentWritersAddUp () {
		PrintWriter outer = new IndentWriter (pw, "| ");
		outer.println ("a");
		PrintWriter inner = new IndentWriter (outer, "- ");
		inner.println ("b");
		inner.print ("c");
		outer.print ("\nd");
		// Prefixes add up: lines written through inner get "- " from inner and then "| " from
		// outer, while "\nd" written through outer gets only "| ".
		assertEquals ("a\n| b\n| - c\n| d", written ());
	}

	@Test public void stringifyNestedAndNullValues () {
		Hashtable map = new Hashtable ();
		map.put ("k", new Vector (Arrays.asList (new Object[] {"v", null})));
		Object[] value = {null, "a\"b\n", new Character ('c'), new int[] {1, 2}, map, new String[0]};
		// Strings and chars are quoted with escapes, arrays and collections are bracketed, maps
		// print as {key=value}, and nulls print as null at any depth.
		assertEquals ("[null, \"a\\\"b\\n\", 'c', [1, 2], {\"k\"=[\"v\", null]}, []]", Stringify.printToString (value));
		assertEquals ("null", Stringify.printToString (null));
		// With the limit 2, each list shows two elements and then "...": the outer list keeps 1
		// and the int array, and the array keeps 2 and 3.
		assertEquals ("[1, [2, 3, ...], ...]", Stringify.printToString (2, Arrays.asList (new Object[] {new Integer (1), new int[] {2, 3, 4}, "x"})));
		Vector self = new Vector ();
		self.addElement (self);
		// A vector that contains itself prints the inner reference as [...] instead of recursing
		// forever.
		assertEquals ("[[...]]", Stringify.printToString (self));
	}

	@Test public void prettifyBreaksNestedFormsWithinWidth () {
		assertEquals ("null", Prettify.string ("null"));
		// At width 12 the map breaks after the first entry's comma, and the continuation line
		// starts one column past the opening brace.
		assertEquals ("{a=[1, 2, 3],\n b=[4, 5]}", Prettify.string (0, "{a=[1, 2, 3], b=[4, 5]}", 12, -1, -1, false, "()[]{}"));
		// The comma and bracket inside the quoted string are not taken as structure, so the only
		// break comes after the whole string.
		assertEquals ("[\"a, [b\",\n c]", Prettify.string (0, "[\"a, [b\", c]", 8, -1, -1, false, "()[]{}"));
		// With the flag set to true, as many elements as fit in width 10 are packed onto each
		// line.
		assertEquals ("[1, 2, 3,\n 4, 5, 6]", Prettify.string (0, "[1, 2, 3, 4, 5, 6]", 10, -1, -1, true, "()[]{}"));
		// With a first argument of 2, the continuation line here is indented by three spaces, not
		// one.
		assertEquals ("(f [x],\n   y)", Prettify.string (2, "(f [x], y)", 8, -1, -1, false, "()[]"));
	}

	@Test public void prettifyLimitsDepthAndLength () {
		// Depth 2 turns [2], the third level, into [...], and length 3 cuts the outer list after
		// three elements.
		assertEquals ("[[1, [...]], [], 3, ...]", Prettify.string (0, "[[1, [2]], [], 3, 4, 5]", 80, 2, 3, false, "()[]{}"));
	}

	@Test public void indentMovesBlockFlushLeft () {
		String s = Indent.trimNewlines ("\n    for (;;) {\n\n      x;\n    }\n");
		// trimNewlines drops the outer newlines. unindent then removes the first line's four
		// leading spaces from every line, which keeps the blank line and x's extra two spaces.
		assertEquals ("for (;;) {\n\n  x;\n}", Indent.unindent (Indent.leadingWhitespace (s), s));
	}
}
