/*
 * Tests Trace, which builds a tree of activity records. beginning starts a root; invoking,
 * invokingStatic and beganSynchronization open a child under the current record; returning,
 * returningVoid, throwing and exitting close that child and make its parent current again. The
 * tests check parents, children and the current record through this nesting, also with two
 * threads, and check how call records print.
 */
package edu.mit.ai.psg.traveler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CyclicBarrier;

import org.junit.Test;

public class TraceTest {
  static final Object[] NONE = new Object[0];
  /**
   * Reflected Math.max(int, int), reused in every test as the static method whose calls are
   * recorded.
   */
  static Method max = Trace.getMethod(Math.class, "max", new Class[] { int.class, int.class });

  @Test
  public void callsNestAndUnnestOnReturnAndThrow() {
    ActivityRecord root = Trace.beginning("TracingCalls");
    CallRecord outer = Trace.invokingStatic(max, new Object[] { 1, 2 });
    CallRecord inner = Trace.invoking("abc", Trace.getMethod(String.class, "length", null), NONE);
    // Opening a call makes it the current record, so the next call opened becomes its child.
    assertSame(inner, Trace.getCurrentRecord());
    assertEquals(Arrays.asList(inner), outer.getChildren());
    // Throwing closes inner, marks it finished and makes outer current again.
    Trace.throwing(inner, new IllegalStateException());
    assertSame(outer, Trace.getCurrentRecord());
    assertTrue(((ActivityRecordBase) inner).myFinished);
    // second opens under outer again, becoming inner's sibling.
    CallRecord second = Trace.invokingStatic(max, new Object[] { 3, 4 });
    Trace.returning(second, 4);
    Trace.returning(outer, 2);
    assertSame(root, Trace.getCurrentRecord());
    assertEquals(Arrays.asList(inner, second), outer.getChildren());
    // A synchronization record nests like a call, and its toString shows the lock object in
    // quotes.
    ActivityRecord sync = Trace.beganSynchronization("lock", null);
    assertSame(sync, Trace.getCurrentRecord());
    Trace.exitting(sync);
    assertSame(root, Trace.getCurrentRecord());
    assertEquals(Arrays.asList(outer, sync), root.getChildren());
    assertEquals("(synchronized \"lock\")", sync.toString());
  }

  @Test
  public void threadsStartedAfterBeginningRecordApartUnderTheRoot() throws Exception {
    final ActivityRecord root = Trace.beginning("TracingCalls");
    // The barrier holds both threads until each one has opened its outer call, so both outer calls
    // are open at the same time.
    final CyclicBarrier bothOpen = new CyclicBarrier(2);
    final ActivityRecord[][] made = new ActivityRecord[2][];
    Thread[] threads = new Thread[2];
    for (int i = 0; i < 2; i++) {
      final int n = i;
      threads[i] = new Thread() { public void run() {
        try {
          CallRecord outer = Trace.invokingStatic(max, new Object[] { n, n });
          bothOpen.await();
          CallRecord inner = Trace.invokingStatic(max, new Object[] { n, 0 });
          Trace.returning(inner, n);
          Trace.returning(outer, n);
          // The third entry is the thread's current record after both returns; it is expected to
          // be root.
          made[n] = new ActivityRecord[] { outer, inner, Trace.getCurrentRecord() };
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      } };
      threads[i].start();
    }
    for (int i = 0; i < 2; i++)
      threads[i].join();
    assertSame(root, Trace.getCurrentRecord());
    // getChildren counts both threads' outer calls, while getChildrenInThread is empty for the
    // root here.
    assertEquals(2, root.getChildren().size());
    assertEquals(Collections.EMPTY_LIST, root.getChildrenInThread());
    for (int n = 0; n < 2; n++) {
      assertSame(root, made[n][0].getParent());
      assertTrue(root.getChildren().contains(made[n][0]));
      // Each inner call is the only child of its own thread's outer call, both as a child and as a
      // child in its thread, so the two threads' records do not mix.
      assertEquals(Arrays.asList(made[n][1]), made[n][0].getChildren());
      assertEquals(Arrays.asList(made[n][1]), made[n][0].getChildrenInThread());
      assertSame(root, made[n][2]);
    }
  }

  @Test
  public void callRecordsPrintEachEnding() throws Exception {
    Trace.beginning("TracingCalls");
    CallRecord value = Trace.invokingStatic(max, new Object[] { 1, 2 });
    assertEquals("java.lang.Math.max(1, 2)", value.invocationString());
    // Until a result is recorded, resultString gives the TravelerOutliner bundle's
    // NoRecordedResult string, which appears in toString as "no result recorded".
    assertEquals(TravelerOutliner.getTravelerBundleString("NoRecordedResult"), value.resultString());
    assertEquals("(java.lang.Math.max(1, 2) -> no result recorded)", value.toString());
    Trace.returning(value, 2);
    assertEquals("(java.lang.Math.max(1, 2) -> return 2)", value.toString());
    // A constructor call prints as "new" plus the class name, and returningVoid prints a bare
    // "return".
    CallRecord voidCall = Trace.invokingStatic(ArrayList.class.getConstructor(new Class[] { int.class }), new Object[] { 3 });
    Trace.returningVoid(voidCall);
    assertEquals("(new java.util.ArrayList(3) -> return)", voidCall.toString());
    // An instance call prints its receiver before the method name, and a throwing call prints
    // "throw" and the exception class.
    CallRecord threw = Trace.invoking(7, Integer.class.getMethod("compareTo", new Class[] { Integer.class }), new Object[] { null });
    Trace.throwing(threw, new NullPointerException());
    assertEquals("7.compareTo(null)", threw.invocationString());
    assertEquals("throw java.lang.NullPointerException", threw.resultString());
  }
}
