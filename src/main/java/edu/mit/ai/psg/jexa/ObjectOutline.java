/*
 * Shows any object as an expandable outline node whose children are its instance fields, read by
 * reflection. The node label is the object's printed, prettified form. Children are made by
 * generateChildren the first time actionPerformed sees the node unexpanded and childless.
 * Subclasses override generateChildren to list entries instead, while reusing the labels and
 * colour set here. Arrays are listed by index rather than by field.
 */
package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.strings.Prettify;
import edu.mit.ai.psg.strings.Stringify;
import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;
import edu.mit.ai.psg.ui.outlines.OutlineTree;
import edu.mit.ai.psg.ui.outlines.Outliner;
import edu.mit.ai.psg.ui.shapes.MultiLineText;

import java.awt.Color;
import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ReflectPermission;
import java.security.AccessControlException;

public class ObjectOutline extends OutlineTree
{
	public Object myObject;
	public static Color defaultColor = new Color(0, 70, 70);
	
	public ObjectOutline(Object o) {
		super(new MultiLineText(Prettify.string(Stringify.printToString(o))));
		myObject = o;
		setName("Reflection Outline of " + Stringify.printToString(o));
		// Preexpand things that are trivially fully expanded
		if (o == null || o instanceof Number || o instanceof Character || o instanceof Boolean) {
			// Values with no parts are marked expanded so actionPerformed never generates children
			// for them.
			setExpanded(true);
		}
	}
	public void actionPerformed(ActionEvent e) {
		// Children are built only once, because after the first build hasChildren is true; they
		// are added before super.actionPerformed handles the event.
		if (!(isExpanded() || hasChildren()))
			generateChildren();
		super.actionPerformed(e);
	}
	public void addPopupMenuTitle(PopupMenu pm) {
		pm.add(new MenuItem(Stringify.printToString(myObject)));
	}

	private static ReflectPermission reflectPermission =
			new ReflectPermission("suppressAccessChecks");

	public void generateChildren() {
		if (myObject == null) return;
		Class theClass = myObject.getClass();
		if (theClass.isArray()) {
			add(Jexa.makeOutlineComponent(new Integer(Array.getLength(myObject))), makeLabelComponent("length"));
			for (int i = 0; i < Array.getLength(myObject); i++)
				add(Jexa.makeOutlineComponent(Array.get(myObject, i)), makeLabelComponent("[" + i + "]"));
		}
		
		else {
			// If a security manager denies suppressAccessChecks, only public fields are listed;
			// with no security manager, private ones are listed too.
			boolean canReflect = true;
			try {
				SecurityManager security = System.getSecurityManager();
				if (security != null) {
					security.checkPermission(reflectPermission);
				}
			}
			catch (AccessControlException e) {
				canReflect = false;
			}

			try {
				if (canReflect) {
					// Java reflection is enabled, so introspect on the object
					while (theClass != null) {
						Field fs[] = theClass.getDeclaredFields();
						for (int i = 0; i < fs.length; i++) {
							try {
								Field f = fs[i];
								if (!Modifier.isStatic(f.getModifiers())) {
									if (!Modifier.isPublic(f.getModifiers()))
										f.setAccessible(true);
									// A field that cannot be opened or read is skipped by the
									// catches below, and the remaining fields still appear.
									add(Jexa.makeOutlineComponent(f.get(myObject)), makeLabelComponent(f.getName()));
								}
							}
							catch (SecurityException se) { }
							catch (IllegalAccessException iae) { }
							catch (InaccessibleObjectException ioe) { }	// A field of a module closed to us is skipped.
						}
						theClass = theClass.getSuperclass();
					}
				} else {
					// Java reflection is disabled, so only introspect on public fields
					Field fs[] = theClass.getFields();
					for (int i = 0; i < fs.length; i++) {
						Field f = fs[i];
						if (!Modifier.isStatic(f.getModifiers()))
							add(Jexa.makeOutlineComponent(f.get(myObject)), makeLabelComponent(f.getName()));
					}
				}
			} catch (SecurityException ex) {
				System.out.println(ex);
			} catch (IllegalAccessException ex) {
				System.out.println(ex);
			} catch (IllegalArgumentException ex) {
				System.out.println(ex);
			}
		}
	}

	static public IOutlineComponentGenerator outlineGenerator = new IOutlineComponentGenerator() {
		public Component generateOutlineComponent(Object o) {
			Component comp = new ObjectOutline(o);
			comp.setForeground(defaultColor);
			return comp;
		}
		public String toString() { return("ObjectOutlineGenerator"); }
	};

	public static void initialize() {
		Outliner.putOutlineGenerator(Object.class, outlineGenerator);
	}
	
	public Component makeLabelComponent(String str) {
		// Every label gets a colon, so a field named count shows as count:, and this includes
		// labels made by subclasses.
		Component comp = super.makeLabelComponent(str + ":");
		comp.setForeground(defaultColor);
		return comp;
	}

}
