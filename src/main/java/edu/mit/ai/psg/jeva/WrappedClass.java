/*
 * Adapts a compiled java.lang.Class to the IClass interface, so compiled and non-compiled class
 * representations can be handled alike. Each query delegates to the wrapped Class, and any Class,
 * Constructor, Field or Method it returns goes through the matching static wrap method, which
 * caches one wrapper per reflective object in a static Hashtable. IClass arguments go the other
 * way through unwrapClasses, which accepts only WrappedClass instances. Type tests fall back to
 * TypeMethods.canWidenReference, and to an object's getInterpretedClass(), when the other side is
 * not a WrappedClass.
 */
package edu.mit.ai.psg.jeva;

import java.util.Hashtable;

public class WrappedClass implements IClass {
  
  /**
   * The wrapped compiled class, set once by the constructor and read directly by isAssignableFrom
   * and the static unwrap methods.
   */
  Class myClass;
  
  private WrappedClass(Class newClass) {
    myClass = newClass;
  }
  
  /**
   * Two wrappers are equal when they hold equal Class objects; any other argument, null included,
   * gives false.
   */
  public boolean equals(Object o) {
    if (o instanceof edu.mit.ai.psg.jeva.WrappedClass)
      return myClass.equals(((edu.mit.ai.psg.jeva.WrappedClass) o).unwrapClass());
    else
      return false;
  }
  
  public ClassLoader getClassLoader() {
    return myClass.getClassLoader();
  }
  
  public IClass[] getClasses() {
    return wrapClasses(myClass.getClasses());
  }
  
  public IClass getComponentType() {
    return wrapClass(myClass.getComponentType());
  }
  
  public IConstructor getConstructor(IClass[] parameterTypes) throws java.lang.NoSuchMethodException, java.lang.SecurityException {
    // unwrapClasses throws IllegalArgumentException when any parameter type is not a WrappedClass;
    // that case is reported as NoSuchMethodException, the same exception a failed lookup gives,
    // because the reflective lookup accepts only compiled classes.
    try {
      return WrappedConstructor.wrapConstructor(myClass.getConstructor(unwrapClasses(parameterTypes)));
    } catch (IllegalArgumentException e) {
      throw new java.lang.NoSuchMethodException();
    }
  }
  
  public IConstructor[] getConstructors() throws java.lang.SecurityException {
    return WrappedConstructor.wrapConstructors(myClass.getConstructors());
  }
  
  public Object[] getSigners() {
    return myClass.getSigners();
  }
  
  public IClass[] getDeclaredClasses() throws java.lang.SecurityException {
    return wrapClasses(myClass.getDeclaredClasses());
  }
  
  public IConstructor getDeclaredConstructor(IClass[] parameterTypes) throws java.lang.NoSuchMethodException, java.lang.SecurityException {
    try {
      return WrappedConstructor.wrapConstructor(myClass.getDeclaredConstructor(unwrapClasses(parameterTypes)));
    } catch (IllegalArgumentException e) {
      throw new java.lang.NoSuchMethodException();
    }
  }
  
  public IConstructor[] getDeclaredConstructors() throws java.lang.SecurityException {
    return WrappedConstructor.wrapConstructors(myClass.getDeclaredConstructors());
  }
  
  public IField getDeclaredField(String name) throws java.lang.NoSuchFieldException, java.lang.SecurityException {
    return WrappedField.wrapField(myClass.getDeclaredField(name));
  }
  
  public IField[] getDeclaredFields() throws java.lang.SecurityException {
    return WrappedField.wrapFields(myClass.getDeclaredFields());
  }
  
  public IMethod getDeclaredMethod(String name, IClass[] parameterTypes) throws java.lang.NoSuchMethodException, java.lang.SecurityException {
    try {
      return WrappedMethod.wrapMethod(myClass.getDeclaredMethod(name, unwrapClasses(parameterTypes)));
    } catch (IllegalArgumentException e) {
      throw new java.lang.NoSuchMethodException();
    }
    
  }
  
  public IMethod[] getDeclaredMethods() throws java.lang.SecurityException {
    if (myClass.getDeclaredMethods() == null)
      System.err.println("Null Declared Methods? " + myClass + "(" + myClass.getClass() + ")");
    return WrappedMethod.wrapMethods(myClass.getDeclaredMethods());
  }
  
  public IClass getDeclaringClass() {
    return wrapClass(myClass.getDeclaringClass());
  }
  
  public IField getField(String name) throws java.lang.NoSuchFieldException, java.lang.SecurityException {
    return WrappedField.wrapField(myClass.getField(name));
  }
  
  public IField[] getFields() throws java.lang.SecurityException {
    return WrappedField.wrapFields(myClass.getFields());
  }
  
  public IClass[] getInterfaces() {
    return wrapClasses(myClass.getInterfaces());
  }
  
