/*
 * Forms the base of the environment chain: each frame keeps its outer frame and passes every
 * lookup outward unchanged, so a subclass that overrides one lookup still answers all the others
 * through the frames beyond it.
 */
package edu.mit.ai.psg.jeva;

/**
 * A frame that answers nothing itself: every lookup goes on to the next frame. Subclasses
 * override the lookups they answer.
 */
public abstract class EnvBase implements IEnv {
  /**
   * Set once by the constructor; EnvEnd passes null here, and it overrides every lookup, so this
   * is never followed from the end of the chain.
   */
  IEnv myNext;

  protected EnvBase(IEnv next) {
    myNext = next;
  }

  public IEnv getNext() { return myNext; }

  public int getOptionBits() { return myNext.getOptionBits(); }

  public IClass lookupEnclosingClass() { return myNext.lookupEnclosingClass(); }

  public IPackage lookupEnclosingPackage() { return myNext.lookupEnclosingPackage(); }

  public IStore lookupLocal(String name) { return myNext.lookupLocal(name); }

  public Object lookupThis() { return myNext.lookupThis(); }

  public IField lookupField(String name) throws IllegalAccessException {
    return myNext.lookupField(name);
  }

  public IClass lookupClass(String name) { return myNext.lookupClass(name); }

  public IClass lookupReturnType() { return myNext.lookupReturnType(); }

  public IClass[] lookupThrows() { return myNext.lookupThrows(); }

  public IStatementNode lookupLabel(String label, boolean isContinue) {
    return myNext.lookupLabel(label, isContinue);
  }
}
