/*
 * Records one method or constructor call: the member and its target, the parameters, and how the
 * call ended, held as one of four marker states together with the returned value or the thrown
 * exception. The record methods move the state out of incomplete, and the is queries, resultString
 * and toString read it back. Whether a call is a monitor wait is decided by membership in a static
 * list of the three Object.wait overloads, filled on first construction.
 */
package edu.mit.ai.psg.traveler;

import edu.mit.ai.psg.strings.Stringify;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

public class CallRecordDefault extends SynchronizationRecordDefault
  implements CallRecord
{
  protected Object[] myParameters;
  /**
   * The state markers are always compared by identity, so only these objects count as states;
   * their text just names them.
   */
  protected static final Object INCOMPLETE = "incomplete";
  protected static final Object THREW_EXCEPTION = "threw exception";
  protected static final Object RETURNED_VOID = "returned void";
  protected static final Object RETURNED_VALUE = "returned value";
  protected Object resultState = INCOMPLETE;
  protected Object result = null;
  protected static Vector waitMethods = new Vector();
  static final String rkNoRecordedResult = "NoRecordedResult";

  public CallRecordDefault(Object target, Member member, Object[] parameters) {
    // Static members, and constructors given a null target, are recorded against their declaring
    // class; all other calls keep the given target. For example, a constructor call with a null
    // target stores the class being built.
    super((!Modifier.isStatic(member.getModifiers()) &&
           (target != null || !(member instanceof Constructor)))?target:member.getDeclaringClass(),
          member);
    // The wait methods are collected once, on first construction
    synchronized (waitMethods) {
      // Locking the shared Vector lets only one thread see it empty and fill it, even when several
      // threads construct the first records.
      if (waitMethods.isEmpty()) {
        waitMethods.add(
            Trace.getMethod(Object.class, "wait", null));
        waitMethods.add(
            Trace.getMethod(Object.class, "wait", new Class[] { long.class }));
        waitMethods.add(
            Trace.getMethod(Object.class, "wait", new Class[] { long.class, int.class }));
      }
    }
    this.myParameters = parameters;
  }

  public Object[] getParameters() {
    return myParameters;
  }

  public Object getResult() {
    return result;
  }

  public String invocationString() {
    StringBuffer buf = new StringBuffer();
    if (myMember instanceof Constructor)
      buf.append("new " + myMember.getDeclaringClass().getName());
    else {
      // Static members are shown by class name; otherwise the target is shown, with a # prefix
      // when myTargetThen is set.
      if (Modifier.isStatic(myMember.getModifiers()))
        buf.append(myMember.getDeclaringClass().getName());
      else if (myTargetThen == null)
        buf.append(Stringify.printToString(myTargetNow));
      else
        buf.append("#" + Stringify.printToString(myTargetThen));
      buf.append("." + myMember.getName());
    }
    // Only methods and constructors get an argument list, and a null parameter array prints as ().
    if ((myMember instanceof Method) || (myMember instanceof Constructor)) {
      buf.append("(");
      if (myParameters != null)
        for (int i = 0; i < myParameters.length; i++) {
          buf.append(Stringify.printToString(myParameters[i]));
          if (i + 1 < myParameters.length)
            buf.append(", ");
        }
      buf.append(")");
    }
    return buf.toString();
  }

  public boolean isComplete() {
    return resultState != INCOMPLETE;
  }

  public boolean isCompleteByReturn() {
    return (resultState == RETURNED_VOID) || (resultState == RETURNED_VALUE);
  }

  public boolean isCompleteByReturnVoid() {
    return resultState == RETURNED_VOID;
  }

  public boolean isCompleteByThrow() {
    return resultState == THREW_EXCEPTION;
  }

  public boolean isSynchronized() {
    return Modifier.isSynchronized(myMember.getModifiers());
  }

  public boolean isSynchronizedWait() {
    // Matches by equality with the stored Method objects, so only the three Object.wait overloads
    // qualify.
    return waitMethods.contains(myMember);
  }

  public void recordReturned(Object value) {
    resultState = RETURNED_VALUE;
    result = value;
  }

  public void recordReturnedVoid() {
    resultState = RETURNED_VOID;
  }

  public void recordThrew(Throwable thrown) {
    resultState = THREW_EXCEPTION;
    result = thrown;
  }

  public String resultString() {
    if (isCompleteByReturnVoid())
      return "return";
    else if (isCompleteByReturn())
      return "return " + Stringify.printToString(result);
    else if (isCompleteByThrow())
      return "throw " + result;
    else
      // case where resultState == INCOMPLETE
      return TravelerOutliner.getTravelerBundleString(rkNoRecordedResult);
  }

  /**
   * Renders as (invocation -> outcome), with the outcome taken from resultString.
   */
  public String toString() {
    return "(" + invocationString() + " -> " + resultString() + ")";
  }
}
