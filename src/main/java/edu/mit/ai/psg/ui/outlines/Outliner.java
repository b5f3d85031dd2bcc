package edu.mit.ai.psg.ui.outlines;

import edu.mit.ai.psg.ui.patches.CloseableFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/** 
 * <p>The Outliner class is a static AWT component factory. Given
 *  an outline component generator that will produce something, it returns
 *  a like-shaped component that represents the generated thing.
 *  The top level does the generation, while the outlined component should
 *  be appropriate intermediate types for any children of the outlined item.
 *  The outliner maintains a registry of mappings from item type to
 *  specific generators suitable for that type.</p>
 * 
 * <p>This is one variation of a "Model View Component" design approach.
 *  In this version, the main type of interface instance makes view components
 *  (of separate class) because the tree of objects forms a hierarchy and
 *  controls further redisplay.
 * 
 * <p>The outliner presumes that its clients' view components will be
 *  displayed in a ScrollPane, and thus will call back when the view
 *  needs to be updated, regardless of whether or not the user has clicked
 *  on any particular component.  Outlinable components therefore must
 *  do their layout themselves by overriding <code>Container.doLayout</code>
 *  or <code>LayoutManager.layoutContainer</code>.
 * 
 * <p>The outliner assumes that your outline components will have their
 *  bounds internally set correctly.  This means, among other things,
 *  that it's *possible* to draw right onto such a thing.</p>
 */

public class Outliner {
	/**
	 * Static entry points hand work to this shared instance.
	 */
	public static Outliner outliner = new Outliner ();				// The main Outliner instance to which we defer work.

	/**
	 * A Hashtable, so null classes or generators can't be registered; put throws
	 * NullPointerException. Lookups are by exact Class, with no inheritance.
	 */
	public static Map generators = new Hashtable ();				// Mappings from class to component generator.
	public static IOutlineComponentGenerator defaultGenerator = new ToStringComponentGenerator ();

	static {
		edu.mit.ai.psg.jexa.Jexa.ensureInitialized ();				// The object outlines are the standard generators.
	}

	// Add decor listeners to the given component (that should now be a member of a finished view component that
	// showed some represntation of the given object at top level.
	public void addListeners (Object object, Component component) {
		component.addMouseListener (new OutlineMouseListener (object, component));
																		// Set up and show a menu on mouse event if appropriate.
	} // end of addListeners method.

	// Add top-level items to a default menu.
	public void addPopupMenuItems (PopupMenu popupMenu, Object object, Component component) {
		// Generic items always come after a separator, below the component's own items.
		popupMenu.addSeparator ();										// Yup, start next section
		MenuItem selectionItem;
		selectionItem = new MenuItem ("Display Outline in own Frame");
		selectionItem.addActionListener (new DoOutlineFrameAdapter (object));
		popupMenu.add (selectionItem);

		// With a null object only the frame item is offered, because there is nothing to look up
		// generators for.
		if (object != null) {
			Enumeration generatorEnum = getAllGenerators (object).elements ();
			IOutlineComponentGenerator generator;
			while (generatorEnum.hasMoreElements ()) {						// For each item, in turn ...
				generator = (IOutlineComponentGenerator) generatorEnum.nextElement ();
																		// Get who makes this sort of object.
				selectionItem = new MenuItem ("Regenerate with " + generator);
				selectionItem.addActionListener (new DoRegenerateComponentAdapter (object, generator,
						component));							// Make a regenerator for this generator.
				popupMenu.add (selectionItem);							// Add it.
			}
		}
	}

	// Gte vector list of all generators for a given object.
	public Vector getAllGenerators (Object object) {
		// Ordered from most to least specific, running up the class chain. A class's interfaces
		// are searched only when the class itself has no generator, and the default generator
		// comes last.
		Vector answer = new Vector ();
		// First, get generator assigned directly to any superclass of this objject's class.
		if (object != null) {
			Class objectClass = object.getClass ();
			while (objectClass != null) {
				IOutlineComponentGenerator generator = getExactOutlineGenerator (objectClass);
				if (generator == null) {							// No generator for this object's exact class?
					Stack interfaces = new Stack ();				// If not, get its normal interfaces ...
					// Added interfaces go to the bottom and pop takes the top, so the search is
					// breadth first with each level in reverse declared order. E.g. a class
					// implementing A and B, where B extends C, checks B, A, then C.
					interfaces.addAll (0, Arrays.asList (objectClass.getInterfaces ()));
					Class anInterface;
					while (! interfaces.isEmpty ()) {				// Keeping going 'til we run out the best family tree.
						anInterface = (Class) interfaces.pop ();
						generator = getExactOutlineGenerator (anInterface);
																	// Exact lookup only, no inheritance.
						if (generator != null) {					// We might have a generator after all?
							if (! answer.contains (generator)) {	// Yup, keep it.
								answer.addElement (generator);
							}
						}									// Either way ...
						interfaces.addAll (0, Arrays.asList (anInterface.getInterfaces ()));
													// Add grandparent interfaces in turn to look through.
					}
				} else {											// We've got a generator for this class.
					// Added without the duplicate check used for interfaces.
					answer.addElement (generator);					// Announce the winner (in the category of just us, anyway).
				}
				objectClass = objectClass.getSuperclass ();			// Move our search up one class level in this heirarchy.
			}
		}

		// Finally, add whatever 'default' generator we're acting with, etc.
		if ((defaultGenerator != null) && (! answer.contains (defaultGenerator))) {
			answer.addElement (defaultGenerator);
		}
		return answer;
	} // end of getAllGenerators method.

