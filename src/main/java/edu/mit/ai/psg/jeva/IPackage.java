/*
 * Package with simple and full names, subpackage lookup that can create, and lookup and
 * registration of IClass by name.
 */
package edu.mit.ai.psg.jeva;

public interface IPackage {
  String getSimpleName();

  String getFullName();

  IPackage getIPackage(String name, boolean create)
    throws IllegalArgumentException;

  IClass getIClass(String name);

  IClass put(String name, IClass iClass, boolean replace);
}
