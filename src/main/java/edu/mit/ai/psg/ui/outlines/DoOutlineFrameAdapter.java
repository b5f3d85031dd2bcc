package edu.mit.ai.psg.ui.outlines;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

	/**
	 * Menu action behind "Display Outline in own Frame". Each firing opens a new frame.
	 */
	class DoOutlineFrameAdapter	implements ActionListener {
		Object myObject;												// Who we'll show children for.
		
		public DoOutlineFrameAdapter (Object newObject) {				// Constructor.
			myObject = newObject;												// Just copy in info, etc.
		} // end of DoOutlineFrameAdapter constructor.

		public void actionPerformed (ActionEvent e) {					// Got command to make a new frame.
			if (OutlineMouseListener.dbgLev > 0) {							// Want assurance?
				OutlineMouseListener.dbgOut ("DoOutlineFrameAdapter received action command to " + e.getActionCommand ());
			}
			Outliner.makeOutlineFrame (myObject);							// Do it.
		} // end of actionPerformed method.
	} // end of DoOutlineFrameAdapter class.
