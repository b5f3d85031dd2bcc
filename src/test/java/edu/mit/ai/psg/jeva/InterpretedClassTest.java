/*
 * Runs whole Java programs and class declarations through the interpreter and checks what they
 * print, what they evaluate to, or which verification error they raise. The `out` helper swaps
 * `System.out` for an in-memory stream while a lambda runs, so each test compares one joined
 * output string. The `refused` helper expects `Jeva.parseEvalStringCompilationUnit` to throw a
 * `VerifyingException` whose text names the fault. The tests cover inheritance, inner classes,
 * proxies, locking, final fields, forward references, and reflective member access.
 */
package edu.mit.ai.psg.jeva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class InterpretedClassTest {
  /**
   * Lets a lambda that throws checked exceptions be passed to `out`, which `Runnable` would not
   * allow.
   */
  public interface Action { void run() throws Exception; }

  /** What the action prints, lines joined by '|'. */
  public static String out(Action action) throws Exception {
    // Saved so the finally block can put it back; otherwise later tests would print into this
    // buffer.
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush makes each `println` reach `bytes` before `toString` reads it.
    System.setOut(new PrintStream(bytes, true));
    try {
      action.run();
    } finally {
      System.setOut(old);
    }
    // `trim` drops the last line break, and the inner ones become '|'. For example, "a\nb\n" gives
    // "a|b". The platform separator is used because `println` writes it.
    return bytes.toString().trim().replace(System.getProperty("line.separator"), "|");
  }

  /**
   * Passes only when verification throws a `VerifyingException` mentioning `why`; any other
   * exception propagates and fails the test, and a clean run reaches `fail`.
   */
  static void refused(String source, String why) throws Exception {
    try {
      Jeva.parseEvalStringCompilationUnit(source, new String[0]);
    } catch (VerifyingException e) {
      // A substring match, so the wording around the fragment may change without breaking the
      // test.
      assertTrue(e.toString(), e.toString().indexOf(why) >= 0);
      return;
    }
    fail("not refused: " + source);
  }

  @Test public void fibonacciCompilationUnit() throws Exception {
    // fib(1) = fib(2) = 1, fib(3) = 2, fib(4) = 3, fib(5) = 5.
    assertEquals("result: 5", out(() -> Jeva.parseEvalStringCompilationUnit(
      "public class Fib1 {\n static int fib(int n) { return n <= 2 ? 1 : fib(n-2) + fib(n-1); }\n"
      + " public static void main(String[] a) { System.out.println(\"result: \" + fib(5)); } }",
      new String[0])));
  }

  /** Zoo.java (test resources): its output is what javac and java give for it. */
  @Test public void programOfSeveralClassesRunsAsCompiled() throws Exception {
    // The single argument "x" is what the "args: 1 x" segment reflects.
    assertEquals("start,static1,static2|args: 1 x|Rex makes a sound: woof|Animal(Rex, 4 legs)"
      + "|nobody makes a sound: woof|Animal(nobody, 4 legs)|Tweety makes a sound"
      + "|Animal(Tweety, 2 legs)|[Animal(Rex, 4 legs), Animal(nobody, 4 legs), Animal(Tweety, 2 legs)]"
      + "|flights 3|counter 12 total 1|caught too many legs 4|1 2 2",
      out(() -> Jeva.runClass("Zoo", new String[] {"x"})));
  }

  /** An enclosing class's statics, an own interface's constants, a compiled superclass's protected members. */
  @Test public void namesInheritedOrEnclosingResolve() throws Exception {
    // `count` starts at 5, so `get` makes it 6 and gives 60. `MAX` comes from the interface.
    // `removeRange` drops "a", so `elementCount` is 2. Since concatenation runs left to right, `s`
    // prints after `used()` as [b, c].
    assertEquals("60 3 2 [b, c]", out(() -> Jeva.parseEvalStringCompilationUnit(
      "interface NamesSizes { int MAX = 3; }\n"
      + "public class NamesStack extends java.util.Vector implements NamesSizes {\n"
      + " static int count = 5;\n static class Inner { int get() { count++; return count * 10; } }\n"
      + " int used() { removeRange(0, 1); return elementCount; }\n"
      + " public static void main(String[] a) { NamesStack s = new NamesStack();\n"
      + "  s.addElement(\"a\"); s.addElement(\"b\"); s.addElement(\"c\");\n"
      + "  System.out.println(new Inner().get() + \" \" + MAX + \" \" + s.used() + \" \" + s); } }",
      new String[0])));
  }

  /** A constructor taking an interpreted class, an interpreted interface, an array field of an interpreted class. */
  @Test public void proxiesTakeInterpretedTypes() throws Exception {
    // The inner PxTwice gets v = 3 * 2 = 6 and the outer gets 12. The outer's next.next is the
    // PxNode with v 3. The areas are 4 + 9 = 13.
    assertEquals("12 3 13 true", out(() -> Jeva.parseEvalStringCompilationUnit(
      "interface PxShape { int area(); }\n"
      + "class PxNode { int v; PxNode next; PxNode(int v, PxNode n) { this.v = v; next = n; } }\n"
      + "class PxTwice extends PxNode { PxTwice(PxNode n) { super(n.v * 2, n); } }\n"
      + "public class PxMain {\n static PxNode[] kept = new PxNode[1];\n"
      + " static class Sq implements PxShape { int s; Sq(int s) { this.s = s; } public int area() { return s * s; } }\n"
      + " public static void main(String[] a) { kept[0] = new PxTwice(new PxTwice(new PxNode(3, null)));\n"
      + "  PxShape[] ss = { new Sq(2), new Sq(3) };\n"
      + "  System.out.println(kept[0].v + \" \" + kept[0].next.next.v + \" \" + (ss[0].area() + ss[1].area())"
      + " + \" \" + (ss[1] instanceof PxShape)); } }",
      new String[0])));
  }

  @Test(expected = ClassNotFoundException.class)
  public void runClassWithoutSource() throws Exception {
    // Passes only if `runClass` throws `ClassNotFoundException` for a name it cannot find.
    Jeva.runClass("NoSuchProgram", new String[0]);
  }

  @Test public void compiledClassMainRunsThroughInterpreter() throws Exception {
    // The check is on `System.err`, so that stream, not `System.out`, is captured and restored.
    PrintStream old = System.err;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setErr(new PrintStream(bytes, true));
    try {
      Jeva.main(new String[] {"edu.mit.ai.psg.traveler.ActivityRecordMethods"});
    } finally {
      System.setErr(old);
    }
    assertTrue(bytes.toString().trim().endsWith("Passed all tests."));
  }

  @Test public void declarationGivesEnvironment() throws Exception {
    // The returned environment holds K, so the expression can name it; 2 * 21 comes back boxed as
    // an `Integer`.
    IEnv env = Jeva.parseEvalStringDeclaration("class K { static int twice(int x) { return 2*x; } }");
    assertEquals(Integer.valueOf(42), Jeva.parseEvalStringExpression("K.twice(21)", env));
  }

  @Test public void compileUnitLoadsSource() throws Exception {
    // Takes a package-qualified name plus source and returns the loaded `Class`; the no-argument
    // constructor then gives an object whose `toString` is the overridden one.
    Class c = CompileUnit.compile("p.Q", "package p; public class Q { public String toString() { return \"q\"; } }");
    assertEquals("p.Q", c.getName());
    assertEquals("q", c.getDeclaredConstructor().newInstance().toString());
    // javac in its own process takes each argument whole, spaces and all.
    java.io.File dir = java.nio.file.Files.createTempDirectory("a dir").toFile();
    // `createTempDirectory` puts the "a dir" prefix in the path, so `dir.getPath()` holds a space
    // that must survive as part of one argument.
    java.io.File src = new java.io.File(dir, "R.java");
    java.nio.file.Files.write(src.toPath(), "class R { }".getBytes());
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    // `compile` reports success as a boolean; the collected error text becomes the failure
    // message.
    assertTrue(err.toString(), new CompileUnit.CompilerInOwnProcess("javac")
               .compile(new String[] {"-d", dir.getPath(), src.getPath()}, System.out, err));
    // R.class in `dir` shows the `-d` path with its space was honoured.
    assertTrue(new java.io.File(dir, "R.class").exists());
  }

  /** An interpreted class's fields and methods through IField and IMethod, as through java.lang.reflect. */
  @Test public void membersReflectLikeCompiledOnes() throws Exception {
    IEnv env = Jeva.parseEvalStringDeclaration("class KF { int i = 7; long l; short s = 3; void p() { } void q() { } }");
    IClass k = env.lookupClass("KF");
    Object o = Jeva.parseEvalStringExpression("new KF()", env);
    // The int 7 is widened to 7.0, and the delta of 0 demands an exact match.
    assertEquals(7.0, k.getDeclaredField("i").getDouble(o), 0);
    assertEquals(3L, k.getDeclaredField("s").getLong(o));
    // `setInt` widens 5 into the long field, which then reads back as 5L.
    k.getDeclaredField("l").setInt(o, 5);
    assertEquals(5L, k.getDeclaredField("l").getLong(o));
    try {
      // Narrowing a long to an int is refused with `IllegalArgumentException`, as
      // `java.lang.reflect.Field` does.
      k.getDeclaredField("l").getInt(o);
      fail("long read as int");
    } catch (IllegalArgumentException e) { }
    IMethod p = k.getDeclaredMethod("p", new IClass[0]);
    // Two separate lookups of p must compare equal, while p and q must not.
    assertTrue(p.equals(k.getDeclaredMethod("p", new IClass[0])));
    assertTrue(!p.equals(k.getDeclaredMethod("q", new IClass[0])));
  }

  @Test public void declarationErrors() throws Exception {
    // In turn: an abstract method left unimplemented, a constructor whose name differs from its
    // class, an override changing int to long, and a subclass of the final `String`.
    refused("abstract class A1 { abstract int f(); } class B1 extends A1 { }", "no implementation");
    refused("class C2 { D2() { } }", "misnamed");
    refused("class A3 { int f() { return 1; } } class B3 extends A3 { long f() { return 1; } }",
            "return type");
    refused("class A4 extends java.lang.String { }", "final class");
  }

  /** Interpreted callers of synchronized methods hold the object's lock, or the class's when static. */
  @Test public void synchronizedMethodsLock() throws Exception {
    // Three threads each call both methods 300 times, so each tally should reach 900. The `yield`
    // between read and write would lose updates unless the instance lock and the class lock were
    // held.
    assertEquals("900 900", out(() -> Jeva.parseEvalStringCompilationUnit(
      "class SyncAdder extends Thread { SyncTally t; SyncAdder(SyncTally t) { this.t = t; }\n"
      + " public void run() { for (int i = 0; i < 300; i++) { t.add(); SyncTally.addStatic(); } } }\n"
      + "public class SyncTally { int count; static int total;\n"
      + " synchronized void add() { int v = count; Thread.yield(); count = v + 1; }\n"
      + " static synchronized void addStatic() { int v = total; Thread.yield(); total = v + 1; }\n"
      + " public static void main(String[] a) throws InterruptedException { SyncTally t = new SyncTally();\n"
      + "  Thread[] ts = { new SyncAdder(t), new SyncAdder(t), new SyncAdder(t) };\n"
      + "  for (int i = 0; i < 3; i++) ts[i].start(); for (int i = 0; i < 3; i++) ts[i].join();\n"
      + "  System.out.println(t.count + \" \" + total); } }", new String[0])));
  }

  /** A blank final field is set in its class's constructors and initializers, and nowhere else. */
  @Test public void blankFinalFieldsSetWhereJavaSetsThem() throws Exception {
    // Money1(2) delegates to this(200, "EUR"), and times(2) gives 200 * 2 * RATE 3 = 1200. `cur =
    // cur` only assigns the parameter to itself, which the final field allows. RATE is a static
    // blank final set in the static block.
    assertEquals("1200 EUR 5 USD", out(() -> Jeva.parseEvalStringCompilationUnit(
      "public class Money1 { final int cents; final String cur; static final int RATE; static { RATE = 3; }\n"
      + " Money1(int cents, String cur) { this.cents = cents; cur = cur; this.cur = cur; }\n"
      + " Money1(int units) { this(units * 100, \"EUR\"); }\n"
      + " Money1 times(int k) { return new Money1(cents * k * RATE, cur); }\n"
      + " public String toString() { return cents + \" \" + cur; }\n"
      + " public static void main(String[] a) { System.out.println(new Money1(2).times(2) + \" \" + new Money1(5, \"USD\")); } }",
      new String[0])));
    // An assignment to `b` outside constructors and initializers must be refused with this
    // message.
    refused("class Money2 { final int b; Money2() { b = 1; } void reset() { b = 0; } }", "Can't assign to final b");
  }

  /** A constant naming a class declared later, read in a static and in an instance constant. */
  @Test public void constantsNameLaterClasses() throws Exception {
    // K = 9, so S = 9 * 2 = 18 and t = 9 + 1 = 10, even though Helper1 is declared after Reg1.
    assertEquals("18 10", out(() -> Jeva.parseEvalStringCompilationUnit(
      "class Reg1 { static final int S = Helper1.K * 2; final int t = Helper1.K + 1; }\n"
      + "class Helper1 { static final int K = 9; }\n"
      + "public class Later1 { public static void main(String[] x) { System.out.println(Reg1.S + \" \" + new Reg1().t); } }",
      new String[0])));
  }

  /** A call chained on super.m() is looked up in the type of its result. */
  @Test public void callsOnSuperCallResults() throws Exception {
    // super.nm() is "parent", length 6. super.toString() is "P!", cut to "P", then followed by the
    // overriding nm() "child".
    assertEquals("6 Pchild", out(() -> Jeva.parseEvalStringCompilationUnit(
      "class P1 { String nm() { return \"parent\"; } public String toString() { return \"P!\"; } }\n"
      + "public class Later2 extends P1 { String nm() { return \"child\"; }\n"
      + " int a() { return super.nm().length(); }\n"
      + " String b() { return super.toString().substring(0, 1) + nm(); }\n"
      + " public static void main(String[] x) { System.out.println(new Later2().a() + \" \" + new Later2().b()); } }",
      new String[0])));
  }

  /** Inner classes: made from outer and inner code, subclassed, each object with its own enclosing instance. */
  @Test public void innerClassesUseTheirEnclosingInstance() throws Exception {
    // t = Tally(10) in c, and bump makes it 11 with c.total 1. c.first goes to 2 with c.total 2,
    // and d.first to 2 with d.total 1. Twice(3) starts at 6; bump makes it 7, c.total 3, then plus
    // 100 gives 103. Each note lands in its own enclosing object's log.
    assertEquals("103 1 11 7 2 [c:11, c:2, c:7] [d:2]", out(() -> Jeva.parseEvalStringCompilationUnit(
      "public class Counter1 { int total; String label; java.util.Vector log = new java.util.Vector(); Tally first;\n"
      + " class Tally { int n; Tally(int n) { this.n = n; }\n"
      + "  void bump() { n++; total++; note(\"\" + n); } Tally next() { return new Tally(n * 10); } }\n"
      + " class Twice extends Tally { Twice(int n) { super(2 * n); } void bump() { super.bump(); total += 100; } }\n"
      + " Counter1(String label) { this.label = label; first = new Tally(1); }\n"
      + " void note(String s) { log.addElement(label + \":\" + s); }\n"
      + " Tally twice(int k) { return new Twice(k); }\n"
      + " public static void main(String[] a) { Counter1 c = new Counter1(\"c\"), d = new Counter1(\"d\");\n"
      + "  Tally t = c.first.next(); t.bump(); c.first.bump(); d.first.bump(); Tally x = c.twice(3); x.bump();\n"
      + "  System.out.println(c.total + \" \" + d.total + \" \" + t.n + \" \" + x.n + \" \" + c.first.n + \" \" + c.log + \" \" + d.log); } }",
      new String[0])));
    // A static nested class has no enclosing instance, so calling the outer instance method `note`
    // must be refused.
    refused("class Counter2 { void note() { } static class S { void f() { note(); } } }", "called from static code");
  }
}
