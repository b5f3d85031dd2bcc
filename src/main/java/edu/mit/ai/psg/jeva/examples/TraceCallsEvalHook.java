package edu.mit.ai.psg.jeva.examples;

import edu.mit.ai.psg.jeva.EvalMethods;
import edu.mit.ai.psg.jeva.IJevaNode;
import edu.mit.ai.psg.jeva.JNEMethodInvocationExpression;
import edu.mit.ai.psg.jeva.Jeva;

import java.io.PrintWriter;

/**
 * Serve as an EvalMethods.evalHook for tracing function/method calls.
 * A new instance is created and stored in EvalMethods.evalHook.
 *
 * <pre>
 *   public class Fibonacci {
 *     public static void main(String[] ignore) {
 *       System.out.println("result: "+fib(5));
 *     }
 *     public static int fib(int n) {
 *       if (n <= 2) return 1;
 *     else {
 *      return fib(n-2)+fib(n-1);
 *     }
 *   }
 *
 *   import edu.mit.ai.psg.jeva.EvalMethods;
 *   public class Foo { public static void main(String[] args) {
 *      EvalMethods.evalHook = new TraceCallsEvalHook();
 *      Jeva.parseEvalStringCompilationUnit(strippedSrc, new String[0]);
 *   }}
 * </pre>
 *
 * @see TraceAllEvalHook
 */
public class TraceCallsEvalHook
  extends TraceAllEvalHook
{
  public TraceCallsEvalHook () { super(); }
  public TraceCallsEvalHook (PrintWriter out) { super(out); }

  public static void main (String args[]) {
    EvalMethods.evalHook = new TraceCallsEvalHook();
    String src = 

"public class Fibonacci {\n" +
"  public static void main(String[] ignore) {\n" +
"    System.out.println(\"result: \"+fib(5));\n" +
"  }\n" +
"  public static int fib(int n) {\n" +
"    if (n <= 2) return 1;\n" +
"    else return fib(n-2)+fib(n-1);" +
"  }\n" +
"}\n";

    try {
      // The compilation unit is run with an empty argument array.
      Jeva.parseEvalStringCompilationUnit(src, new String[0]);
    } catch (Throwable x) {
      x.printStackTrace();
    }
  }

  /**
   * Returns null without tracing, so other nodes print nothing and push no writer.
   */
  public Object visit (IJevaNode node, Object data) { return null; } // ignore

  public Object visit (JNEMethodInvocationExpression node, Object data) {
    // Every call pushes and pops its own level, so nested calls such as the fib(n-2) and fib(n-1)
    // inside fib(5) print indented under their caller. Each level shows its free bindings and its
    // result.
    return trace(node, data);
  }
}
