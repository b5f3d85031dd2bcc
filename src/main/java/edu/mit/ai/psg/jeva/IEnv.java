package edu.mit.ai.psg.jeva;

/**
 * An environment frame. Frames chain outward through getNext() to an EnvEnd; each lookup is
 * answered by the innermost frame that knows the name.
 */
public interface IEnv {
  public IEnv getNext();

  /** Jeva's option bits, set on the EnvEnd. */
  public int getOptionBits();

  public IClass lookupEnclosingClass();

  public IPackage lookupEnclosingPackage();

  /** The local variable, or null; the search stops at a procedure or class boundary. */
  public IStore lookupLocal(String name);

  public Object lookupThis();

  /** The field visible by that simple name, or null. */
  public IField lookupField(String name) throws IllegalAccessException;

  /** The class visible by that simple or full name, or null. */
  public IClass lookupClass(String name);

  public IClass lookupReturnType();

  public IClass[] lookupThrows();

  /** The statement that a break (or continue) with that label leaves, or null. */
  public IStatementNode lookupLabel(String label, boolean isContinue);
}
