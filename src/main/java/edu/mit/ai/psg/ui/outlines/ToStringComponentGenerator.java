package edu.mit.ai.psg.ui.outlines;

import edu.mit.ai.psg.strings.Prettify;
import edu.mit.ai.psg.ui.shapes.MultiLineText;

import java.awt.Color;
import java.awt.Component;

	/**
	 * The fallback generator: shows String.valueOf of the value, so null displays as "null".
	 */
	class ToStringComponentGenerator implements IOutlineComponentGenerator {
		public Component generateOutlineComponent (Object value) {
			Component result;
			String data; 

			// Get what we'll show (and how we'll show it).
			data = Prettify.string (String.valueOf (value));

			// Show it (well, make the stuff to do it later).
			result = new MultiLineText (data);
			// The gray marks text-only views, apart from generated trees.
			result.setForeground (Color.darkGray.brighter ());

			return result;
		} // end of generateOutlineComponent method.

		public String toString () { return ("ToStringComponentGenerator"); }
	} // end of ToStringComponentGenerator class.
