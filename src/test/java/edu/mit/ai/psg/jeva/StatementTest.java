/*
 * Evaluates single statements in an environment and checks what they print or which verification
 * error they raise. `out` captures `System.out` around `Jeva.parseEvalStringStatement` and joins
 * lines with '|'. `fails` demands one exact `VerifyingException` subclass. Statements without an
 * environment get a fresh default one each time. Methods declared with
 * `parseEvalStringDeclaration` let `return` and `finally` be tested inside real method bodies.
 */
package edu.mit.ai.psg.jeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class StatementTest {
  /** What the statement prints, lines joined by '|'. */
  static String out(String statement, IEnv env) throws Exception {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      Jeva.parseEvalStringStatement(statement, env);
    } finally {
      System.setOut(old);
    }
    // Trimming drops the final line break, and inner breaks become '|'.
    return bytes.toString().trim().replace(System.getProperty("line.separator"), "|");
  }

  static String out(String statement) throws Exception {
    // A fresh environment per call keeps locals from one statement out of the next.
    return out(statement, Jeva.makeDefaultEnv());
  }

  static void fails(Class expected, String statement, IEnv env) throws Exception {
    try {
      Jeva.parseEvalStringStatement(statement, env);
    } catch (VerifyingException e) {
      // The class must match exactly, so a subclass of `expected` fails. Non-verification
      // exceptions propagate and fail the test.
      assertEquals(statement, expected, e.getClass());
      return;
    }
    fail("no error: " + statement);
  }

  static void fails(Class expected, String statement) throws Exception {
    fails(expected, statement, Jeva.makeDefaultEnv());
  }

  @Test
  public void statementJobs() throws Exception {
    // The array alternates statement and expected output. `a[1] += 1` on null gives "null1". For
    // i: 5 → 6 → 5 → 15, while b becomes {-3, 3}, printing "-33". Point: 6 + 1 = 7. The char 65
    // prints as A and the double 1 as 1.0.
    String[] jobs = {
      "{ int s = 0; for (int i = 1; i <= 10; i++) s += i; System.out.println(s); }", "55",
      "{ int i = 10; do { System.out.print(i); i -= 3; } while (i > 0); }", "10741",
      "{ try { Integer.parseInt(\"x\"); } catch (NumberFormatException e) { System.out.print(\"c\"); }"
        + " finally { System.out.print(\"f\"); } }", "cf",
      "{ try { throw new IllegalStateException(\"boom\"); } catch (RuntimeException e) {"
        + " System.out.print(e.getMessage()); } }", "boom",
      "{ Object o = new Object(); synchronized (o) { o.notify(); System.out.print(1); } }", "1",
      "{ String[] a = new String[2]; a[0] = \"x\"; a[1] += 1; System.out.print(a[0] + a[1]); }", "xnull1",
      "{ int i = 5; i++; --i; i *= 3; int[] b = {1, 2}; b[1]++; b[0] -= 4;"
        + " System.out.print(i + \" \" + b[0] + b[1]); }", "15 -33",
      "{ java.awt.Point p = new java.awt.Point(1, 2); p.x += 5; p.y--; System.out.print(p.x + p.y); }", "7",
      "{ byte b = 10; long l = b; char c = 65; double d = 1; System.out.print(l + \" \" + c + d); }", "10 A1.0",
    };
    // Steps by two over the pairs, with the statement as the failure message.
    for (int i = 0; i < jobs.length; i += 2)
      assertEquals(jobs[i], jobs[i + 1], out(jobs[i]));
    try {
      Jeva.parseEvalStringStatement("{ throw new RuntimeException(\"u\"); }");
      fail("uncaught");
    } catch (ThrowException e) {
      assertEquals("u", e.getThrown().getMessage());
    }
  }

  @Test
  public void breakAndContinue() throws Exception {
    assertEquals("1345", out("{ int i = 0; while (i < 5) { i++; if (i == 2) continue; System.out.print(i); } }"));
    assertEquals("3", out("{ int n = 0; for (;;) { if (++n > 2) break; } System.out.print(n); }"));
    // For i = 0 and 1, j = 0 and 1 print, and j = 2 continues the outer loop. At i = 2, j = 0
    // breaks out, and the trailing space is trimmed.
    assertEquals("00 01 10 11", out("{ outer: for (int i = 0; i < 3; i++) for (int j = 0; j < 3; j++) {"
        + " if (j == 2) continue outer; if (i == 2) break outer; System.out.print(i + \"\" + j + \" \"); } }"));
    assertEquals("in|out", out("{ L: { System.out.println(\"in\"); if (true) break L; System.out.println(1); }"
        + " System.out.println(\"out\"); }"));
    // n goes 2, print 2; then n = 1, and `continue L` jumps to the do-while test (1 > 0). Next n =
    // 0, print 0, and the test fails.
    assertEquals("20", out("{ int n = 3; L: do { while (true) { if (--n == 1) continue L; break; }"
        + " System.out.print(n); } while (n > 0); }"));
    // block and for-init locals do not escape
    assertEquals("2 5", out("{ { int x = 1; } int x = 2; for (int i = 0; i < 1; i++) {} int i = 5;"
        + " System.out.print(x + \" \" + i); }"));
  }

  @Test
  public void switchFallThroughAndDefault() throws Exception {
    // k = 0 falls through into case 1 before the break. Case 2 and case 5 hit default, and cases 3
    // and 4 share one body.
    assertEquals("zero one |one |def |34 |34 |def |", out("for (int k = 0; k < 6; k++) { switch (k) {"
        + " case 0: System.out.print(\"zero \"); case 1: System.out.print(\"one \"); break;"
        + " case 3: case 4: System.out.print(\"34 \"); break; default: System.out.print(\"def \"); }"
        + " System.out.print(\"|\"); }"));
    // A final char local with a constant initializer is accepted as a case label.
    assertEquals("B", out("{ final char c = 'b'; switch ('b') { case 'a': System.out.print('A'); case c: System.out.print('B'); } }"));
    // With no matching case and no default, nothing runs and the output is empty.
    assertEquals("", out("switch (9) { case 1: System.out.print(1); }"));
  }

  @Test
  public void blankFinalAndLocalOfEarlierCase() throws Exception {
    assertEquals("8", out("{ final int z; z = 4; System.out.print(z * 2); }"));
    // A final initialized at declaration cannot be assigned again.
    fails(IllegalTypeException.class, "{ final int y = 1; y = 2; }");
    // `w` declared under case 1 is still in scope in case 2, where it is assigned before use and
    // prints 7 + 1.
    assertEquals("8", out("{ int k = 2; switch (k) { case 1: int w = 5; System.out.print(w);"
        + " case 2: w = 7; System.out.print(w + 1); } }"));
  }

  @Test
  public void returnThrowAndFinally() throws Exception {
    IEnv env = Jeva.parseEvalStringDeclaration("class StatementTestQ { static int count;"
        + " static long g(int n) { for (int i = 0; ; i++) if (i == n) return i * 10; }"
        + " static int tryReturn() { try { return 1; } finally { count++; } }"
        + " static int finallyOverrides() { try { throw new RuntimeException(); } finally { return 2; } }"
        + " static String loop() { String s = \"\"; for (int i = 0; i < 3; i++) {"
        + "   try { if (i == 1) continue; if (i == 2) break; s += i; } finally { s += \"f\"; } } return s; }"
        + " static String through() { try { try { throw new Exception(\"e\"); } finally { count += 10; } }"
        + "   catch (Exception e) { return e.getMessage() + count; } } }");
    // g(4) = 40. tryReturn gives 1 after its finally sets count to 1, and count is read after that
    // call. The finally's return 2 discards the exception. loop builds "0", then adds "f" on each
    // of three exits. through adds 10 before the catch, so count is 11.
    assertEquals("40 1 1 2 0fff e11",
        Jeva.parseEvalStringExpression("StatementTestQ.g(4) + \" \" + StatementTestQ.tryReturn() + \" \""
            + " + StatementTestQ.count + \" \" + StatementTestQ.finallyOverrides() + \" \" + StatementTestQ.loop()"
            + " + \" \" + StatementTestQ.through()", env));
    // Throwing null raises a `NullPointerException`.
    assertEquals("npe", out("try { throw null; } catch (NullPointerException e) { System.out.print(\"npe\"); }"));
    // The argument runs first, raising n[0] to 1, before the null receiver throws.
    assertEquals("args first 1", out("{ String s = null; int[] n = {0}; try { s.equals(\"\" + ++n[0]); }"
        + " catch (NullPointerException e) { System.out.print(\"args first \" + n[0]); } }"));
  }

  @Test
  public void typeErrors() throws Exception {
    // Name errors include a repeated local and a catch parameter reusing a local. Construct errors
    // include break and continue with no enclosing loop, continue to a block label, an unknown
    // label, return outside a method, and duplicate or non-constant case labels.
    fails(IllegalNameException.class, "{ int x = 1; int x = 2; }");
    fails(IllegalNameException.class, "{ int e = 1; try {} catch (Exception e) {} }");
    fails(IllegalConstructException.class, "{ break; }");
    fails(IllegalConstructException.class, "switch (1) { default: continue; }");
    fails(IllegalNameException.class, "{ L: { continue L; } }");
    fails(IllegalNameException.class, "while (true) break M;");
    fails(IllegalConstructException.class, "return;");
    fails(IllegalConstructException.class, "switch (1) { case 1: case 1: }");
    fails(IllegalConstructException.class, "{ int i = 0; switch (i) { case i: } }");
    // Type errors: a long switch, a non-boolean condition, 200 outside byte's -128..127, a brace
    // initializer for a scalar, throwing or locking on a non-object value, and catching a
    // non-exception type.
    fails(IllegalTypeException.class, "switch (1L) { }");
    fails(IllegalTypeException.class, "if (1) ;");
    fails(IllegalTypeException.class, "{ byte b = 200; }");
    fails(IllegalTypeException.class, "{ int a = {1}; }");
    fails(IllegalTypeException.class, "throw \"s\";");
    fails(IllegalTypeException.class, "synchronized (1) {}");
    fails(IllegalTypeException.class, "try {} catch (String s) {}");
    String[] badReturns = { "void v() { return 1; }", "int i() { return; }", "int s() { return \"s\"; }" };
    for (int i = 0; i < badReturns.length; i++)
      try {
        // Each bad return gets its own numbered class so names do not clash. Any exception other
        // than `IllegalTypeException` propagates.
        Jeva.parseEvalStringDeclaration("class StatementTestR" + i + " { " + badReturns[i] + " }");
        fail(badReturns[i]);
      } catch (IllegalTypeException e) {
      }
  }
}
