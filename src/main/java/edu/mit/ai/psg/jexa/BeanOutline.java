/*
 * Shows an object in the outline by its JavaBeans properties instead of its fields. Arrays get a
 * length row and one row per element, and any other non-null object gets one row per readable
 * property, named by the property and built from the getter's result. Rows are built when
 * generateChildren runs, which the inherited actionPerformed calls on first expansion. No static
 * block registers the generator, so it takes effect only when initialize is called.
 */
package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.strings.Stringify;
import edu.mit.ai.psg.ui.outlines.IOutlineComponentGenerator;
import edu.mit.ai.psg.ui.outlines.Outliner;

import java.awt.Component;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

public class BeanOutline
extends ObjectOutline
{
	/**
	 * Empty argument array reused for every no-argument getter call.
	 */
	static final Object[] noArgs = new Object[0];
	
	public BeanOutline(Object o) {
		super(o);
		setName("Bean Outline of " + Stringify.printToString(o));
	}

	public void generateChildren() {
		if (myObject == null) return;
		Class theClass = myObject.getClass();
		if (theClass.isArray()) {
			add(Jexa.makeOutlineComponent(new Integer(Array.getLength(myObject))), makeLabelComponent("length"));
			for (int i = 0; i < Array.getLength(myObject); i++)
				add(Jexa.makeOutlineComponent(Array.get(myObject, i)), makeLabelComponent("[" + i + "]"));
		}
		else try {
			// Introspector includes inherited properties, so every bean also gets a class row from
			// getClass.
			BeanInfo bi = Introspector.getBeanInfo(theClass);
			PropertyDescriptor pda[] = bi.getPropertyDescriptors();
			for (int i = 0; i < pda.length; i++) {
				PropertyDescriptor pd = pda[i];
				if (pd.getReadMethod() != null) {
					String name = pd.getName();
					Object value = null;
					try {
					value = pd.getReadMethod().invoke(myObject,noArgs);
					} catch (InvocationTargetException ie) {
						// getTargetException is what the getter itself threw, so the row shows
						// that error as text and the remaining properties are still listed.
						value = "<Exception invoking " + pd.getReadMethod().getName() + "(): " +
								ie.getTargetException() + ">";
					} catch (Exception ee) {
						value = "<Exception in call " + pd.getReadMethod().getName() + "(): " + ee.toString() + ">";
					}
					add(Outliner.makeOutlineComponent(value), makeLabelComponent(name));
				}
			}
		}
		catch (IntrospectionException ie) {
			add(makeLabelComponent("<Exception introspecting content: " + ie + ">"));
		}
		catch (SecurityException se) {
			add(makeLabelComponent("<Exception introspecting content: " + se + ">"));
		}
	}

	static public IOutlineComponentGenerator outlineGenerator = new IOutlineComponentGenerator() {
		public Component generateOutlineComponent(Object o) {
			Component comp = new BeanOutline(o);
			comp.setForeground(defaultColor);
			return comp;
		}
		public String toString() { return("BeanOutlineGenerator"); }
	};

	public static void initialize() {
		// The key is java.lang.Object, the same key ObjectOutline.initialize uses.
		Outliner.putOutlineGenerator(Object.class, outlineGenerator);
	}
}
