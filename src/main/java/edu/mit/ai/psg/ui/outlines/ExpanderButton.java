package edu.mit.ai.psg.ui.outlines;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	/**
	 * A 9 by 9 box drawn as a plus while collapsed and a minus while expanded. It only shows
	 * state: setExpanded repaints nothing, and the caller must invalidate or repaint.
	 */
	class ExpanderButton extends Component			// A button for expanding/collapsing outline trees.
			implements ActionListener {
		boolean isExpanded = false;						// True if it's been expanded; false if not.
		/**
		 * Null when there are no listeners; otherwise an AWTEventMulticaster chain.
		 */
		ActionListener actionListener = null;			// List of our listeners.

		ExpanderButton () {						// Normal constructor.
			super();										// Do generic constructor setup.
			setSize (9, 9);									// Fixed 9 by 9 size.
		} // end of ExpanderButton default constructor.

		// Try to respond to an ActionEvent by notifying our listeners.
		public void actionPerformed (ActionEvent e) {
			if (actionListener != null) {
				actionListener.actionPerformed (e);
			}
		} // end of actionPerformed method.

		// Try to add a new listener to our chain.
		public synchronized void addActionListener (ActionListener l) {
			actionListener = AWTEventMulticaster.add (actionListener, l);
		} // end of addActionLister method.

		// What's the maximum size of an expander button?  Fixed at 9 by 9.
		public Dimension getMaximumSize () {
			// All three size queries return the current size, so the layout never stretches or
			// shrinks the button. A different setSize changes all three.
			return getSize ();
		}

		// What's the minimum size of an expander button?  Fixed at 9 by 9.
		public Dimension getMinimumSize () {
			return getSize ();
		}

		// What's the preferred size of an expander button?  Fixed at 9 by 9.
		public Dimension getPreferredSize () {
			return getSize ();
		}

		// Are we currently expanded?
		boolean isExpanded () {
			return isExpanded;
		}

		// Make us into a pretty picture.
		public void paint (Graphics g) {
			Dimension mySize = getSize ();					// How big are we?
			g.setColor (getBackground ());					// Clear button area ...
			// Fills one pixel short in each direction. The outline drawn next covers that last row
			// and column, because drawRect spans width and height plus one pixel.
			g.fillRect (0, 0, mySize.width - 1, mySize.height - 1);
			g.setColor (getForeground ());					// Set line drawing color ...
			g.drawRect (0, 0, mySize.width - 1, mySize.height - 1);
															// Draw box ...
			g.drawLine (2, mySize.height / 2, mySize.width - 3, mySize.height / 2);
															// Draw horizontal line.
			if (! isExpanded) {
				// At 9 by 9 the bar is at x = 4 from y = 2 to 6, crossing the horizontal bar at y
				// = 4 from x = 2 to 6.
				g.drawLine (mySize.width / 2, 2, mySize.width / 2, mySize.height - 3);
															// If not expanded, draw vertical line, too.
			}
		}

		// Remove a listener from our chain.
		public synchronized void removeActionListener (ActionListener l) {
			actionListener = AWTEventMulticaster.remove (actionListener, l);
		} // end of removeActionLister method.

		// Set whether or not we've been expanded.
		void setExpanded (boolean newState) {
			isExpanded = newState;
		}
	} // end of ExpanderButton class.
