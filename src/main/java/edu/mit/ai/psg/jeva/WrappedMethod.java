/*
 * Adapts a reflective Method to IMethod, and invoke adds a diagnostic on argument errors.
 * wrapMethod caches one wrapper per Method in a static Hashtable. Equality and hash code both
 * follow the underlying Method. The constructor is package-private, so code in the package can
 * create wrappers outside the cache.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class WrappedMethod implements IMethod {
  
  Method myMethod;
  
  WrappedMethod(Method newMethod) {
    myMethod = newMethod;
  }
  
  public boolean equals(Object o) {
    if (o instanceof WrappedMethod)
      return myMethod.equals(((WrappedMethod) o).wrappedMethod());
    else
      return false;
  }
  
  public int hashCode() {
    return myMethod.hashCode();
  }
  
  public IClass getDeclaringClass() {
    return WrappedClass.wrapClass(myMethod.getDeclaringClass());
  }
  
  public IClass[] getExceptionTypes() {
    return WrappedClass.wrapClasses(myMethod.getExceptionTypes());
  }
  
  public int getModifiers() {
    return myMethod.getModifiers();
  }
  
  public java.lang.String getName() {
    return myMethod.getName();
  }
  
  public IClass[] getParameterTypes() {
    return WrappedClass.wrapClasses(myMethod.getParameterTypes());
  }
  
  public IClass getReturnType() {
    return WrappedClass.wrapClass(myMethod.getReturnType());
  }
  
  public java.lang.Object invoke(java.lang.Object obj, java.lang.Object[] args) throws java.lang.IllegalAccessException, java.lang.IllegalArgumentException, java.lang.reflect.InvocationTargetException {
    try {
      return myMethod.invoke(obj, args);
    }
    catch (IllegalArgumentException e) {
      // On IllegalArgumentException, prints the exception and the receiver's class beside the
      // declaring class to standard error, then rethrows the same exception; other exceptions pass
      // through untouched.
      System.err.println(e);
      // The null test avoids calling getClass on a null receiver.
      System.err.println("obj: (" + (obj == null ? "null" : obj.getClass().getName()) + ") " + obj + ", not " + myMethod.getDeclaringClass().getName());
      throw e;
    }
  }
  
  public boolean isAccessible() {
    return myMethod.isAccessible();
  }
  
  public void setAccessible(boolean flag) {
    myMethod.setAccessible(flag);
  }
  
  public String toString() {
    return ("WrappedMethod(" + myMethod.toString() + ")");
  }
  
  static Hashtable wrappedMethods = new Hashtable();
  
  public static IMethod wrapMethod(Method method) {
    // Null maps to null; otherwise the cached wrapper, made and stored on first request.
    if (method == null)
      return null;
    IMethod m = (IMethod) wrappedMethods.get(method);
    if (m == null) {
      m = new WrappedMethod(method);
      wrappedMethods.put(method, m);
    }
    return m;
  }
  
  public static IMethod[] wrapMethods(Method[] methodList) {
    // Keeps the order and length of methodList.
    IMethod wrapped[] = new IMethod[methodList.length];
    for (int i = 0; i < methodList.length; i++)
      wrapped[i] = wrapMethod(methodList[i]);
    return wrapped;
  }
  
  public Method wrappedMethod() {
    return myMethod;
  }
  
  
}
