package edu.mit.ai.psg.ui.outlines;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

	/**
	 * Turns a mouse press into an ActionEvent with a null command, sourced from the pressed
	 * component.
	 */
	class MousePressAdapter			// Helper class to make a mousePressed action event.
			extends MouseAdapter {
		ActionListener listener;				// Who'll be notified.
		/**
		 * -1 means any press fires. Otherwise only a press with exactly this click count fires;
		 * e.g. 2 fires on the second press of a double click and not the first.
		 */
		int clicksWanted = -1;					// How many of what sort of mouse click needed before event loosed.

		MousePressAdapter (ActionListener actionListener) {
												// Constructor.  Insists on caller giving an action target.
			super ();								// Do generic setup.
			// Not checked for null. A null listener throws NullPointerException on the first
			// matching press.
			listener = actionListener;				// Save who to tell we're ready.
		} // end of MousePressAdapter constructor.

		MousePressAdapter (ActionListener actionListener, int newClicks) {
												// Constructor.  Insists on caller giving an action target, a click count.
			this (actionListener);					// Chain up to get listener set.
			clicksWanted = newClicks;				// Save caller's parameter.
		} // end of MousePressAdapter constructor.

		public void mousePressed (MouseEvent e) { // Respond to a mouse press by notifying target.
			if ((e.getClickCount () == clicksWanted) || (clicksWanted == -1)) {
					listener.actionPerformed (new ActionEvent (e.getSource (), ActionEvent.ACTION_PERFORMED, null));
													// Got the right number -- notify target.
			}
		} // end of mousePressed method.
	} // end of MousePressAdapter class.
