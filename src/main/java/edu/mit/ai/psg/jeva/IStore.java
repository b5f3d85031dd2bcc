/*
 * Typed value slot whose get and set may raise ThrowException, plus final and constant flags.
 */
package edu.mit.ai.psg.jeva;

public interface IStore {
  public Object getValue() throws ThrowException;

  public void setValue(Object value) throws ThrowException;

  public IClass getType();

  public boolean isFinal();

  public boolean isConstant();
}
