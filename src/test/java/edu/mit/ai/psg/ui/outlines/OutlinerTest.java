/*
 * Tests outline views. Outliner and Jexa build an OutlineTree component for a value, with the kind
 * of outline chosen by generators from most specific to default. Expanding a tree through its
 * actionPerformed, as its expander box does, fills it with a labelled view for each field, element
 * or entry. children and listed turn those children into "label value;" text that the tests
 * compare; other tests check layout and in-place regeneration.
 */
package edu.mit.ai.psg.ui.outlines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.mit.ai.psg.jexa.BeanOutline;
import edu.mit.ai.psg.jexa.CollectionOutline;
import edu.mit.ai.psg.jexa.Jexa;
import edu.mit.ai.psg.jexa.ListOutline;
import edu.mit.ai.psg.jexa.MapOutline;
import edu.mit.ai.psg.jexa.ObjectOutline;
import edu.mit.ai.psg.ui.shapes.MultiLineText;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import org.junit.Test;

// Components are built without a frame, so no display is needed.
public class OutlinerTest {
	public static class Point {
		/**
		 * As an object outline, Point shows its fields x and name; as a bean outline it shows its
		 * getter properties class and sum.
		 */
		int x = 3;
		String name = null;
		public int getSum () { return x + 1; }
	}

	// Expands the tree the way its expander box does and lists "label value" of each child.
	static String children (Component c) {
		OutlineTree tree = (OutlineTree) c;
		// The test fires the expander's action event directly rather than through a click.
		tree.actionPerformed (new ActionEvent (tree, ActionEvent.ACTION_PERFORMED, null));
		assertTrue (tree.isExpanded ());
		return listed (tree);
	}

	// "label value;" for each child; a null value has a plain text view.
	static String listed (OutlineTree tree) {
		StringBuffer buf = new StringBuffer ();
		for (int i = 0; i < tree.getChildrenCount (); i++) {
			Component value = tree.getChildComponent (i);
			// A child that is itself a tree is printed through its root component, and any other
			// component through its own toString.
			buf.append (tree.getChildLabel (i) + " " + (value instanceof OutlineTree ? ((OutlineTree) value).getRootComponent () : value) + ";");
		}
		return buf.toString ();
	}

	@Test public void objectOutlineListsFields () {
		Component c = Outliner.makeOutlineComponent (new Point ());
		assertTrue (c instanceof ObjectOutline);
		assertEquals ("x: 3;name: null;", children (c));
		// java.io is not opened to this module: File's private fields are left out.
		assertEquals ("n: 2;", children (Outliner.makeOutlineComponent (new Named ())));
	}

	static class Named extends java.io.File {
		int n = 2;
		Named () { super ("f"); }
	}

	@Test public void arrayListAndMapOutlinesListEntries () {
		// An array lists its length first, then each index with the value; strings are quoted.
		assertEquals ("length: 2;[0]: \"a\";[1]: null;", children (Jexa.makeOutlineComponent (new String[] {"a", null})));
		Vector v = new Vector ();
		v.addElement ("b");
		assertTrue (Jexa.makeOutlineComponent (v) instanceof ListOutline);
		assertEquals ("size: 1;[0]: \"b\";", children (Jexa.makeOutlineComponent (v)));
		HashMap map = new HashMap ();
		map.put ("k", v);
		map.put ("j", null);
		Component c = Jexa.makeOutlineComponent (map);
		assertTrue (c instanceof MapOutline);
		// A map lists its size and then each key with its value, here "j" before "k"; the nested
		// vector shows in its printed form.
		assertEquals ("size: 2;\"j\": null;\"k\": [\"b\"];", children (c));
		assertTrue (Jexa.makeOutlineComponent (new Hashtable ()) instanceof MapOutline);
		map.put (null, "n");
		// A null key is accepted and shown as null, listed here before the other keys.
		assertEquals ("size: 3;null: \"n\";\"j\": null;\"k\": [\"b\"];", children (Jexa.makeOutlineComponent (map)));
		HashSet set = new HashSet ();
		set.add ("s");
		// Set elements have no label, so listed prints "null" where a label would go, with no
		// colon.
		assertEquals ("size: 1;null \"s\";", children (Jexa.makeOutlineComponent (set)));
		Dict d = new Dict ();
		d.h.put ("one", new Integer (1));
		// Dict is a Dictionary but not a Map. Its outline lists the size and the entry, with the
		// key "one" unquoted, and then lists the field h as an object field.
		assertEquals ("size: 1;one: 1;h: {\"one\"=1};", children (Jexa.makeOutlineComponent (d)));
	}

	// A Dictionary that is no Map.
	static class Dict extends Dictionary {
		/**
		 * All operations delegate to this table.
		 */
		Hashtable h = new Hashtable ();
		public int size () { return h.size (); }
		public boolean isEmpty () { return h.isEmpty (); }
		public Enumeration keys () { return h.keys (); }
		public Enumeration elements () { return h.elements (); }
		public Object get (Object k) { return h.get (k); }
		public Object put (Object k, Object v) { return h.put (k, v); }
		public Object remove (Object k) { return h.remove (k); }
	}

	// A root that nobody sized gets its preferred size, and the children stack below it.
	@Test public void treeLaysOutItsRootAboveItsChildren () {
		// A plain anonymous Component whose only setting is its preferred size.
		Component root = new Component () { };
		root.setPreferredSize (new Dimension (40, 10));
		OutlineTree tree = new OutlineTree (root);
		tree.add (new OutlineTree (new MultiLineText ("child")), null);
		// The tree is expanded directly, without an action, so that doLayout places the child.
		tree.setExpanded (true);
		tree.doLayout ();
		// The root was never sized, so layout gives it its preferred 40 by 10. The child
		// (component 1) starts at y = 10, just below the root, and the tree's preferred height is
		// 10 plus the child's height.
		assertEquals (new Dimension (40, 10), root.getSize ());
		assertEquals (10, tree.getComponent (1).getY ());
		assertEquals (10 + tree.getComponent (1).getHeight (), tree.getPreferredSize ().height);
	}

	@Test public void generatorsRunFromMostSpecificToDefault () {
		// For an ArrayList the generators run from list to collection to object to the default,
		// while a null value gets only the default.
		assertEquals (new Vector (java.util.Arrays.asList (new Object[] {ListOutline.outlineGenerator,
				CollectionOutline.outlineGenerator, ObjectOutline.outlineGenerator, Outliner.defaultGenerator})),
				Outliner.outliner.getAllGenerators (new ArrayList ()));
		assertEquals (new Vector (java.util.Arrays.asList (new Object[] {Outliner.defaultGenerator})),
				Outliner.outliner.getAllGenerators (null));
	}

	@Test public void regenerateReplacesTheViewInPlace () {
		Container list = new VerticalList ();
		Point p = new Point ();
		Component old = Outliner.makeOutlineComponent (p);
		list.add (old);
		// Regenerating with the bean generator swaps old for a new view in the same container, so
		// the list still holds one component, now an expanded BeanOutline.
		new DoRegenerateComponentAdapter (p, BeanOutline.outlineGenerator, old).actionPerformed (null);
		assertEquals (1, list.getComponentCount ());
		Component c = list.getComponent (0);
		assertTrue (c instanceof BeanOutline);
		assertTrue (((OutlineTree) c).isExpanded ());
		// The bean outline lists getter properties: class from getClass, and sum from getSum,
		// which is x + 1 = 4.
		assertEquals ("class: class edu.mit.ai.psg.ui.outlines.OutlinerTest$Point;sum: 4;", listed ((OutlineTree) c));
	}
}
