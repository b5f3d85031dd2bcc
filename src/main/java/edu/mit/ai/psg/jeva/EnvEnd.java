package edu.mit.ai.psg.jeva;

/**
 * The outermost frame. It holds the option bits and the unnamed root package, and finds classes
 * by name: interpreted classes of the root package, then compiled classes by full name, then
 * those of java.lang.
 */
public class EnvEnd extends EnvBase {
  static final IClass[] emptyThrows = new IClass[0];

  int myOptionBits;
  IPackage myPackage = new InterpretedPackage(null, null);

  EnvEnd(int optionBits) {
    super(null);
    myOptionBits = optionBits;
  }

  public static IEnv makeDefaultEnv(int optionBits) {
    return new EnvEnd(optionBits);
  }

  /** The compiled class of that full name, or null. */
  static IClass findCompiledClass(String name) {
    try {
      return WrappedClass.wrapClass(Class.forName(name, false, EnvEnd.class.getClassLoader()));
    } catch (ClassNotFoundException e) {
      return null;
    } catch (LinkageError e) {
      return null;
    }
  }

  public int getOptionBits() { return myOptionBits; }

  public IClass lookupEnclosingClass() { return null; }

  public IPackage lookupEnclosingPackage() { return myPackage; }

  public IStore lookupLocal(String name) { return null; }

  public Object lookupThis() { return null; }

  public IField lookupField(String name) { return null; }

  public IClass lookupClass(String name) {
    int dot = name.lastIndexOf('.');
    IPackage p = (dot < 0) ? myPackage : myPackage.getIPackage(name.substring(0, dot), false);
    IClass c = (p == null) ? null : p.getIClass(name.substring(dot + 1));
    if (c == null)
      c = findCompiledClass(name);
    if (c == null && name.indexOf('.') < 0)
      c = findCompiledClass("java.lang." + name);
    return c;
  }

  public IClass lookupReturnType() { return null; }

  public IClass[] lookupThrows() { return emptyThrows; }

  public IStatementNode lookupLabel(String label, boolean isContinue) { return null; }

  public String toString() { return ""; }
}
