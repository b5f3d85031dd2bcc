package edu.mit.ai.psg.jeva;

/**
 * Implemented by every generated proxy class, so an instance can tell its interpreted class.
 */
public interface IInterpretedObject {
  public IClass getInterpretedClass();

  /** The object that encloses an inner class's object; null for other classes' objects. */
  public Object getEnclosingInstance();
}
