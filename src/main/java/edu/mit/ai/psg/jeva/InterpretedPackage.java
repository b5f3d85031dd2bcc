package edu.mit.ai.psg.jeva;

import java.util.Hashtable;

/**
 * A package of interpreted classes: the unnamed root package of an environment, or one named by a
 * package declaration. Subpackages and classes are kept by simple name.
 */
public class InterpretedPackage implements IPackage {
  String mySimpleName, myFullName;
  Hashtable myPackages = new Hashtable(), myClasses = new Hashtable();

  InterpretedPackage(String simpleName, String fullName) {
    mySimpleName = simpleName;
    myFullName = fullName;
  }

  public String getSimpleName() { return mySimpleName; }

  public String getFullName() { return myFullName; }

  /** name may be dotted, relative to this package; null if absent and not created. */
  public synchronized IPackage getIPackage(String name, boolean create)
    throws IllegalArgumentException {
    if (name == null || name.length() == 0)
      throw new IllegalArgumentException("No package name");
    int dot = name.indexOf('.');
    String first = (dot < 0) ? name : name.substring(0, dot);
    IPackage p = (IPackage) myPackages.get(first);
    if (p == null) {
      if (!create) return null;
      p = new InterpretedPackage(first, myFullName == null ? first : myFullName + "." + first);
      myPackages.put(first, p);
    }
    return (dot < 0) ? p : p.getIPackage(name.substring(dot + 1), create);
  }

  public IClass getIClass(String name) {
    return (IClass) myClasses.get(name);
  }

  /** Returns the class put; an existing one is kept unless replace is true. */
  public synchronized IClass put(String name, IClass iClass, boolean replace) {
    IClass old = getIClass(name);
    if (old != null && !replace)
      return old;
    myClasses.put(name, iClass);
    return iClass;
  }

  public String toString() { return "package " + myFullName; }
}
