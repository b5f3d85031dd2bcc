/*
 * Common view of a class member: its name, int modifiers and declaring IClass.
 */
package edu.mit.ai.psg.jeva;

public interface IMember {
  public String getName();

  public int getModifiers();

  IClass getDeclaringClass();
}
