package edu.mit.ai.psg.ui.outlines;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

	/**
	 * Holds one tree child. Component is always added first, at index 0, with the optional label
	 * after it and the expander button added later.
	 */
	class OutlineTreeChild							// Subcomponent of an OutlineTree that displays one child of the tree.
			extends Panel {							// Associates expander and its children, if any.

		Component component;							// The actual child we're associated with.
		/**
		 * Width of the connector column at the left. Button, label and component all start at or
		 * after it.
		 */
		int indent = 12;								// Offset from left of subtree, and of associated items.
		ExpanderButton button = null;					// Expander button, or null if not needed.
		Component label = null;							// Label component, or null.

		OutlineTreeChild (Component newComponent) {	// Constructor -- initialize with newComponent and no label.
			super();										// Do default construction, then ...
			component = newComponent;						// Remember what we're associated with.
			super.add (newComponent);						// Put our component IN US.
			if (component instanceof OutlineTree) {			// Is it an OutlineTree?
				((OutlineTree) component).addOrRemoveExpanderControlsAsAppropriate ();
															// Set up and discard expander button as needed.
			}
		} // end of OutlineTreeChild constructor.

		OutlineTreeChild (Component labelComponent, Component newComponent) { // Constructor -- initialize with newComponent and labelComponent.
			this (newComponent);							// Notify chain constructor, then ...
			if (labelComponent != null) {					// Is a label component really given?
				label = labelComponent;							// Yes, save who it is.
				super.add (labelComponent);						// Put our label component IN US.
			}
		} // end of OutlineTreeChild constructor.

		void addButton () {								// Add expander button to our list.
			if ((button == null) && (component instanceof OutlineTree)) {
														// Got no button, and have a component that would want one?
				button = new ExpanderButton ();				// Yes, make a button.
				// Only trees get a button, so this cast and the one in removeButton hold whenever
				// button is non-null.
				button.addActionListener ((ActionListener) component);
				super.add (button);							// Put our button IN US.
				((OutlineTree) component).setButton (button);
														// Tell others involved in the component of its button.
				button.setExpanded (((OutlineTree) component).isExpanded ());
														// And for good measure tell the button if its involved in an expanded tree.
			}
		}

		protected void addImpl (Component comp, Object constraints, int index) {
														// If index == 0, component will replace anything that was there before.
			if (index == 0) {								// Want to insert at the front?
				if (component != null) {							// Yes, are we replacing anything?
					remove (component);								// Yup, discard it (and in particular any associated expander button).
				}
				component = comp;								// Set up for ourselves.
				super.addImpl (comp, constraints, index);		// Do normal add work.
				if (component instanceof OutlineTree) {
					((OutlineTree) component).addOrRemoveExpanderControlsAsAppropriate ();
				}
			} else {
				// The constructor's adds arrive here with index -1 and do not touch component.
				super.addImpl (comp, constraints, index);		// No, just insert it where requested.
			}
		} // end of addImpl method.

		// Redo layout of self prior to display.  Answer how big we need to be, and do the real work if asked.
		Dimension calculateLayout (boolean doLayout) {
			synchronized (getTreeLock ()) {							// For thread safety, lock ourself 'til we're done.
				// Starts as the indent square, 12 by 12, so the connector column is always
				// reserved.
				Rectangle mySize = new Rectangle (0, 0, indent, indent);
																// Start with enough room for expander button, if any.
				if (button != null) {								// Got an expander button?
					Dimension buttonSize = button.getPreferredSize ();
					// Centers the button on the horizontal connector: with a 9 by 9 button, y = 6
					// - 4 = 2, giving bounds (12, 2, 9, 9). The width so far then becomes 21.
					Rectangle buttonBounds = new Rectangle (indent, indent / 2 - buttonSize.height / 2, buttonSize.width, buttonSize.height);
																// Position near component, close to label.
					if (doLayout) {
						button.setBounds (buttonBounds);					// And, if asked, format it.
					}
					mySize = mySize.union (buttonBounds);		// This area is now also part of our size.
				}
				if (label != null) {								// Got a label?
					Dimension labelSize = label.getPreferredSize ();
					// Leaves a 3-pixel gap: x = 24 after a button, or 15 without one.
					Rectangle labelBounds = new Rectangle (mySize.width + 3, 0, labelSize.width, labelSize.height);
																// Put our label next to the button, if any.
					if (doLayout) {
						label.setBounds (labelBounds);					// And, if asked, format it.
					}
					mySize = mySize.union (labelBounds);		// This area is now also part of our size.
				}
				if (component != null) {							// Got a component?
					Dimension componentSize = component.getPreferredSize ();
					// Placed after whatever came before: with a button and a 40-wide label, x = 24
					// + 40 + 3 = 67.
					Rectangle componentBounds = new Rectangle (mySize.width + 3, 0, componentSize.width, componentSize.height);
																// Put our main component next to the label and button, if any.
					if (doLayout) {
						component.setBounds (componentBounds);			// And, if asked, format it.
					}
					mySize = mySize.union (componentBounds);	// This area is now also part of our size.
				}
				Dimension theSize = mySize.getSize ();
				if (doLayout) {
					setSize (theSize);							// And, if asked, format ourselves.
				}
				return theSize;
			}
		} // end of calculateLayout method.

		public void doLayout () {						// Place our stuff.
			calculateLayout (true);							// Chain up to get or set right layout.
		} // end of doLayout method.

		ExpanderButton getButton () {					// Return the expander button associated with us (if any).
			return button;
		}

		Component getComponent () {						// Return the component associated with us.
			return component;
		}

		Component getLabel () {							// Return the label component associated with us (if any).
			return label;
		}

		public Dimension getMinimumSize () {			// Calculate minimum size -- enough room for everything.
			return getPreferredSize ();						// We like all the room we can get, so ask what it is.
		}

		public Dimension getPreferredSize () {			// Calculate preferred size -- enough room for everything.
			return calculateLayout (false);					// Ask what we want, but don't force it.
		}

		public void paint (Graphics g) {				// Paint, then draw the tree connector lines.
			super.paint (g);								// Do what our superclass wants.
			boolean isLastChild = (getParent () instanceof OutlineTree) && ((OutlineTree) getParent ()).isLastChild (this);
																// Are we the last child?  (Make that obscure test once.)
			int x = indent / 2;								// First, where the line's going.  X spot is halfway in our leftmost indent, y start at top of us.
			// The last child's vertical connector stops at the elbow (y = 6). Other children run
			// it to the bottom, so it joins the next sibling's line.
			int y2 = isLastChild ? indent / 2 : getSize ().height - 1;
															// y end is either half-way or (if we have more siblings) the bottom of us.
			int x2 = indent;								// Horizontal line ends at the indent.
			Rectangle lineRect = new Rectangle (x, 0, indent, y2);	// Rectangle we'll use to decide whether or not to clip.
			// Skips drawing when the connector area lies outside the clip. This assumes paint
			// always gets a non-null clip.
			if (g.getClipBounds ().intersects (lineRect)) {	// Visible?
				g.drawLine (x, 0, x, y2);							// Vertical line.
				g.drawLine (x, indent / 2, x2, indent / 2);		// Horizontal line toward our contents.
			}
		} // end of paint method.

		public void remove (int index) {				// Remove an item from our insides.
			if (index == 0) {								// Removing our main component?
				// removeButton casts component, so it must run before component is cleared. Index
				// 0 is the main component only because the constructor adds it first.
				removeButton ();								// Yes, be sure to discard any expander, too.
				component = null;								// Drop main component.
			}
			super.remove (index);							// Chain up to whoever keeps our contents.
		} // end of remove method.

		public void remove (Component comp){			// Remove an item from our insides.
			if (comp == component) {							// Removing our main component?
				removeButton ();								// Yes, be sure to discard any expander, too.
				component = null;								// Drop main component.
			}
			super.remove (comp);							// Chain up to whoever keeps our contents.
		} // end of remove method.

		void removeButton () {							// Remove expander button from our list.
			if (button != null) {							// Got an expander button?
				// Hidden and disabled first, so a button still held elsewhere neither shows nor
				// reacts.
				button.setVisible (false);						// Yup, be sure it can't be seen or hit any more.
				button.setEnabled (false);
				((OutlineTree) component).setButton (null);		// Tell the component it won't be getting a button.
				super.remove (button);							// Remove it from us, where addButton put it.
				button = null;									// And discard reference, too.
			}
		} // end of removeButton method.
	} // end of OutlineTreeChild class.