	// Ask for the generator directly assigned to the given class.  That is,
	// forget any inheritance ... if we've directly assigned a like class.
	// If so, that's the answer.  Otherwise the answer is null.
	public IOutlineComponentGenerator getExactOutlineGenerator (Class generatorsClass) {
		return (IOutlineComponentGenerator) generators.get (generatorsClass);
	} // end of getExactOutlineGenerator method.

	// Get what we'd use to generate an outline component based on a given value object's class.
	public static IOutlineComponentGenerator getMostSpecificGenerator (Object object) {
		return outliner.getMostSpecificGeneratorImpl (object);
	} // end of getMostSpecificGenerator method.

	// Instance worker - get what we'd use to generate an outline component based on a given value object's class.
	public IOutlineComponentGenerator getMostSpecificGeneratorImpl (Object object) {
		IOutlineComponentGenerator ans = null;
		// Search superclasses for a generator.
		if (object != null) {
			Class objectClass = object.getClass ();
			while (objectClass != null) {
				ans = getExactOutlineGenerator (objectClass);
				if (ans != null) {
					return ans;										// Termination of this loop and of the search overall!
				} else {											// No generator for this object's exact class?
					Stack interfaces = new Stack ();				// If not, get its normal interfaces ...
					interfaces.addAll (0, Arrays.asList (objectClass.getInterfaces ()));
					Class anInterface;
					while (! interfaces.isEmpty ()) {				// Keeping going 'til we run out the best family tree.
						anInterface = (Class) interfaces.pop ();
						ans = getExactOutlineGenerator (anInterface);
																	// NOT the inheriting way!
						if (ans != null) {							// We have a generator after all?
							return ans;								// Yup, that's the winner.
						}										// Either way ...
						interfaces.addAll (0, Arrays.asList (anInterface.getInterfaces ()));
													// Add grandparent interfaces in turn to look through.
					}
				}
				objectClass = objectClass.getSuperclass ();		// Move our search up one class level in this heirarchy.
			}
		}

		// Finally, see what mre generic generator we're acting with.
		return defaultGenerator;
	} // end of getMostSpecificGeneratorImpl method.

	// Make an outline component that shows the given value object.
	public static Component makeOutlineComponent (Object object) {
		return outliner.makeOutlineComponentImpl (object);
	} // end of makeOutlineComponent method.

	// Worker method to make an outline component that shows the given value object.
	public Component makeOutlineComponentImpl (Object object) {
		Component ans;
		// Returns null only when nothing matches and defaultGenerator has been set to null;
		// generateOutlineComponent then throws NullPointerException.
		IOutlineComponentGenerator generator = getMostSpecificGenerator (object);
		ans = generator.generateOutlineComponent (object);
		// Attaches the popup menu listener, which carries the regenerate and frame actions.
		addListeners (object, ans);										// Give expansion and updating abilities.
		return ans;
	} // end of makeOutlineComponentImpl method.

	// Make and show a frame that displays the given object.
	public static Frame makeOutlineFrame (Object object) {
		return outliner.makeOutlineFrameImpl (object);
	}

	// Make and show a frame that displays the given object with the given title.
	public static Frame makeOutlineFrame (Object object, String title) {
		return outliner.makeOutlineFrameImpl (object, title);
	}

	// Worker method to make and show a frame that displays the given object with a title we'll make up.
	public Frame makeOutlineFrameImpl (Object object) {
		return makeOutlineFrameImpl (object, ("O:" + object));
	}

	// Worker method to make and show a frame that displays the given object with a given title.
	public Frame makeOutlineFrameImpl (Object object, String title) {
		Frame view = new CloseableFrame (title);						// Make a frame to hold the outline and call its top level.
		ScrollPane scroller = new ScrollPane ();
		view.add (scroller, BorderLayout.CENTER);
		Container container = new VerticalList ();
		scroller.add (container);
		// E.g. insets of 4 on every side give 292 by 292.
		view.setSize (300 - view.getInsets ().left - view.getInsets ().right,
				300 - view.getInsets ().top - view.getInsets ().bottom);
		Component objectComponent = makeOutlineComponent (object);
		// Children are generated before expanding, so the expanded tree has content to lay out.
		if (objectComponent instanceof OutlineTree) {
			((OutlineTree) objectComponent).generateChildren ();
			((OutlineTree) objectComponent).setExpanded (true);
		}
		container.add (objectComponent);
		// Without this validate the new components keep their initial zero-size layouts.
		container.validate ();											// Get rid of initial zero-size layouts.
		view.show ();													// Make view frame visible in its own window.
		return view;
	} // end of makeOutlineFrameImpl method.

	// Register the given generator as the way to convert the given class into a component.
	public static void putOutlineGenerator (Class generatorsClass, IOutlineComponentGenerator generator) {
		// Replaces any generator already registered for exactly this class.
		generators.put (generatorsClass, generator);
	} // end of putOutlineGenerator method.

	// Delete generator (if any) for the given class.
	public static void removeOutlineGenerator (Class generatorsClass) {
		generators.remove (generatorsClass);
	} // end of removeOutlineGenerator method.
} // end of Outliner class.
