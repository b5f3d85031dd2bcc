package edu.mit.ai.psg.strings;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * A PrintWriter that writes each character through to another at once and puts its prefix before
 * every line after the first, just before that line's first character (so a line it ends leaves
 * no prefix behind, and an empty line gets none). The first line goes on where the other writer
 * is. Prefixes of nested IndentWriters add up.
 */
public class IndentWriter extends PrintWriter {
	String prefix;
	boolean atLineStart = false;						// True after a line break, until the next character.

	public IndentWriter (PrintWriter out) {
		this (out, "  ");
	}

	public IndentWriter (PrintWriter out, String prefix) {
		super (out);
		this.prefix = prefix;
	}

	public void write (int c) {
		synchronized (lock) {
			try {
				if ((c == '\n') || (c == '\r')) {
					atLineStart = true;
				} else if (atLineStart) {
					atLineStart = false;
					out.write (prefix);
				}
				out.write (c);
			} catch (IOException e) {
				setError ();
			}
		}
	}

	public void write (char[] buf, int off, int len) {
		synchronized (lock) {
			for (int i = off; i < off + len; i++) write (buf[i]);
		}
	}

	public void write (String s, int off, int len) {
		synchronized (lock) {
			for (int i = off; i < off + len; i++) write (s.charAt (i));
		}
	}

	// PrintWriter's own println writes the line separator past write (String).
	public void println () {
		write (System.lineSeparator ());
	}
} // end of IndentWriter class.
