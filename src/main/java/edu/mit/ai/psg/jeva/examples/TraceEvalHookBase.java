package edu.mit.ai.psg.jeva.examples;

import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IJevaNode;
import edu.mit.ai.psg.jeva.JevaVisitorBase;
import edu.mit.ai.psg.strings.IndentWriter;

import java.io.PrintWriter;
import java.util.Stack;

/**
 * Convenience class for implementing Traces.
 * <p>
 * Keeps a stack of PrintWriters so that nested evaluations are printed
 * with increasing indentation; the actual printing is done by
 * indentedTrace().
 */
public abstract class TraceEvalHookBase extends JevaVisitorBase {

    public TraceEvalHookBase() {
        super();
        // This is the bottom writer. trace() never pops it, so topWriter() always finds an
        // element.
        printWriterStack.push(new PrintWriter(System.err));
    }

    public TraceEvalHookBase(PrintWriter pw) {
        super();
        printWriterStack.push(pw);
    }

    /**
     * Holds the base writer at the bottom, and one IndentWriter for each pre visit still waiting
     * for its post visit.
     */
    static class PrintWriterStack extends Stack {
        private final TraceEvalHookBase owner;
        PrintWriterStack(TraceEvalHookBase owner) {
            super();
            this.owner = owner;
        }

        public PrintWriter popWriter() {
            return (PrintWriter) super.pop();
        }

        public PrintWriter topWriter() {
            return (PrintWriter) super.peek();
        }
    }

    final PrintWriterStack printWriterStack = new PrintWriterStack(this);

    /**
     * Prints the trace for one visit.  Subclasses implement this; the
     * hook can then be installed via
     * <code>EvalMethods.setEvalHook(new NewHook(new
     * PrintWriter(System.err)));</code>
     *
     * @param pw Print output via this PrintWriter.
     * @param node IJevaNode either before or after being evaluated
     * @param data EvalHookPreData, PreApplyData or EvalHookPostData object
     */
    public abstract Object indentedTrace(PrintWriter pw,
                                         IJevaNode node, Object data);

    /**
     * Create a new IndentWriter off the top PrintWriter element iff
     * this is a pre visit (i.e. to a node about to be
     * evaluated).  Do printing in indentedTrace.
     *
     * @param node IJevaNode either before or after being evaluated
     * @param data EvalHookPreData, PreApplyData or EvalHookPostData object
     */
    public Object trace(IJevaNode node, Object data) {
        Object result = null;
        // Each pre visit pushes an IndentWriter with prefix "| " over the current top, so each
        // nesting level adds one more "| ".
        if (data instanceof EvalMethods.EvalHookPreData) {
            PrintWriter pw = printWriterStack.topWriter();
            pw.print("->");
            PrintWriter iw = new IndentWriter(pw, "| ");
            printWriterStack.push(iw);
            result = indentedTrace(iw, node, data);
        } else if (data instanceof EvalMethods.PreApplyData) {
            // Apply data prints at the current level without pushing, because the matching post
            // visit pops only once.
            PrintWriter pw = printWriterStack.topWriter();
            result = indentedTrace(pw, node, data);
        } else if (data instanceof EvalMethods.EvalHookPostData) {
            // Never pop the base writer off the stack.
            if (printWriterStack.size() > 1) {
                // The pop happens before "<- " is printed, so the result lines up with the "->" of
                // its own pre visit and not with its children.
                PrintWriter iw = printWriterStack.popWriter();
                iw.flush();
            }
            PrintWriter pw = printWriterStack.topWriter();
            pw.print("<- ");
            // This writer is temporary. Its three spaces match the width of "<- ", so continuation
            // lines sit under the value.
            PrintWriter iw = new IndentWriter(pw, "   ");
            result = indentedTrace(iw, node, data);
            iw.flush();
            // Both writers are flushed so the post line reaches the base output before evaluation
            // continues.
            pw.flush();
        }
        return result;
    }

    /**
     * By default every node goes through trace(). Subclasses filter by overriding per-type visits.
     */
    public Object visit(IJevaNode node, Object data) {
        return trace(node, data);
    }
}
