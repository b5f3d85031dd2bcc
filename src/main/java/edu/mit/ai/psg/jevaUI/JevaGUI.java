package edu.mit.ai.psg.jevaUI;

import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IEnv;
import edu.mit.ai.psg.jeva.IExpressionNode;
import edu.mit.ai.psg.jeva.Jeva;
import edu.mit.ai.psg.jeva.ParseException;
import edu.mit.ai.psg.jeva.ThrowException;
import edu.mit.ai.psg.jeva.VerifyingException;
import edu.mit.ai.psg.ui.patches.CloseableFrame;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

/**
 * A read-eval-print window: each line typed into the input is read as a Java expression or,
 * failing that, a statement, and evaluated by the interpreter. The transcript shows the input,
 * an expression's value or the error; a statement's environment is kept, so its locals stay
 * bound for later input.
 */
public class JevaGUI extends Panel implements ActionListener {
	int level;
	IEnv env;						// The environment of the next input; starts as toplevel.
	TextArea transcript;
	TextField input;

	// Builds the input and transcript; repl puts them in a frame.
	JevaGUI (int level, String message, String prompt, IEnv toplevel) {
		super (new BorderLayout ());
		this.level = level;
		env = toplevel;
		transcript = new TextArea (message + "\n" + prompt + "\n", 20, 70);
		transcript.setEditable (false);
		input = new TextField (70);
		input.addActionListener (this);
		add (transcript, BorderLayout.CENTER);
		add (input, BorderLayout.SOUTH);
	}

	// Opens the window on toplevel and returns at once; closing the window disposes of it.
	// showSemanticsPane and helpURL are not used here.
	public static void repl (int level, String message, String prompt,
							 Boolean showSemanticsPane, URL helpURL, IEnv toplevel) {
		Frame frame = new CloseableFrame (message);
		JevaGUI gui = new JevaGUI (level, message, prompt, toplevel);
		frame.add (gui, BorderLayout.CENTER);
		frame.pack ();
		frame.setVisible (true);
		gui.input.requestFocus ();
	}

	// Enter in the input evaluates it.
	public void actionPerformed (ActionEvent e) {
		String text = input.getText ();
		input.setText ("");
		evaluate (text);
	}

	// Reads text as an expression, else as a statement, evaluates it in env and shows the outcome.
	void evaluate (String text) {
		transcript.append (level + "> " + text + "\n");
		String shown;
		try {
			IExpressionNode expression = null;
			try {
				expression = Jeva.parseStringExpression (text);
			} catch (ParseException e) {
				// Not an expression: read it as a statement below.
			}
			if (expression != null)
				shown = String.valueOf (EvalMethods.evaluate (expression, env));
			else {
				env = EvalMethods.evaluate (Jeva.parseStringStatement (text), env);
				shown = null;
			}
		} catch (ParseException e) {
			shown = e.getMessage ();
		} catch (VerifyingException e) {
			shown = e.toString ();
		} catch (ThrowException e) {
			shown = "Thrown: " + e.getThrown ();
		} catch (Throwable t) {
			shown = t.toString ();
		}
		if (shown != null)
			transcript.append (shown + "\n");
	}
} // end of JevaGUI class.
