package edu.mit.ai.psg.ui.outlines;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * This class handles a mouse event at an outline component.  It knows
 * a bit about MVC menu structure, so it's plugged into the
 * system at several places where the outliner has explicit view
 * or model knowledge.
 * <p>
 * Description: my part of my model-view-controller package. Handles
 *   mouse clicks on model items, and puts up menus, etc.
 **/

public class OutlineMouseListener
		extends MouseAdapter
		implements MouseListener {

	/**
	 * Model object the menu acts on; its regenerate and frame items are built for this object.
	 */
	Object myObject;												// What our component's representing.
	Component myComponent;											// What our component is.
	PopupMenu lastPopupMenu = null;									// Menu we showed last, if any.

	public static int dbgLev = 0;									// Controls verbosity of debugging output.

	// Constructor - to remember what to show and where.
	public OutlineMouseListener (Object newObject, Component newComponent) {
		myObject = newObject;										// Remember what this object is a model of.
		myComponent = newComponent;									// And what our component is.
	} // end of OutlineMouseListener constructor.

	// Debugging output method.  Display message.
	public static void dbgOut (String message) {
		System.out.println (message);								// Send it where it needs to go.
	}

	// Is this a mouse event that pops up a menu?
	public boolean isPopupTrigger (MouseEvent e) {
		// Only presses count, so the call from mouseReleased never opens a menu. In AWT, META_MASK
		// and ALT_MASK equal the right and middle button masks, so those buttons count as
		// modifiers here.
		return ((e.getID () == MouseEvent.MOUSE_PRESSED)
				&& ((e.getModifiers () & (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK
						| InputEvent.META_MASK | InputEvent.ALT_MASK)) != 0));
														// If mouse pressed with a modifier key or a non-primary button, it's a menu request.
	} // end of isPopupTrigger method.

	// Respond to mouse pressed event.
	public void mousePressed (MouseEvent e) {
		if (dbgLev > 0) {												// Chit chat?
			dbgOut ("OutlineMouseListener received event " + e);				// Say what we got.
		}
		if (isPopupTrigger (e)) {										// Is this a menu request?
			popup (e);
		}
	} // end of mousePressed method.

	// Respond to mouse released event.
	public void mouseReleased (MouseEvent e) {
		if (dbgLev > 0) {												// Chit chat?
			dbgOut ("OutlineMouseListener received event " + e);				// Say what we got.
		}
		if (isPopupTrigger (e)) {										// Is this a menu request?
			popup (e);
		}
	} // end of mouseReleased method.

	// Show a menu.
	public void popup (MouseEvent e) {
		if (dbgLev > 0) {												// Want progress reports?
			dbgOut ("  Popup triggered.");
		}
		if (lastPopupMenu != null) {										// Showed one before?
			myComponent.getParent ().remove (lastPopupMenu);				// Yes, drop it, so menus don't pile up in the tree.
		}
		PopupMenu popupMenu = new PopupMenu ();							// Make the menu we'll show.
		// Trees supply their own title and items. Any other component gets its toString as the
		// title.
		if (myComponent instanceof OutlineTree) {							// Want to delegate decoration cofigger?
			((OutlineTree) myComponent).addPopupMenuTitle (popupMenu);			// Yes, have him add whatever title he wants.
			((OutlineTree) myComponent).addPopupMenuItems (popupMenu);			// Also let him add whatever other items he wants.
		} else {														// Simple assignment.
			popupMenu.add (new MenuItem (myComponent.toString ()));			// Generic method of making a title.
		}
		// The frame and regenerate items always follow the component's own items, after a
		// separator.
		Outliner.outliner.addPopupMenuItems (popupMenu, myObject, myComponent);
															// Also, generic menu items.
		myComponent.getParent ().add (popupMenu);						// Make the menu part of the tree ...
		lastPopupMenu = popupMenu;										// (Remember it, to drop it next time.)
		popupMenu.show (myComponent, e.getX (), e.getY ());				// And aim it at where it'll be shown.
	} // end of popup method.
} // end of OutlineMouseListener class.
