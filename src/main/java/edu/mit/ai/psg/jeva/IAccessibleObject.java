package edu.mit.ai.psg.jeva;

/**
 * The access flag of java.lang.reflect.AccessibleObject, for compiled and interpreted members.
 */
public interface IAccessibleObject {
  public boolean isAccessible();

  public void setAccessible(boolean flag) throws SecurityException;
}
