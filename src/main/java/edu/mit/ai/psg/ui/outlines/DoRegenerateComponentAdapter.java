package edu.mit.ai.psg.ui.outlines;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	/**
	 * Menu action behind "Regenerate with ...": rebuilds the view of myObject with one chosen
	 * generator and swaps it in at the old component's position.
	 */
	class DoRegenerateComponentAdapter	implements ActionListener {
		Object myObject;												// Who we'll show children for.
		IOutlineComponentGenerator myGenerator;		// How we'll make the replacement.
		Component myOldComponent;										// What we'll be replacing.
		
		public DoRegenerateComponentAdapter (Object newObject, IOutlineComponentGenerator newGenerator, Component newOldComponent) {
																	// Constructor.
			myObject = newObject;											// Just copy in info.
			myGenerator = newGenerator;
			myOldComponent = newOldComponent;
		} // end of DoRegenerateComponentAdapter constructor.

		public void actionPerformed (ActionEvent e) {					// Got command to regenerate.
			if (OutlineMouseListener.dbgLev > 0) {							// Want assurance?
				OutlineMouseListener.dbgOut ("DoRegenerateComponentAdapter received action command to " + e.getActionCommand ());
			}
			Component newComponent;											// Make a new one.
			// A component without a parent has no slot to swap into, so that case only logs and
			// returns.
			Container parent = myOldComponent.getParent ();					// Who's our parent?
			if (parent != null) {											// Do we have one?
				synchronized (parent) {										// For thread safety, lock the parent 'til we're done.
					int componentCount = parent.getComponentCount ();
					// Look up the old component by identity. Its index is where the replacement
					// goes, so the sibling order is kept.
					int found = -1;												// Search for ourselves ...
					for (int i = 0;(i < componentCount) && (found < 0); i += 1) {
						Component current = parent.getComponent (i);
						if (myOldComponent == current) {
							found = i;
						}
					}
					// After one replacement the old component is gone from parent. Running the
					// same adapter again ends here and changes nothing.
					if (found < 0) {											// Found ourselves?
						if (OutlineMouseListener.dbgLev > 0) {
							OutlineMouseListener.dbgOut ("DoRegenerateComponentAdapter: no such component " + myOldComponent + " in " + parent);
						}
						return;
					} else {														// Found.
						newComponent = myGenerator.generateOutlineComponent (myObject);
						// Without these listeners the new component would get no popup menu, so it
						// could not be regenerated again.
						Outliner.outliner.addListeners (myObject, newComponent);
						if (newComponent instanceof OutlineTree) {
							((OutlineTree) newComponent).generateChildren ();
							((OutlineTree) newComponent).setExpanded (true);
						}
						parent.invalidate ();									// Discard layout/size
						// In an OutlineTreeChild, removing index 0 also drops the expander button.
						// Adding at index 0 then makes it the main component again and decides the
						// button afresh.
						parent.remove (found);									// Remove the old.
						parent.add (newComponent, found);						// And put the new in.
						// A size change inside a nested tree has to travel up to the enclosing
						// window or scroll pane, not only this container.
						if (parent.getParent () instanceof OutlineTree) {		// Want a total layout?
							((OutlineTree) parent.getParent ()).invalidateAndRepaintTree ();
						} else {												// Nope just reformat local subtree.
							parent.validate ();
						}
						if (OutlineMouseListener.dbgLev > 0) {
							OutlineMouseListener.dbgOut ("DoRegenerateComponentAdapter replaced " + myOldComponent
									+ " with " + newComponent + " in " + parent);
						}
					}
				}
			} else {														// No parent.
				if (OutlineMouseListener.dbgLev > 0) {							// Want assurance?
					OutlineMouseListener.dbgOut ("DoRegenerateComponentAdapter: " + myOldComponent + " has no parent");
				}
				return;														// Nothing to do.
			}
		} // end of actionPerformed method.
	} // end of DoRegenerateComponentAdapter class.
