package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.strings.Stringify;
import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;
import edu.mit.ai.psg.ui.outlines.Outliner;

import java.awt.Component;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeSet;

public class MapOutline extends ObjectOutline
{

	public MapOutline(Object o) {
		super(o);
		setName("Map Outline of " + Stringify.printToString(o));
	}

	public void generateChildren() {
		Map mp = (Map) myObject;
		add(Jexa.makeOutlineComponent(new Integer(mp.size())), makeLabelComponent("size"));
		Iterator iter;
		// Keys are listed in sorted order. A SortedMap already iterates in order; otherwise the
		// keys are copied into a TreeSet. Keys that are not mutually Comparable raise
		// ClassCastException, and a null key NullPointerException; both fall back to the map's own
		// order.
		if (mp instanceof SortedMap)
			iter = mp.keySet().iterator();
		else try { 
			iter = new TreeSet(mp.keySet()).iterator();
		}
		catch (ClassCastException | NullPointerException ex) {
			iter = mp.keySet().iterator();
		}
		while (iter.hasNext()) {
			Object key = iter.next();
			// Each value is labelled with the printed form of its key.
			add(Jexa.makeOutlineComponent(mp.get(key)), makeLabelComponent(Stringify.printToString(key)));
		}
	}

	static public IOutlineComponentGenerator outlineGenerator = new IOutlineComponentGenerator() {
		public Component generateOutlineComponent(Object o) {
			Component comp = new MapOutline((Map) o);
			comp.setForeground(defaultColor);
			return comp;
		}
		public String toString() { return("MapOutlineGenerator"); }
	};

	public static void initialize() {
		Outliner.putOutlineGenerator(Map.class, outlineGenerator);
	}
	static {
	initialize();
	}
}
