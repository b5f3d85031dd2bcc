/*
 * Lets the interpreter treat classes the JVM loaded and classes it interprets itself through one
 * set of calls; member lookups return IField, IMethod and IConstructor rather than reflect
 * objects, and type queries take IClass arguments, so a signature or an assignability test may mix
 * interpreted and compiled classes.
 */
package edu.mit.ai.psg.jeva;

/**
 * The java.lang.Class operations, for compiled (WrappedClass) and interpreted (InterpretedClass)
 * classes alike.
 */
public interface IClass extends IMember {
  public IClass getSuperclass();

  public IClass[] getInterfaces();

  /**
   * Takes an IClass, so either kind of class can be tested against either.
   */
  public boolean isAssignableFrom(IClass cls);

  public boolean isInstance(Object o);

  public boolean isInterface();

  public boolean isPrimitive();

  public boolean isArray();

  /**
   * Meaningful for array classes; JNEArrayAccessExpression calls it only after isArray holds.
   */
  public IClass getComponentType();

  public IClass[] getClasses();

  public IClass[] getDeclaredClasses() throws SecurityException;

  public IField getField(String name) throws NoSuchFieldException, SecurityException;

  public IField[] getFields() throws SecurityException;

  public IField getDeclaredField(String name) throws NoSuchFieldException, SecurityException;

  public IField[] getDeclaredFields() throws SecurityException;

  /**
   * parameterTypes are IClass values, so the signature may name interpreted classes.
   */
  public IMethod getMethod(String name, IClass[] parameterTypes)
    throws NoSuchMethodException, SecurityException;

  public IMethod[] getMethods() throws SecurityException;

  public IMethod getDeclaredMethod(String name, IClass[] parameterTypes)
    throws NoSuchMethodException, SecurityException;

  public IMethod[] getDeclaredMethods() throws SecurityException;

  public IConstructor getConstructor(IClass[] parameterTypes)
    throws NoSuchMethodException, SecurityException;

  public IConstructor[] getConstructors() throws SecurityException;

  public IConstructor getDeclaredConstructor(IClass[] parameterTypes)
    throws NoSuchMethodException, SecurityException;

  public IConstructor[] getDeclaredConstructors() throws SecurityException;

  public Object newInstance() throws InstantiationException, IllegalAccessException;

  public ClassLoader getClassLoader();

  public Object[] getSigners();

  public java.net.URL getResource(String name);

  public java.io.InputStream getResourceAsStream(String name);
}
