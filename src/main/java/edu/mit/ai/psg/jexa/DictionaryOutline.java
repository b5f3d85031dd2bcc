package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;
import edu.mit.ai.psg.ui.outlines.Outliner;

import java.util.Dictionary;
import java.util.Enumeration;

public class DictionaryOutline extends ObjectOutline {
	public DictionaryOutline(Object o) {
		super(o);
	}

	/**
	 * Children are the size, then one value per key labelled "key:", then the dictionary object's
	 * own fields through ObjectOutline.
	 */
	public void generateChildren() {
		Dictionary dct = (Dictionary) myObject;
		add(Jexa.makeOutlineComponent(new Integer(dct.size())), makeLabelComponent("size"));
		Enumeration enm = dct.keys();
		while (enm.hasMoreElements()) {
			Object key = enm.nextElement();
			add(Jexa.makeOutlineComponent(dct.get(key)), makeLabelComponent("" + key));
		}
		// Also list the dictionary object's own fields
		super.generateChildren();
	}

	static public IOutlineComponentGenerator outlineGenerator = new DictionaryOutlineGenerator();

	public static void initialize() {
		Outliner.putOutlineGenerator(Dictionary.class, outlineGenerator);
	}

	static {
		// Loading this class registers its generator for java.util.Dictionary.
		initialize();
	}
}
