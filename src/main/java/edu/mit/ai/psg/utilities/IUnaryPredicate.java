package edu.mit.ai.psg.utilities;

/**
 * A test on one object, e.g. whether an iterator may go into or out of a record.
 */
public interface IUnaryPredicate {
  boolean execute(Object obj);
}
