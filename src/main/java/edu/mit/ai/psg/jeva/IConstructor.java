/*
 * Lets object creation go through one call whether the constructor is compiled or interpreted;
 * newInstance takes argument values in parameter order.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.InvocationTargetException;

/**
 * The java.lang.reflect.Constructor operations, for compiled and interpreted constructors.
 */
public interface IConstructor extends IMember, IAccessibleObject {
  public IClass[] getParameterTypes();

  public IClass[] getExceptionTypes();

  public Object newInstance(Object[] args)
    throws InstantiationException, IllegalAccessException,
    IllegalArgumentException, InvocationTargetException;
}
