package edu.mit.ai.psg.jeva;

/**
 * Carries an exception thrown by interpreted or compiled code through the interpreter.
 */
public class ThrowException extends AbruptCompletionException {
  Throwable myThrown;

  public ThrowException(Throwable thrown) {
    myThrown = thrown;
  }

  public Throwable getThrown() { return myThrown; }

  public String toString() {
    return "ThrowException: " + myThrown;
  }
}
