/*
 * Gives field reads and writes one interface for compiled and interpreted fields, with the same
 * shape as java.lang.reflect.Field: obj is the object whose field is read or written, and each
 * access may fail with the same two exceptions as there.
 */
package edu.mit.ai.psg.jeva;

/**
 * The java.lang.reflect.Field operations, for compiled and interpreted fields.
 */
public interface IField extends IMember, IAccessibleObject {
  /**
   * The declared type as an IClass, so it may be an interpreted class.
   */
  public IClass getType();

  /**
   * Mirrors Field.get, which hands back the value as an Object; the eight typed getters that
   * follow mirror Field.getBoolean through Field.getShort, one for each primitive type.
   */
  public Object get(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public boolean getBoolean(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public byte getByte(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public char getChar(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public double getDouble(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public float getFloat(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public int getInt(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public long getLong(Object obj) throws IllegalArgumentException, IllegalAccessException;
  public short getShort(Object obj) throws IllegalArgumentException, IllegalAccessException;

  /**
   * Mirrors Field.set, taking the new value as an Object; the eight typed setters that follow take
   * an unboxed value, one for each primitive type.
   */
  public void set(Object obj, Object value) throws IllegalArgumentException, IllegalAccessException;
  public void setBoolean(Object obj, boolean z) throws IllegalArgumentException, IllegalAccessException;
  public void setByte(Object obj, byte b) throws IllegalArgumentException, IllegalAccessException;
  public void setChar(Object obj, char c) throws IllegalArgumentException, IllegalAccessException;
  public void setDouble(Object obj, double d) throws IllegalArgumentException, IllegalAccessException;
  public void setFloat(Object obj, float f) throws IllegalArgumentException, IllegalAccessException;
  public void setInt(Object obj, int i) throws IllegalArgumentException, IllegalAccessException;
  public void setLong(Object obj, long l) throws IllegalArgumentException, IllegalAccessException;
  public void setShort(Object obj, short s) throws IllegalArgumentException, IllegalAccessException;
}
