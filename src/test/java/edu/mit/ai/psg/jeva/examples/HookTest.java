/*
 * Tests the Jeva interpreter's evaluation hooks. Each test installs a visitor with
 * EvalMethods.setEvalHook, then either runs an example program or evaluates a small source string,
 * and checks what the hook saw or printed. run swaps System.out and System.err for in-memory
 * buffers around an action, so program output and trace text can be compared as strings. The hook
 * is one global setting shared by all tests, so noHook clears it after every test; each test that
 * installs a hook relies on that reset.
 */
package edu.mit.ai.psg.jeva.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import edu.mit.ai.psg.jeva.*;
import edu.mit.ai.psg.traveler.jevaHooks.EmptyEvalHook;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Stack;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

public class HookTest {
  interface Action { void run() throws Exception; }

  /**
   * fib(5-2) evaluates to fib(3) = fib(1) + fib(2) = 1 + 1 = 2, which is the "2" the tests expect
   * on standard output. The argument is written as an expression so that a trace can show it both
   * as source and as the substituted value fib(3).
   */
  static final String FIB = "public class Fib2 {\n static int fib(int n) { return n <= 2 ? 1 : fib(n-2) + fib(n-1); }\n"
    + " public static void main(String[] a) { System.out.println(fib(5-2)); } }";

  /** Standard output and standard error of the action, as {out, err}. */
  static String[] run(Action action) throws Exception {
    // The old streams are saved so that the finally block restores them even when the action
    // throws; otherwise later tests would print into this test's buffers.
    PrintStream oldOut = System.out, oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer before toString reads it.
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      action.run();
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    // Only standard output is trimmed, because the trace assertions match exact newline and
    // indentation sequences inside standard error.
    return new String[] {out.toString().trim(), err.toString()};
  }

  @After public void noHook() {
    // Clearing the global hook keeps one test's hook from tracing the next test's evaluation.
    EvalMethods.setEvalHook(null);
  }

  @Test public void traceAllExample() throws Exception {
    // The trace example writes its trace to standard error, so only element 1 is checked.
    String err = run(() -> TraceAllEvalHook.main(new String[0]))[1];
    assertTrue(err, err.startsWith("->for (int i = 0; i < 2; i++) {"));
    // Each level of nesting adds one "| " prefix. The checks find an environment binding two
    // levels in and a break statement three levels in, and they check that the trace ends with an
    // exit reporting break with a null value.
    assertTrue(err, err.indexOf("| | {i=1}") > 0 && err.indexOf("<- true") > 0);
    assertTrue(err, err.indexOf("| | | ->break;") > 0 && err.trim().endsWith("<- break null\n<-".trim()));
  }

  @Test public void traceCallsExample() throws Exception {
    String[] outErr = run(() -> TraceCallsEvalHook.main(new String[0]));
    // With this definition fib(5) is 5, since the sequence runs 1, 1, 2, 3, 5.
    assertEquals("result: 5", outErr[0]);
    // The call fib(n-2) is traced as source text one level below fib(5), with the environment
    // {n=5} printed one level further in.
    assertTrue(outErr[1], outErr[1].indexOf("| ->fib(5)\n| | ->fib(n-2)\n| | | {n=5}") >= 0);
    assertTrue(outErr[1], outErr[1].indexOf("| <- 5\n") >= 0);
  }

  /** A hook on TraceEvalHookBase showing applications with their values substituted. */
  @Test public void applicationsShowArgumentValues() throws Exception {
    final StringWriter trace = new StringWriter();
    // Anonymous hook: the catch-all visit ignores every node, and only method invocations are
    // passed to trace. indentedTrace then picks a printer by the event data's class: pre-apply
    // data shows the call with its argument values substituted, post data shows the result, and
    // anything else shows the source.
    EvalMethods.setEvalHook(new TraceEvalHookBase(new PrintWriter(trace)) {
      public Object visit(IJevaNode node, Object data) { return null; }
      public Object visit(JNEMethodInvocationExpression node, Object data) { return trace(node, data); }
      public Object indentedTrace(PrintWriter pw, IJevaNode node, Object data) {
        if (data instanceof EvalMethods.PreApplyData)
          TraceMethods.traceApplications(pw, node, data);
        else if (data instanceof EvalMethods.EvalHookPostData)
          TraceMethods.tracePostData(pw, node, data);
        else
          TraceMethods.traceSource(pw, node, data);
        return null;
      }
    });
    String out = run(() -> Jeva.parseEvalStringCompilationUnit(FIB, new String[0]))[0];
    assertEquals("2", out);
    // Expected fragment: source fib(5-2), then substituted fib(3); inside it fib(n-2) becomes
    // fib(1) and returns 1, then fib(n-1) becomes fib(2).
    assertTrue(trace.toString(), trace.toString().indexOf("| ->fib(5-2)\n| | fib(3)\n| | ->fib(n-2)\n| | | fib(1)\n| | <- 1\n| | ->fib(n-1)\n| | | fib(2)\n") > 0);
  }

