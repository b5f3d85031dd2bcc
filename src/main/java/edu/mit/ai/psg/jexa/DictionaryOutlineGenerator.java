/*
 * Builds a DictionaryOutline for a Dictionary argument, coloured with ObjectOutline.defaultColor;
 * any other argument fails the cast with ClassCastException.
 */
package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;

import java.awt.Component;
import java.util.Dictionary;

class DictionaryOutlineGenerator implements IOutlineComponentGenerator {
    public java.awt.Component generateOutlineComponent(Object o)
    {
	Component comp = new DictionaryOutline((Dictionary) o);
	comp.setForeground(ObjectOutline.defaultColor);
	return comp;
    }
    public String toString() { return("DictionaryOutlineGenerator"); }
}
