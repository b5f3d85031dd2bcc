package edu.mit.ai.psg.ui.outlines;

import edu.mit.ai.psg.ui.shapes.MultiLineText;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

/**
 * Component 0 is the root, which is never wrapped. Every later component is an OutlineTreeChild
 * wrapping one child and its optional label.
 */
public class OutlineTree								// View part of model-view-component GUI tree.
		extends Panel									// Lays out root-component + expander + children.
		implements ActionListener {						// We'll watch our expander button for changes.

	boolean isExpanded = false;							// True if it's been expanded; false if not.
	ExpanderButton button = null;						// Expander button we create as needed.
	MouseListener doubleClickListener = null;			// Listener to trigger expander.

	/**
	 * The root occupies index 0, so child n is at component index n + 1.
	 */
	static final int childrenOffset = 1;				// Number of non-children components first in this container.

	// Action listening method - responds to button by toggling our isExpanded flag.
	public void actionPerformed (ActionEvent e) {
		// Reached from a button press or a double click on the tree. Only the button is told the
		// new state; expander controls are not rechecked here.
		isExpanded = ! isExpanded;							// Flip flag.
		if (button != null) {								// Got a button to tell?
			button.setExpanded (isExpanded);					// Yup, tell it new state.
		}
		invalidateAndRepaintTree ();						// Fix up local and tree layout, etc.
	}

	// Constructor - keep state info about expansion.
	public OutlineTree (Component rootComponent) {
		super ();											// Do generic constructor setup.
		// Calls the superclass directly, because the overriding addImpl rejects index 0 and would
		// wrap the root as a child.
		super.addImpl (rootComponent, null, 0);				// Add root component first.
		doubleClickListener = new MousePressAdapter (this, 2);	// Set up double-click listener helper.
		addOrRemoveExpanderControlsAsAppropriate ();		// Set up expander, if needed.
	} // end of OutlineTree constructor.

	protected void addImpl (Component comp, Object constraints, int index) {
		// Any index from 1 up, or -1 for append, is accepted. Index 0 would displace the root, so
		// it is refused.
		if ((index >= childrenOffset) || (index == -1)) {	// Proposed index OK?
			synchronized (getTreeLock ()) {							// For thread safety, lock ourself 'til we're done.
				// The constraints argument is taken as the child's label and must be a Component
				// or null. Anything else fails with ClassCastException.
				Component childComponent = new OutlineTreeChild ((Component)constraints, comp);
				// Children added while collapsed start hidden and disabled so they can't be seen
				// or clicked until a layout while expanded shows them.
				if (! isExpanded) {
					childComponent.setEnabled (false);
					childComponent.setVisible (false);
				}
				super.addImpl (childComponent, null, index);
			}
		} else {											// Bad index.
			throw new IllegalArgumentException ("Can't change root of OutlineTree; use index >= " + childrenOffset);
		}
	} // end of addImpl method.

	// Add expander button, if needed (and people care).
	void addOrRemoveExpanderControlsAsAppropriate () {					// Set up and discard expander button as needed.  
		// Only nested trees get a button. A top-level tree, e.g. one placed straight in a
		// VerticalList, has no OutlineTreeChild parent and stays without one.
		if (getParent () instanceof OutlineTreeChild) {						// If we've not been added yet, don't do anything.
																				// Are we higher than the root of the overall tree?
																				// (If not, don't need them at all).
			OutlineTreeChild parent = (OutlineTreeChild) getParent ();
			// A collapsed tree keeps a button even with no children yet, so the user can expand
			// it. An expanded tree without children loses it.
			if ((button == null)											// Got no button?
					&& ((! isExpanded)										// And we're collapsed?
					|| hasChildren ())) {									// Or, we're expanded and have children?
				// addButton calls back setButton, so button is non-null before this method runs
				// again.
				parent.addButton ();											// Yes, add an expander button.
				addMouseListener (doubleClickListener);							// And make a double click do the same thing.
			} else if ((button != null)										// Got a button?
					&& isExpanded											// And we're expanded?
					&& ! hasChildren ()) {									// And we don't have children?  If not, we don't need a button.
				parent.removeButton ();											// Yes, nuke button.
				removeMouseListener (doubleClickListener);						// And stop double clicks.
			}
		}
	} // end of addOrRemoveExpanderControlsAsAppropriate () method.

	public void addPopupMenuItems (PopupMenu popupMenu) {		// Add initial items to a popup menu.
	} // end of addPopupMenuItems method.

	public void addPopupMenuTitle (PopupMenu popupMenu) {		// Make a title for a popup menu.
		popupMenu.add (new MenuItem (getRootComponent ().getName ()));
	} // end of addPopupMenuTitle method.

	/**
	 * Shared by layout and size queries, so the size reported always matches what a layout would
	 * produce.
	 */
	Dimension calculateLayout (boolean doLayout) {		// Calculate our layout within ourselves -- root at top, children underneath.  If doLayout is true, inflict layout.  In any case return our preferred size.
		synchronized (getTreeLock ()) {								// For thread safety, lock ourself 'til we're done.
			Component me = getComponent (0);
			if (doLayout) {
				me.setLocation (0, 0);									// Yup, position our component at top of whatever space we have.
			}
			Rectangle myBounds = me.getBounds ();						// Start with our root component's info.
			if (myBounds.isEmpty ()) {									// Never sized? Then it takes its preferred size.
				myBounds.setSize (me.getPreferredSize ());
				if (doLayout) {
					me.setSize (myBounds.getSize ());
				}
			}
			if (isExpanded) {											// Got to lay out children?
				Rectangle childBounds;										// If so, make room for each child.
				for (int whichChild = childrenOffset; whichChild < getComponentCount (); whichChild += 1) {
																				// Lay out, in turn, each of our children.
					Component child = getComponent (whichChild);
					Dimension childDims = child.getPreferredSize ();
					// Each child's top is the running height. E.g. a root 20 high places the first
					// child, 15 high, at y = 20, and the next at y = 35. The x offset is 0 because
					// OutlineTreeChild does the indenting.
					childBounds = new Rectangle (0, myBounds.height, childDims.width, childDims.height);
																				// Stack children below us.
					if (doLayout) {
						child.setBounds (childBounds);					// Set real layout.
						child.setVisible (true);
						child.setEnabled (true);
					}
					myBounds = myBounds.union (childBounds);				// Add child's space to my space.
				}
			} else if (doLayout) {										// If not expanded, hide all our children.
				for (int whichChild = childrenOffset; whichChild < getComponentCount (); whichChild += 1) {
					Component child = getComponent (whichChild);
					child.setVisible (false);
					child.setEnabled (false);
				}
			}
			Dimension myDims = myBounds.getSize ();						// Add our root's and children's dimensions.
			if (doLayout) {
				setSize (myDims);										// Set real layout.
			}
			return myDims;
		}
	} // end of calculateLayout method.

	public void doLayout () {							// Format ourself -- root component on top, expander, children below to the right.
		calculateLayout (true);								// Chain up to do work.
	} // end of doLayout method.

	// Call this method to create a new set of children.  The default adds nothing.
	// If you override it to add your own children, you should probably also call
	// addOrRemoveExpanderControlsAsAppropriate ().
	public void generateChildren () {					// Add children to our list.
	} // end of generateChildren method.

	// Methods to report on child structure.

	// What's the nth child?
	public Component getChildComponent (int childNum) {
		return getTreeChildComponent (childNum).component;
	}

	// What's the nth child's label?
	public Component getChildLabel (int childNum) {
		return getTreeChildComponent (childNum).label;
	}

	// How many children do we have?
	public int getChildrenCount () {
		return getComponentCount () - childrenOffset;
	}

	// What's our minimum size?  Our preferred size.
	public Dimension getMinimumSize () {
		return getPreferredSize ();
	}

	// What's our preferred size?  Enough room for their associated components.
	public Dimension getPreferredSize () {
		return calculateLayout (false);
	}

	// Look into our structure for a root component.
	public Component getRootComponent () {
		return getComponent (0);
	}

	// Get our nth child in its internal form.
	private OutlineTreeChild getTreeChildComponent (int childNum) {
		// childNum is zero-based among the children; e.g. child 0 is component 1. An out-of-range
		// number throws from getComponent.
		return (OutlineTreeChild) super.getComponent (childNum + childrenOffset);
	}

	// Do we have children?
	public boolean hasChildren () {
		return getComponentCount () > childrenOffset;
	} // end of hasChildren method.

	// Fix up our layout from here up, then repaint.
	public void invalidateAndRepaintTree () {			// Fix local layout, all the way UP the tree, and repaint from the top.
		Component upperNode = this;								// Start at the top of this subtree.
		upperNode.invalidate ();										// Pitch layout here.
		// Stops at the first Window or ScrollPane, or at the top if there is neither. Validating
		// from there lets this tree's new size reach the scroll pane's viewport.
		while ((! (upperNode instanceof Window))						// See if we have a known root object ...
				&& (! (upperNode instanceof ScrollPane))				// (Could keep going up to get the ultimate root of the tree,
				&& (upperNode.getParent () != null)) {					// but this way is faster.)
			upperNode = upperNode.getParent ();
			upperNode.invalidate ();
		}
		upperNode.validate ();											// Fix up *all* layouts in upperNode's graph.
		upperNode.repaint ();											// Force the upperNode's structure on screen.
	} // end of invalidateAndRepaintTree method.

	// Answer whether or not we've been expanded.
	public boolean isExpanded () {
		return isExpanded;
	}

	// Ask if a given child component is the last child in our list.
	synchronized boolean isLastChild (Component childComponent) {
		// Identity test against the last component. Only OutlineTreeChild wrappers can match,
		// because the root is excluded once there are children.
		return hasChildren () && (childComponent == getComponent (getComponentCount () - 1));
	} // end of isLastChild method.

	// Hook to make a GUI component that'll show a label associated with each object, if any.
	// By default, return a MultiLineText showing the label.
	public Component makeLabelComponent (String label) {
		return new MultiLineText (label);
	} // end of makeLabelComponent method.

	// Associate a button with this tree.  Mainly useful for packages to maintain their own structure.
	void setButton (ExpanderButton newButton) {
		button = newButton;									// Just keep it.
		if (button != null) {										// Got non-null button?
			// -1 means any single press on the button toggles expansion.
			button.addMouseListener (new MousePressAdapter (this, -1));
																// Yes, add a listener so it will respond.
		}
	}

	// Tell us whether or not we've been expanded.
	public void setExpanded (boolean desiredIsExpanded) {
		// Setting the same state again does nothing. The flag is set before the expander check
		// because that check reads isExpanded.
		if (desiredIsExpanded != isExpanded) {				// Set really changed?
			isExpanded = desiredIsExpanded;						// Save our state.
			invalidate ();										// Trash any current layout.
			addOrRemoveExpanderControlsAsAppropriate ();		// Add or discard expander button.
			if (button != null) {									// Got an expander button?
				button.setExpanded (isExpanded);					// Yup, tell it we've been expanded, too.
				button.invalidate ();									// For good measure, invalidate associated button.
			}
		}
	} // end of setExpanded method.
} // end of OutlineTree class.