  @Test public void emptyHookLeavesOutputAlone() throws Exception {
    // FIB is run first with no hook to get reference output, then again with EmptyEvalHook; equal
    // strings show that this hook leaves program output unchanged.
    String plain = run(() -> Jeva.parseEvalStringCompilationUnit(FIB, new String[0]))[0];
    EvalMethods.setEvalHook(new EmptyEvalHook());
    assertEquals(plain, run(() -> Jeva.parseEvalStringCompilationUnit(FIB, new String[0]))[0]);
  }

  /** Records each event as "kind node"; checks that pre and post events nest. */
  static class Recorder extends JevaVisitorBase {
    /**
     * Recorded events as strings, in arrival order.
     */
    Vector events = new Vector();
    /**
     * Nodes whose pre event has arrived but whose post event has not. Each post event must pop the
     * same node, so any mismatched nesting fails the assertion below, and an empty stack after
     * evaluation shows that every pre event was closed.
     */
    Stack open = new Stack();
    public Object visit(IJevaNode node, Object data) {
      String text = node.printToString().trim();
      if (data instanceof EvalMethods.EvalHookPreData) {
        open.push(node);
      } else if (data instanceof EvalMethods.EvalHookPostData) {
        // The message is the node's text. The expected value is the most recently opened node and
        // the actual value is the node that just finished.
        assertEquals(text, open.pop(), node);
        // Among post events, only abrupt ones are recorded, with the thrown exception's class name
        // and the node's text.
        if (data instanceof EvalMethods.AbruptData)
          events.add("abrupt " + ((EvalMethods.AbruptData) data).getThrown().getClass().getName() + " " + text);
      } else if (data instanceof EvalMethods.PreApplyData) {
        Object[] values = ((EvalMethods.PreApplyData) data).getValues();
        // A leading IStore is dropped from the values. For example, x += 2 is recorded as "apply x
        // += 2 [1, 2]", with the old value 1 and the operand 2.
        events.add("apply " + text + " " + Arrays.asList(values).subList(values.length > 0 && values[0] instanceof IStore ? 1 : 0, values.length));
      } else if (data instanceof EvalMethods.BodyData) {
        // The regex strips everything up to the last '$', leaving the nested class's simple name,
        // such as EnteredBodyData. getTarget gives the object of the synchronized statement, here
        // the string "ab".
        events.add(data.getClass().getName().replaceAll(".*\\$", "") + " " + ((EvalMethods.BodyData) data).getTarget());
      }
      return null;
    }
  }

  @Test public void eventsComeInPairsWithTheirValues() throws Exception {
    Recorder recorder = new Recorder();
    EvalMethods.setEvalHook(recorder);
    // A single block that exercises a compound assignment, an instance call, a static call,
    // leaving a synchronized body by break, and a thrown and caught Error.
    Jeva.parseEvalStringStatement("{ int x = 1; x += 2; String s = \"ab\"; s.length(); Math.max(x, 7);"
      + " while (true) { synchronized (s) { break; } }"
      + " try { throw new Error(\"e\"); } catch (Error e) { } }");
    // No pre event was left without its post event.
    assertEquals(0, recorder.open.size());
    // Declarations and literals leave no entry, because only applications, body events and abrupt
    // posts are recorded. The break unwinds the break statement, its block, the synchronized body,
    // the synchronized statement and the loop body, but the while loop absorbs it, so the loop
    // gets no entry. The throw unwinds only the throw statement and the try block before the catch
    // takes it.
    assertEquals(Arrays.asList("apply x += 2 [1, 2]", "apply s.length() [ab]", "apply Math.max(x, 7) [3, 7]",
      "EnteredBodyData ab", "abrupt edu.mit.ai.psg.jeva.BreakException break;",
      "abrupt edu.mit.ai.psg.jeva.BreakException { break; }",
      "ExittingBodyAbruptlyData ab",
      "abrupt edu.mit.ai.psg.jeva.BreakException synchronized (s) { break; }",
      "abrupt edu.mit.ai.psg.jeva.BreakException { synchronized (s) { break; } }",
      "apply new Error(\"e\") [e]",
      "abrupt edu.mit.ai.psg.jeva.ThrowException throw new Error(\"e\");",
      "abrupt edu.mit.ai.psg.jeva.ThrowException { throw new Error(\"e\"); }"), recorder.events);
  }
}
