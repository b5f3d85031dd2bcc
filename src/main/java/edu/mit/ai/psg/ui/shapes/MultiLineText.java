package edu.mit.ai.psg.ui.shapes;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A lightweight component that draws its text one line per line break, in its foreground
 * color, and is sized (and asks) for just the room that text takes.
 */
public class MultiLineText extends Component {
	static final Font defaultFont = new Font ("Dialog", Font.PLAIN, 12);
	String text;
	String[] lines;

	public MultiLineText (String text) {
		this.text = text;
		Vector v = new Vector ();
		int start = 0, end;
		while ((end = text.indexOf ('\n', start)) >= 0) {
			v.addElement (text.substring (start, end));
			start = end + 1;
		}
		v.addElement (text.substring (start));
		lines = new String[v.size ()];
		v.copyInto (lines);
		setSize (getPreferredSize ());					// Outline trees take their root's size as it stands.
	}

	FontMetrics metrics () {
		// Before it is added to a container a component may have no font yet.
		Font font = getFont ();
		return getFontMetrics (font != null ? font : defaultFont);
	}

	public Dimension getPreferredSize () {
		FontMetrics fm = metrics ();
		int width = 0;
		for (int i = 0; i < lines.length; i++) {
			width = Math.max (width, fm.stringWidth (lines[i]));
		}
		return new Dimension (width + 2, lines.length * fm.getHeight () + 2);
	}

	public Dimension getMinimumSize () {
		return getPreferredSize ();
	}

	public void paint (Graphics g) {
		FontMetrics fm = metrics ();
		g.setFont (fm.getFont ());
		g.setColor (getForeground ());
		for (int i = 0; i < lines.length; i++) {
			g.drawString (lines[i], 1, 1 + fm.getAscent () + i * fm.getHeight ());
		}
	}

	// The text, so a menu titled with this component shows what it says.
	public String toString () {
		return text;
	}
} // end of MultiLineText class.
