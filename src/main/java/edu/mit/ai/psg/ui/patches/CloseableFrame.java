package edu.mit.ai.psg.ui.patches;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A Frame that disposes of itself when its window is closed.
 */
public class CloseableFrame extends Frame {
	public CloseableFrame (String title) {
		super (title);
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent e) {
				dispose ();
			}
		});
	}
} // end of CloseableFrame class.
