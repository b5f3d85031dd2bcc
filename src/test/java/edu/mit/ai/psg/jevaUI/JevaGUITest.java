package edu.mit.ai.psg.jevaUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import edu.mit.ai.psg.jeva.Jeva;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import org.junit.Before;
import org.junit.Test;

// The components are built without a frame, but TextArea and TextField still need a display:
// without one (java.awt.headless=true) these tests are skipped.
public class JevaGUITest {
	JevaGUI gui;

	@Before public void makeGUI () {
		assumeFalse (GraphicsEnvironment.isHeadless ());
		gui = new JevaGUI (0, "Record", "x: 20", Jeva.extendEnv (int.class, "x", new Integer (20), Jeva.makeDefaultEnv ()));
	}

	// Types text into the input and presses Enter; returns what the transcript gained.
	String type (String text) {
		int start = gui.transcript.getText ().length ();
		gui.input.setText (text);
		gui.actionPerformed (new ActionEvent (gui.input, ActionEvent.ACTION_PERFORMED, text));
		return gui.transcript.getText ().substring (start);
	}

	@Test public void inputIsEvaluatedInTheEnvironment () {
		assertEquals ("0> x + 22\n42\n", type ("x + 22"));
		assertEquals ("0> int n = 2;\n", type ("int n = 2;"));
		assertEquals ("0> n * 21\n42\n", type ("n * 21"));
		assertEquals ("", gui.input.getText ());
	}

	@Test public void errorIsShownAndInputGoesOn () {
		String shown = type ("1 +");
		assertTrue (shown, shown.startsWith ("0> 1 +\n") && shown.length () > "0> 1 +\n".length ());
		assertEquals ("0> x\n20\n", type ("x"));
	}
}
