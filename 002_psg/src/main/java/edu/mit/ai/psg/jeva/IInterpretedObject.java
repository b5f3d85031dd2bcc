package edu.mit.ai.psg.jeva;

/**
 * Implemented by every generated proxy class, so an instance can tell its interpreted class.
 */
public interface IInterpretedObject {
  public IClass getInterpretedClass();
}
