package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.ui.outlines.Outliner;

import java.awt.Component;

/**
 * Entry point of the object outlines: registers them with the Outliner and makes components.
 */
public class Jexa {
	public static Object mousedObject;					// Last object picked through a menu.
	static boolean initialized = false;

	// Registers the reflection outline for Object and the Collection, List, Map and Dictionary
	// outlines, once. A generator registered later (e.g. BeanOutline.initialize()) is kept.
	public static void ensureInitialized () {
		if (initialized) return;
		initialized = true;
		ObjectOutline.initialize ();
		CollectionOutline.initialize ();
		ListOutline.initialize ();
		MapOutline.initialize ();
		DictionaryOutline.initialize ();
	}

	public static Component makeOutlineComponent (Object o) {
		ensureInitialized ();
		return Outliner.makeOutlineComponent (o);
	}
} // end of Jexa class.
