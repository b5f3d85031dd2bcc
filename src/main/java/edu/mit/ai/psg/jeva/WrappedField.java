/*
 * Adapts a reflective Field to IField: each getter and setter, typed or untyped, is a direct call
 * on the wrapped Field with the same object argument, while getType and getDeclaringClass return
 * WrappedClass wrappers. wrapField keeps one wrapper per Field in a static Hashtable, and
 * wrappedField() hands the Field back to code that needs the reflective object.
 */
package edu.mit.ai.psg.jeva;

import java.lang.reflect.Field;
import java.util.Hashtable;

public class WrappedField implements IField {
  
  /**
   * Set once in the private constructor; instances come only from wrapField.
   */
  Field myField;
  
  private WrappedField(Field newField) {
    myField = newField;
  }
  
  public boolean equals(Object o) {
    // Equality follows the underlying Field; an argument that is not a WrappedField gives false.
    if (o instanceof WrappedField)
      return myField.equals(((WrappedField) o).wrappedField());
    else
      return false;
  }
  
  public java.lang.Object get(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    // obj is the instance to read from and is ignored for a static field; Field.get boxes a
    // primitive value, so an int field comes back as an Integer.
    return myField.get(obj);
  }
  
  public boolean getBoolean(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    // The typed getters follow Field's widening rules, so getLong works on an int field, while
    // getInt on a long field throws IllegalArgumentException.
    return myField.getBoolean(obj);
  }
  
  public byte getByte(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getByte(obj);
  }
  
  public char getChar(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getChar(obj);
  }
  
  public IClass getDeclaringClass() {
    return WrappedClass.wrapClass(myField.getDeclaringClass());
  }
  
  public double getDouble(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getDouble(obj);
  }
  
  public float getFloat(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getFloat(obj);
  }
  
  public int getInt(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getInt(obj);
  }
  
  public long getLong(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getLong(obj);
  }
  
  public int getModifiers() {
    return myField.getModifiers();
  }
  
  public java.lang.String getName() {
    return myField.getName();
  }
  
  public short getShort(java.lang.Object obj) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    return myField.getShort(obj);
  }
  
  public IClass getType() {
    return WrappedClass.wrapClass(myField.getType());
  }
  
  public boolean isAccessible() {
    // Reports the wrapped Field's flag; because wrappers are shared, setAccessible through one
    // holder is seen by every holder of the same wrapper.
    return myField.isAccessible();
  }
  
  public void set(java.lang.Object obj, java.lang.Object value) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    // value is unboxed for a primitive field, so an Integer stored into an int field works, while
    // a String there throws IllegalArgumentException.
    myField.set(obj, value);
  }
  
  public void setAccessible(boolean flag) {
    myField.setAccessible(flag);
  }
  
  public void setBoolean(java.lang.Object obj, boolean b) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setBoolean(obj, b);
  }
  
  public void setByte(java.lang.Object obj, byte b) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setByte(obj, b);
  }
  
  public void setChar(java.lang.Object obj, char c) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setChar(obj, c);
  }
  
  public void setDouble(java.lang.Object obj, double value) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setDouble(obj, value);
  }
  
  public void setFloat(java.lang.Object obj, float value) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setFloat(obj, value);
  }
  
  public void setInt(java.lang.Object obj, int value) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setInt(obj, value);
  }
  
  public void setLong(java.lang.Object obj, long value) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setLong(obj, value);
  }
  
  public void setShort(java.lang.Object obj, short value) throws java.lang.IllegalArgumentException, java.lang.IllegalAccessException {
    myField.setShort(obj, value);
  }
  
  public String toString() {
    return ("WrappedField(" + myField.toString() + ")");
  }
  
  
  /**
   * Keys are compared with Field.equals, so any Field equal to a cached one gets the cached
   * wrapper and the Field it already holds.
   */
  static Hashtable wrappedFields = new Hashtable();
  
  public static IField wrapField(Field field) {
    // Null maps to null; otherwise the cached wrapper, created and stored on first use.
    if (field == null)
      return null;
    IField f = (IField) wrappedFields.get(field);
    if (f == null) {
      f = new WrappedField(field);
      wrappedFields.put(field, f);
    }
    return f;
  }
  
  public static IField[] wrapFields(Field[] fieldList) {
    // Order and length match fieldList; an empty array gives an empty array.
    IField wrapped[] = new IField[fieldList.length];
    for (int i = 0; i < fieldList.length; i++)
      wrapped[i] = wrapField(fieldList[i]);
    return wrapped;
  }
  
  public Field wrappedField() {
    return myField;
  }
  
}
