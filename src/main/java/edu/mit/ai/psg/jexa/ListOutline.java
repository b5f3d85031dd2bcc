/*
 * Lists a List's size, then each element by index with labels such as [0] and [1]. The static
 * block registers it under List.class at class load.
 */
package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.strings.Stringify;
import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;
import edu.mit.ai.psg.ui.outlines.Outliner;

import java.awt.Component;
import java.util.List;

public class ListOutline extends ObjectOutline
{

	public ListOutline(Object o) {
		super(o);
		setName("List Outline of " + Stringify.printToString(o));
	}

	public void generateChildren() {
		List lst = (List) myObject;
		add(Jexa.makeOutlineComponent(new Integer(lst.size())), makeLabelComponent("size"));
		// The size is read again on each pass, so a list of 3 gives rows size, [0], [1], [2],
		// shown as size:, [0]: and so on through ObjectOutline's label suffix.
		for (int i = 0; i < lst.size(); i++) {
			add(Jexa.makeOutlineComponent(lst.get(i)), makeLabelComponent("[" + i + "]"));
		}
	}

	static public IOutlineComponentGenerator outlineGenerator = new IOutlineComponentGenerator() {
		public Component generateOutlineComponent(Object o) {
			Component comp = new ListOutline((List) o);
			comp.setForeground(defaultColor);
			return comp;
		}
		public String toString() { return("ListOutlineGenerator"); }
	};

	public static void initialize() {
		Outliner.putOutlineGenerator(List.class, outlineGenerator);
	}
	static {
	initialize();
	}
}
