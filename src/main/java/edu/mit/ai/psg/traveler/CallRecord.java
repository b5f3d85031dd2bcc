package edu.mit.ai.psg.traveler;

import java.lang.reflect.Member;

/**
 *
 * The <code>CallRecord</code> interface describes a method or constructor
 * invocation, its parameters and how it completed.
 */
public interface CallRecord extends SynchronizationRecord {
  Member getMember();

  Object[] getParameters();

  Object getResult();

  String invocationString();

  /**
   * A completed call ended either by a return, possibly void, or by a throw.
   */
  boolean isComplete();

  boolean isCompleteByReturn();

  boolean isCompleteByReturnVoid();

  boolean isCompleteByThrow();

  void recordReturned(Object result);

  void recordReturnedVoid();

  void recordThrew(Throwable result);

  String resultString();
}
