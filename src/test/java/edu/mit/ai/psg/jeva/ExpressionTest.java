/*
 * Checks the interpreter's expression evaluation against Java's rules: arithmetic, promotion and
 * casts, string concatenation, conditional typing, assignment conversions, overload choice, name
 * lookup, type errors and the environment API. The ev helpers parse and evaluate a string. The
 * fails helpers return the error a string raises and fail the test when there is none.
 */
package edu.mit.ai.psg.jeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ExpressionTest {
  static Object ev(String s) throws Exception {
    return Jeva.parseEvalStringExpression(s);
  }

  static Object ev(String s, IEnv env) throws Exception {
    return Jeva.parseEvalStringExpression(s, env);
  }

  /**
   * Returns a VerifyingException itself, but for a ThrowException the exception the evaluated code
   * threw, so callers can compare against ArithmeticException directly. Any other exception
   * propagates.
   */
  static Throwable fails(String s, IEnv env) throws Exception {
    try {
      ev(s, env);
    } catch (VerifyingException e) {
      return e;
    } catch (ThrowException e) {
      return e.getThrown();
    }
    fail("no error: " + s);
    return null;
  }

  /**
   * Compares exact classes, so a subclass of expected does not pass.
   */
  static void fails(Class expected, String s, IEnv env) throws Exception {
    assertEquals(s, expected, fails(s, env).getClass());
  }

  static void fails(Class expected, String s) throws Exception {
    fails(expected, s, Jeva.makeDefaultEnv());
  }

  @Test
  public void expressionJobs() throws Exception {
    // Pairs of an expression and String.valueOf of its value. For example, (byte) 300 keeps the
    // low byte, 300 - 256 = 44, and "true || 1/0 == 0" passes only because || never evaluates its
    // right side.
    String[] jobs = { "1+2*3", "7", "(int)(100*(1.0+0.03))", "103", "\"ab\"+1+2", "ab12",
        "Math.max(3, 7)", "7", "new java.util.Vector().size()", "0", "1 << 3 | 1", "9",
        "7 % 3 == 1 ? 'y' : 'n'", "y", "(new int[] {1, 2, 3})[1]", "2", "(char) 65", "A",
        "(byte) 300", "44", "Long.MAX_VALUE + 1", "-9223372036854775808", "-~5", "6",
        "\"s\" instanceof Object", "true", "true || 1/0 == 0", "true",
        "java.awt.Color.red.getGreen()", "0" };
    for (int i = 0; i < jobs.length; i += 2)
      assertEquals(jobs[i], jobs[i + 1], String.valueOf(ev(jobs[i])));
    assertEquals(ArithmeticException.class, fails("10 / 0", Jeva.makeDefaultEnv()).getClass());
    fails(IllegalTypeException.class, "\"x\" - 1");
    fails(IllegalNameException.class, "nosuch.Name");
  }

  @Test
  public void numericPromotionAndCasts() throws Exception {
    assertEquals(98, ev("'a' + 1"));
    assertEquals('b', ev("(char)('a' + 1)"));
    assertEquals(1.0f / 3, ev("1.0f/3"));
    assertEquals(2.5, ev("5 / 2.0"));
    assertEquals(2, ev("5 % -3"));
    // -5 is 0xFFFFFFFB; an unsigned shift by 28 leaves the top four bits, 1111, which is 15.
    assertEquals(15, ev("-5 >>> 28"));
    assertEquals(Long.MIN_VALUE, ev("1L << 63"));
    // Octal 07 plus hex 0x1F (31) plus 10L is 48, made long by the L operand.
    assertEquals(48L, ev("07 + 0x1F + 10L"));
    assertEquals(-2147483648, ev("-2147483648"));
    assertEquals(true, ev("(short) 1 == 1.0"));
    // A double cast to byte goes through int: -129.7 truncates to -129, whose low byte is 127.
    assertEquals((byte) 127, ev("(byte) -129.7"));
    // 1e19 is beyond the long range, so the cast saturates to Long.MAX_VALUE.
    assertEquals(Long.MAX_VALUE, ev("(long) 1e19"));
    assertEquals(65535, ev("(char) -1 + 0"));
    assertEquals(97, ev("+'a'"));
    // Two distinct boxed objects compare by reference, so == is false.
    assertEquals(false, ev("new Integer(5) == new Integer(5)"));
    assertEquals(Thread.class, ev("Thread.class"));
    fails(ClassCastException.class, "(String) new Object()");
    fails(ArrayIndexOutOfBoundsException.class, "(new int[2])[2]");
    fails(NegativeArraySizeException.class, "new int[-1]");
  }

  @Test
  public void stringConcatenation() throws Exception {
    assertEquals("ab1.52.0truenull", ev("\"a\" + 'b' + 1.5f + 2.0 + true + null"));
    // 1 + 2 is added as ints before the String joins, giving "3x".
    assertEquals("3x", ev("1 + 2 + \"x\""));
    assertEquals("nulla", ev("null + \"a\""));
    assertEquals("A\t|A", ev("'\\u0041' + \"\\t|\\101\""));
  }

  @Test
  public void shortCircuitAndConditionalTyping() throws Exception {
    assertEquals(false, ev("false && 1/0 == 0"));
    // Numeric promotion of int and long makes the result the long 1L, even though the long branch
    // is not taken.
    assertEquals(1L, ev("true ? 1 : 2L"));
    // A char operand with an int constant that fits in char gives type char.
    assertEquals('a', ev("false ? 1 : 'a'"));
    assertEquals((short) 1, ev("true ? (byte) 1 : (short) 2"));
    assertNull(ev("true ? null : \"x\""));
    fails(IllegalTypeException.class, "true ? 1 : \"x\"");
    fails(IllegalTypeException.class, "1 ? 2 : 3");
  }

  @Test
  public void assignmentConversions() throws Exception {
    // k is bound with a leading true, and the later tests require every assignment to it to be
    // refused.
    IEnv env = Jeva.extendEnv(byte.class, "b", (byte) 10, Jeva.makeDefaultEnv());
    env = Jeva.extendEnv(long.class, "l", 0L, env);
    env = Jeva.extendEnv(true, int.class, "k", 3, env);
    env = Jeva.extendEnv(String.class, "s", null, env);
    // Compound assignment casts back to byte: 10 + 300 = 310, and its low byte is 310 - 256 = 54.
    assertEquals((byte) 54, ev("b += 300", env));
    assertEquals((byte) 127, ev("b = 127", env));
    assertEquals(5L, ev("l = 5", env));
    assertEquals("null1", ev("s += 1", env));
    // ++l gives 6; l-- then returns the old 6 and leaves 5.
    assertEquals(6L, ev("++l", env));
    assertEquals(6L, ev("l--", env));
    // 128 is a constant outside the byte range, so plain assignment is refused, while 127 above is
    // accepted.
    fails(IllegalTypeException.class, "b = 128", env);
    fails(IllegalTypeException.class, "k = 4", env);
    fails(IllegalTypeException.class, "k++", env);
    fails(IllegalTypeException.class, "s -= 1", env);
  }

  @Test
  public void overloadChoice() throws Exception {
    // 'c' picks valueOf(char); the int overload would give "99".
    assertEquals("c", ev("String.valueOf('c')"));
    assertEquals("7", ev("String.valueOf(7)"));
    assertEquals("null", ev("String.valueOf((Object) null)"));
    assertEquals(2L, ev("Math.max(1, 2L)"));
    assertEquals(2.5f, ev("Math.max(1, 2.5f)"));
    assertEquals("c", ev("new StringBuffer().append('c').toString()"));
  }

  @Test
  public void nameResolutionOrder() throws Exception {
    IEnv env = Jeva.makeDefaultEnv();
    Jeva.parseEvalStringDeclaration("class C { static String Math = \"field\";"
        + " static String m() { return Math.toUpperCase(); }"
        + " static String n() { String Math = \"local\"; return Math; }"
        + " static int f(Object a, String b) { return 1; } static int f(String a, Object b) { return 2; } }",
        env);
    // Inside C the static field Math hides java.lang.Math, so m() upper-cases "field", while n()'s
    // local variable hides the field.
    assertEquals("FIELD", ev("C.m()", env));
    assertEquals("local", ev("C.n()", env));
    assertEquals(1, ev("Math.abs(-1)", env));
    assertEquals(2, ev("java.lang.Math.abs(-2)", env));
    // An environment variable named Math wins over the class, and "local" has length 5.
    assertEquals(5, ev("Math.length()", Jeva.extendEnv(String.class, "Math", "local", env)));
    // Both f overloads accept two Strings and neither is more specific, so the call is refused.
    fails(IllegalNameException.class, "C.f(\"a\", \"b\")", env);
  }

  @Test
  public void typeErrors() throws Exception {
    // 2147483648 is one past Integer.MAX_VALUE and is legal only under unary minus, as in
    // -2147483648 above.
    String[] bad = { "1 == true", "(int) true", "(Integer) \"s\"", "-true", "1 + null",
        "2147483648", "\"a\" == new Integer(1)", "true && 1" };
    for (int i = 0; i < bad.length; i++)
      fails(IllegalTypeException.class, bad[i]);
    fails(IllegalNameException.class, "new int[2].foo");
    fails(IllegalNameException.class, "this");
    fails(IllegalNameException.class, "nosuch()");
    fails(IllegalConstructException.class, "new java.util.AbstractList()");
  }

  @Test
  public void staticApiRebindsEnvironment() throws Exception {
    // The expression is parsed once and evaluated in two environments: 100 * 1.03 truncates to 103
    // and 200 * 1.1 truncates to 220.
    IExpressionNode e = Jeva.parseStringExpression("(int)(price*(1.0+tax))");
    IEnv base = Jeva.makeDefaultEnv();
    IEnv env = Jeva.extendEnv(int.class, "price", 100, Jeva.extendEnv(double.class, "tax", 0.03, base));
    assertEquals(103, EvalMethods.evaluate(e, env));
    assertEquals(220, EvalMethods.evaluate(e, Jeva.extendEnv(int.class, "price", 200,
      Jeva.extendEnv(double.class, "tax", 0.1, base))));
    // Each row must throw IllegalArgumentException: a String value for int, a null type, a null
    // name, and price, which env already binds.
    Object[][] refused = {{int.class, "x", "s", base}, {null, "x", 1, base}, {int.class, null, 1, base},
                          {int.class, "price", 1, env}};
    for (int i = 0; i < refused.length; i++)
      try {
        Jeva.extendEnv((Class) refused[i][0], (String) refused[i][1], refused[i][2], (IEnv) refused[i][3]);
        fail("not refused: " + i);
      } catch (IllegalArgumentException x) { }
  }

  @Test
  public void demoEvalWithEnvAgrees() throws Exception {
    java.io.PrintStream old = System.out;
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(bytes, true));
    try {
      // The (Object) cast passes the empty array as main's single argument instead of spreading it
      // as varargs.
      Class.forName("DemoEvalWithEnv").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
    } finally {
      System.setOut(old);
    }
    String out = bytes.toString();
    // Counts matches by splitting: n matches give n + 1 pieces only while text follows the last
    // match, because split drops trailing empty pieces.
    assertEquals(out, 7, out.split("Result: 599500,").length - 1);
    assertEquals(out, 1, out.split("Result: 103000,").length - 1);
  }
}
