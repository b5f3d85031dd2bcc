package edu.mit.ai.psg.jeva;

/**
 * A return statement completing, with its value (null for a plain return).
 */
public class ReturnException extends AbruptCompletionException {
  Object myValue;

  public ReturnException(Object value) {
    myValue = value;
  }

  public Object getValue() { return myValue; }
}
