/*
 * On any action event, records its object as Jexa.mousedObject, logging the command first when
 * outline debugging is on.
 */
package edu.mit.ai.psg.jexa;

import edu.mit.ai.psg.ui.outlines.OutlineMouseListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DoSetMousedObjectAdapter implements ActionListener 
{
	Object myObject;
	public DoSetMousedObjectAdapter(Object o) {
		myObject = o;
	}
	public void actionPerformed(ActionEvent e) {
		if (OutlineMouseListener.dbgLev > 0) 
			OutlineMouseListener.dbgOut("DoSetMousedObjectAdapter received action command to " + e.getActionCommand());
		// The adapter that fired last overwrites any earlier value.
		Jexa.mousedObject = myObject;
	}
	
}
