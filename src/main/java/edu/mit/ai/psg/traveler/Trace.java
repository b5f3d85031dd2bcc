package edu.mit.ai.psg.traveler;

import edu.mit.ai.psg.jeva.ThrowException;

import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 * Records a running program as a tree of activity records. Each thread has a current record: a
 * call or synchronization that begins becomes a child of it and then the current record, and when
 * it ends its parent is current again. A thread starts with the current record of the thread that
 * made it, so a program run on a new thread after beginning() records under that root.
 */
public class Trace {
  static InheritableThreadLocal currentRecord = new InheritableThreadLocal();

  /** Makes a root record with the label and makes it current on this thread. */
  public static ActivityRecord beginning(String label) {
    ActivityRecord record = new StringRecord(label);
    currentRecord.set(record);
    return record;
  }

  /** An interpreted method or constructor body was entered on target. */
  public static CallRecord received(Object target, Member member, Object[] args) {
    return (CallRecord) began(new CallRecordDefault(target, member, args));
  }

  /** A compiled method is called on target. */
  public static CallRecord invoking(Object target, Method method, Object[] args) {
    return (CallRecord) began(new CallRecordDefault(target, method, args));
  }

  /** A static method or a constructor is called. */
  public static CallRecord invokingStatic(Member member, Object[] args) {
    return (CallRecord) began(new CallRecordDefault(null, member, args));
  }

  /** A synchronized statement on target was entered; member is the method or constructor around it, or null. */
  public static SynchronizationRecord beganSynchronization(Object target, Member member) {
    return (SynchronizationRecord) began(new SynchronizationRecordDefault(target, member));
  }

  public static void returning(CallRecord record, Object value) {
    record.recordReturned(value);
    exitting(record);
  }

  public static void returningVoid(CallRecord record) {
    record.recordReturnedVoid();
    exitting(record);
  }

  /** An interpreter's ThrowException is recorded as the exception it carries. */
  public static void throwing(CallRecord record, Throwable thrown) {
    record.recordThrew(thrown instanceof ThrowException ? ((ThrowException) thrown).getThrown() : thrown);
    exitting(record);
  }

  /** Finishes record and makes its parent current again. */
  public static void exitting(ActivityRecord record) {
    record.finished();
    currentRecord.set(record.getParent());
  }

  /** This thread's current record, or null before any. */
  public static ActivityRecord getCurrentRecord() {
    return (ActivityRecord) currentRecord.get();
  }

  /** The public method; null parameterTypes means none. */
  public static Method getMethod(Class cls, String name, Class[] parameterTypes) {
    try {
      return cls.getMethod(name, parameterTypes);
    } catch (NoSuchMethodException e) {
      throw new NoSuchMethodError(e.getMessage());
    }
  }

  static ActivityRecord began(ActivityRecord record) {
    ActivityRecord parent = getCurrentRecord();
    if (parent != null)
      parent.addChild(record);
    currentRecord.set(record);
    return record;
  }
}
