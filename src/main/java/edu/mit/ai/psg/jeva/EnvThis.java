/*
 * Binds the current instance in an environment chain and records its type, taken from the next
 * environment's enclosing class.
 */
package edu.mit.ai.psg.jeva;

/**
 * The class <code>EnvThis</code> represents the current
 * instance being processed (executed).<p>
 *
 * Note: this class is immutable.
 */
public class EnvThis extends EnvBase {
  static String THIS = "this";

  Object myThis;
  IClass myType;

  protected EnvThis(Object object, IEnv nextEnv) {
    super(nextEnv);
    this.myThis = object;
    this.myType = nextEnv.lookupEnclosingClass();
    // Construction fails early when no enclosing class exists, since toString needs that type's
    // name.
    if (myType == null) throw new IllegalArgumentException("nextEnv has no enclosing class");
  }

  public Object lookupThis() {
    return myThis;
  }

  public String toString() {
    String objString = "";
    // An exception thrown by the object's own toString is replaced by a placeholder.
    try {
      objString = String.valueOf(myThis);
    } catch (Throwable e) {
      objString = "<<error calling toString()>>";
    }
    return new StringBuffer("{this=(").append(myType.getName()).append(")").append(objString).append(getNext()).append("}").toString();
  }
}
