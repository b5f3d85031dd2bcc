/*
 * Method view using IClass for return, parameter and exception types; invoke takes a receiver and
 * an argument array and throws reflection's checked exceptions.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.InvocationTargetException;

public interface IMethod extends IMember, IAccessibleObject {
  IClass getReturnType();

  IClass[] getParameterTypes();

  IClass[] getExceptionTypes();

  public Object invoke(Object obj, Object[] args)
    throws IllegalAccessException, IllegalArgumentException,
    InvocationTargetException;
}
