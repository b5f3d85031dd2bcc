package edu.mit.ai.psg.ui.outlines;

import java.awt.Component;

/**
 * Makes the component that shows a value; the Outliner keeps one per class. Its toString
 * names it in the "Regenerate with" menu items.
 */
public interface IOutlineComponentGenerator {
	public Component generateOutlineComponent (Object value);
} // end of IOutlineComponentGenerator interface.
