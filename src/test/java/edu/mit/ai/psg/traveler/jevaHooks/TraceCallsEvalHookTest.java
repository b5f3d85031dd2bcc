/*
 * Runs small interpreted programs with TraceCallsEvalHook or TraceConstructsEvalHook installed and
 * compares the resulting Trace record tree with the expected nesting. tree prints one record per
 * line with one extra space of indent per level. Each run defines its own class name and starts a
 * fresh root. The global hook is cleared after each run and again after each test.
 */
package edu.mit.ai.psg.traveler.jevaHooks;

import static org.junit.Assert.assertEquals;

import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IJevaVisitor;
import edu.mit.ai.psg.jeva.InterpretedClassTest;
import edu.mit.ai.psg.jeva.Jeva;
import edu.mit.ai.psg.traveler.ActivityRecord;
import edu.mit.ai.psg.traveler.Trace;

import java.util.Iterator;

import org.junit.After;
import org.junit.Test;

public class TraceCallsEvalHookTest {
  static String tree(ActivityRecord r, String indent) {
    // Any "@" followed by hex digits, as in a default toString, is removed so that the expected
    // text does not depend on hash values.
    String s = indent + r.toString().replaceAll("@[0-9a-f]+", "") + "\n";
    for (Iterator i = r.getChildren().iterator(); i.hasNext(); )
      s += tree((ActivityRecord) i.next(), indent + " ");
    return s;
  }

  /** The recorded tree of a small program: one record per call, nested as the calls were. */
  static String record(String className, IJevaVisitor hook) throws Exception {
    // A new root keeps records from earlier runs out of this tree.
    ActivityRecord root = Trace.beginning("TracingCalls");
    EvalMethods.setEvalHook(hook);
    // main calls twice(1) = max(1, 0) * 2 = 2, constructs an instance with n = 2, calls add(3),
    // which sets n to 5 inside a synchronized block, and calls parseInt("x"), which throws and is
    // caught.
    Jeva.parseEvalStringCompilationUnit("public class " + className + " {\n int n;\n"
      + " " + className + "(int n) { this.n = n; }\n"
      + " int add(int k) { synchronized (this) { n = n + k; } return n; }\n"
      + " static int twice(int x) { return Math.max(x, 0) * 2; }\n"
      + " public static void main(String[] a) {\n  " + className + " t = new " + className + "(twice(1));\n"
      + "  t.add(3);\n  try { Integer.parseInt(\"x\"); } catch (NumberFormatException e) { } } }",
      new String[0]);
    EvalMethods.setEvalHook(null);
    return tree(root, "");
  }

  static String expected(String c) {
    // twice's record holds max's, add's record holds the synchronized record, the constructor
    // shows a bare return, and parseInt's record ends with the thrown exception and its message.
    return "TracingCalls\n (" + c + ".main([]) -> return)\n  (" + c + ".twice(1) -> return 2)\n"
      + "   (java.lang.Math.max(1, 0) -> return 1)\n  (new " + c + "(2) -> return)\n"
      + "  (" + c + ".add(3) -> return 5)\n   (synchronized " + c + ")\n"
      + "  (java.lang.Integer.parseInt(\"x\") -> throw java.lang.NumberFormatException: For input string: \"x\")\n";
  }

  @After public void noHook() {
    EvalMethods.setEvalHook(null);
  }

  @Test public void recordsCallsNested() throws Exception {
    assertEquals(expected("Tally1"), record("Tally1", new TraceCallsEvalHook()));
  }

  @Test public void constructsHookRecordsTheSame() throws Exception {
    assertEquals(expected("Tally2"), record("Tally2", new TraceConstructsEvalHook()));
  }

  /** A call whose receiver or arguments threw pops only its own entry: later calls stay under main. */
  @Test public void callsAfterACaughtExceptionStayUnderTheirCaller() throws Exception {
    // The same program and the same expected tree are checked with each hook.
    IJevaVisitor[] hooks = { new TraceCallsEvalHook(), new TraceConstructsEvalHook() };
    for (int i = 0; i < hooks.length; i++) {
      String c = "Caught" + i;
      ActivityRecord root = Trace.beginning("Caught");
      EvalMethods.setEvalHook(hooks[i]);
      // s.length() throws on a null receiver before println is applied, and a[3] throws on the
      // empty argument array before length or abs is called. Only the three println calls should
      // appear under main, which shows that the failed calls left no record open.
      assertEquals("npe|aioobe|done", InterpretedClassTest.out(() -> Jeva.parseEvalStringCompilationUnit(
        "public class " + c + " { public static void main(String[] a) { String s = null;\n"
        + " try { System.out.println(s.length()); } catch (NullPointerException e) { System.out.println(\"npe\"); }\n"
        + " try { Math.abs(a[3].length()); } catch (ArrayIndexOutOfBoundsException e) { System.out.println(\"aioobe\"); }\n"
        + " System.out.println(\"done\"); } }", new String[0])));
      EvalMethods.setEvalHook(null);
      assertEquals("Caught\n (" + c + ".main([]) -> return)\n  (java.io.PrintStream.println(\"npe\") -> return)\n"
        + "  (java.io.PrintStream.println(\"aioobe\") -> return)\n  (java.io.PrintStream.println(\"done\") -> return)\n",
        tree(root, ""));
    }
  }
}
