/*
 * Lists a Collection's size, then each element as an unlabelled row in the iterator's order. The
 * static block registers the generator under Collection.class as soon as the class is loaded.
 */
package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.strings.Stringify;
import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;
import edu.mit.ai.psg.ui.outlines.Outliner;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;

public class CollectionOutline extends ObjectOutline
{

	public CollectionOutline(Object o) {
		super(o);
		setName("Collection Outline of " + Stringify.printToString(o));
	}

	public void generateChildren() {
		Collection collection = (Collection) myObject;
		add(Jexa.makeOutlineComponent(new Integer(collection.size())), makeLabelComponent("size"));
		Iterator iter = collection.iterator();
		while (iter.hasNext()) 
			add(Jexa.makeOutlineComponent(iter.next()));
	}

	static public IOutlineComponentGenerator outlineGenerator = new IOutlineComponentGenerator() {
		public Component generateOutlineComponent(Object o) {
			// A non-Collection argument fails this cast with ClassCastException. generateChildren
			// casts myObject again, so a CollectionOutline built directly from another object
			// fails when expanded.
			Component comp = new CollectionOutline((Collection) o);
			comp.setForeground(defaultColor);
			return comp;
		}
		public String toString() { return("CollectionOutlineGenerator"); }
	};

	public static void initialize() {
		Outliner.putOutlineGenerator(Collection.class, outlineGenerator);
	}
	static {
	initialize();
	}
}
