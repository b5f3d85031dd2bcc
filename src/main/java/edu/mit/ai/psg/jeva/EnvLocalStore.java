package edu.mit.ai.psg.jeva;

/**
 * A local variable: a frame that binds one name to a typed, possibly final, store.
 */
public class EnvLocalStore extends EnvBase implements IStore {
  boolean isFinal, isConstant;
  IClass myType;
  String myName;
  Object myValue;

  public EnvLocalStore(boolean final_, boolean isConstant, IClass type, String name, IEnv next) {
    super(next);
    isFinal = final_;
    this.isConstant = isConstant;
    myType = type;
    myName = name;
  }

  /** Sets the first value, final or not. */
  public void initializeValue(Object value) {
    myValue = value;
  }

  public IStore lookupLocal(String name) {
    return myName.equals(name) ? this : super.lookupLocal(name);
  }

  public Object getValue() { return myValue; }

  public void setValue(Object value) { myValue = value; }

  public IClass getType() { return myType; }

  public String getName() { return myName; }

  public boolean isFinal() { return isFinal; }

  public boolean isConstant() { return isConstant; }

  public String toString() {
    return "{" + myName + "=" + myValue + getNext() + "}";
  }
}