  /**
   * As in getConstructor, a parameter type that is not a WrappedClass surfaces as
   * NoSuchMethodException rather than IllegalArgumentException.
   */
  public IMethod getMethod(java.lang.String name, IClass[] parameterTypes) throws java.lang.NoSuchMethodException, java.lang.SecurityException {
    try {
      return WrappedMethod.wrapMethod(myClass.getMethod(name, unwrapClasses(parameterTypes)));
    } catch (IllegalArgumentException e) {
      throw new java.lang.NoSuchMethodException();
    }
  }
  
  public IMethod[] getMethods() throws java.lang.SecurityException {
    return WrappedMethod.wrapMethods(myClass.getMethods());
  }
  
  public java.lang.Object newInstance() throws java.lang.InstantiationException, java.lang.IllegalAccessException {
    return myClass.newInstance();
  }
  
  public java.net.URL getResource(String name) {
    return myClass.getResource(name);
  }
  
  public java.io.InputStream getResourceAsStream(java.lang.String name) {
    return myClass.getResourceAsStream(name);
  }
  
  public int getModifiers() {
    return myClass.getModifiers();
  }
  
  public java.lang.String getName() {
    return myClass.getName();
  }
  
  public boolean isArray() {
    return myClass.isArray();
  }
  
  public boolean isAssignableFrom(IClass clazz) {
    // When both sides are compiled, the JVM's own assignability test decides; otherwise the
    // question goes to TypeMethods.canWidenReference with this wrapper as the target type.
    if (clazz instanceof WrappedClass)
      return myClass.isAssignableFrom(((WrappedClass) clazz).myClass);
    else
      return edu.mit.ai.psg.jeva.TypeMethods.canWidenReference(this, clazz);
  }
  
  public boolean isInstance(Object o) {
    // An IInterpretedObject is tested by the class it reports through getInterpretedClass(), not
    // by its JVM class, so the check goes through isAssignableFrom; every other object goes to
    // Class.isInstance, which gives false for null.
    if (o instanceof edu.mit.ai.psg.jeva.IInterpretedObject)
      return isAssignableFrom(((edu.mit.ai.psg.jeva.IInterpretedObject) o).getInterpretedClass());
    else
      return myClass.isInstance(o);
  }
  
  public boolean isInterface() {
    return myClass.isInterface();
  }
  
  public boolean isPrimitive() {
    return myClass.isPrimitive();
  }
  
  public IClass getSuperclass() {
    // wrapClass maps a null superclass to null, so Object, interfaces and primitive types give
    // null here.
    return wrapClass(myClass.getSuperclass());
  }
  
  public String toString() {
    return ("wrapped(" + myClass.toString() + ")");
  }
  
  public Class unwrapClass() {
    return myClass;
  }
  
  public static Class unwrapClass(IClass clazz) throws IllegalArgumentException {
    // Rejects anything that is not a WrappedClass, null included, with IllegalArgumentException;
    // getMethod and its siblings rely on that exception type.
    if (!(clazz instanceof WrappedClass)) {
      throw new IllegalArgumentException("Not a wrapped compiled Class");
    }
    return ((WrappedClass) clazz).myClass;
  }
  
  public static Class[] unwrapClasses(IClass[] wrappedList) throws IllegalArgumentException {
    // The first element that is not a WrappedClass aborts the whole conversion with
    // IllegalArgumentException; an empty array gives an empty array.
    Class[] result = new Class[wrappedList.length];
    for (int i = 0; i < result.length; i++)
      result[i] = unwrapClass(wrappedList[i]);
    return result;
  }
  
  public static Class unwrapPrimitiveClass(IClass primitiveIClass) {
    try {
      // A wrong type is reported through the caught ClassCastException; a null argument passes the
      // cast and then fails on the field access with NullPointerException.
      return ((WrappedClass) primitiveIClass).myClass;
    } catch (ClassCastException e) {
      throw new IllegalArgumentException("Primitive IClasses can only be WrappedClasses; not a wrapped primitive IClass  " + primitiveIClass);
    }
  }
  
  public static IClass wrapClass(Class clazz) {
    return wrapImplementationClass(clazz);
  }
  
  public static IClass[] wrapClasses(Class[] classList) {
    IClass wrapped[] = new IClass[classList.length];
    // Keeps positions, so a null entry in classList becomes a null entry in the result.
    for (int i = 0; i < classList.length; i++)
      wrapped[i] = wrapClass(classList[i]);
    return wrapped;
  }
  
  
  /**
   * Maps each Class to its one WrappedClass; Hashtable synchronizes each get and put, and nothing
   * in this class removes entries.
   */
  static Hashtable wrappedClasses = new Hashtable();
  
  public static IClass wrapImplementationClass(Class clazz) {
    // Null maps to null, which is how getComponentType of a non-array or getDeclaringClass of a
    // top-level class reaches the caller.
    if (clazz == null)
      return null;
    IClass iclazz = (IClass) wrappedClasses.get(clazz);
    // On first use a wrapper is created and stored, so later calls for the same Class give the
    // same instance.
    if (iclazz == null) {
      iclazz = new WrappedClass(clazz);
      wrappedClasses.put(clazz, iclazz);
    }
    return iclazz;
  }
  
  
}
