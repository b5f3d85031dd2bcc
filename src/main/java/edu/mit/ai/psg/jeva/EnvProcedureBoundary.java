/*
 * Marks the edge of a procedure in a chain of environments, holding the running method or
 * constructor and the next environment. Label and local look-ups stop here, while return-type and
 * throws queries are answered from the member.
 */
package edu.mit.ai.psg.jeva;

/**
 * The class <code>EnvProcedureBoundary</code> is used to stop a variable
 * look-up from going to another enclosing procedure body.<p>
 *
 * Note: this class is immutable.
 */
public class EnvProcedureBoundary extends EnvBase {
  String myMethodName;
  IMember myMethodOrConstructor;

  public EnvProcedureBoundary(String methodName, IMember methodOrConstructor, IEnv nextEnv) {
    super(nextEnv);
    myMethodName = methodName;
    myMethodOrConstructor = methodOrConstructor;
  }

  /**
   * Returns null without asking the next environment, so labels outside this procedure are not
   * found.
   */
  public IStatementNode lookupLabel(String queryName, boolean isContinue) {
    return null;
  }

  public IStore lookupLocal(String queryName) {
    return null;
  }

  public IClass lookupReturnType() {
    // A constructor, or any member that is not an IMethod, reports the void type.
    return (myMethodOrConstructor instanceof IMethod) ?
        ((IMethod)myMethodOrConstructor).getReturnType() :
        TypeMethods.voidIClass;
  }

  public IClass[] lookupThrows() {
    return (myMethodOrConstructor instanceof IMethod) ? ((IMethod)myMethodOrConstructor).getExceptionTypes() :
        (myMethodOrConstructor instanceof IConstructor) ? ((IConstructor)myMethodOrConstructor).getExceptionTypes() :
        EnvEnd.emptyThrows;
  }

  public String toString() {
    return new StringBuffer("{procBoundary ").append(myMethodName).append(" ").append(getNext()).append("}").toString();
  }
}
