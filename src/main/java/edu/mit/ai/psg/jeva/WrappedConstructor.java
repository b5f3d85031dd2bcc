/*
 * Adapts a reflective Constructor to IConstructor by delegating each call and wrapping the classes
 * it returns through WrappedClass.wrapClass. wrapConstructor caches one wrapper per Constructor in
 * a static Hashtable, so the same Constructor yields the same IConstructor instance.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class WrappedConstructor implements IConstructor {
  
  Constructor myConstructor;
  
  private WrappedConstructor(Constructor newConstructor) {
    myConstructor = newConstructor;
  }
  
  public boolean equals(Object o) {
    // Compares the underlying Constructor objects read through wrappedConstructor(); any other
    // argument type gives false.
    if (o instanceof WrappedConstructor)
      return myConstructor.equals(((WrappedConstructor) o).wrappedConstructor());
    else
      return false;
  }
  
  public edu.mit.ai.psg.jeva.IClass getDeclaringClass() {
    return WrappedClass.wrapClass(myConstructor.getDeclaringClass());
  }
  
  public edu.mit.ai.psg.jeva.IClass[] getExceptionTypes() {
    return WrappedClass.wrapClasses(myConstructor.getExceptionTypes());
  }
  
  public int getModifiers() {
    return myConstructor.getModifiers();
  }
  
  public java.lang.String getName() {
    return myConstructor.getName();
  }
  
  public edu.mit.ai.psg.jeva.IClass[] getParameterTypes() {
    return WrappedClass.wrapClasses(myConstructor.getParameterTypes());
  }
  
  public boolean isAccessible() {
    return myConstructor.isAccessible();
  }
  
  public java.lang.Object newInstance(java.lang.Object[] initargs) throws java.lang.InstantiationException, java.lang.IllegalAccessException, java.lang.IllegalArgumentException, java.lang.reflect.InvocationTargetException {
    // initargs are passed unchanged to Constructor.newInstance; an exception thrown by the
    // constructor itself arrives wrapped in InvocationTargetException.
    return myConstructor.newInstance(initargs);
  }
  
  public void setAccessible(boolean flag) {
    myConstructor.setAccessible(flag);
  }
  
  public String toString() {
    return ("WrappedConstructor(" + myConstructor.toString() + ")");
  }
  
  
  static Hashtable wrappedConstructors = new Hashtable();
  
  public static IConstructor wrapConstructor(Constructor constructor) {
    // Null maps to null; otherwise the cached wrapper is returned, created and stored on the first
    // request.
    if (constructor == null)
      return null;
    IConstructor c = (IConstructor) wrappedConstructors.get(constructor);
    if (c == null) {
      c = new WrappedConstructor(constructor);
      wrappedConstructors.put(constructor, c);
    }
    return c;
  }
  
  public static IConstructor[] wrapConstructors(Constructor[] constructorList) {
    // Result has the same length and order as constructorList, and an empty array gives an empty
    // array.
    IConstructor wrapped[] = new IConstructor[constructorList.length];
    for (int i = 0; i < constructorList.length; i++)
      wrapped[i] = wrapConstructor(constructorList[i]);
    return wrapped;
  }
  
  public Constructor wrappedConstructor() {
    return myConstructor;
  }
  
}
