/*
 * Resolves an explicit constructor call inside a class body: verifyTypes finds the constructor
 * matching the argument types and stores it in constructorSignature, while eval is not meant to
 * run and raises an Error; the arguments are always child 0.
 */
package edu.mit.ai.psg.jeva;

public class JNSExplicitConstructorInvocation extends JevaNode implements IStatementNode, JevaParserConstants {

  IConstructor constructorSignature;

  JNSExplicitConstructorInvocation(int id) {
      super(id);
  }

  public IEnv eval(IEnv env) throws ThrowException
  {
    // should never reach here
    throw new Error("Shouldn't reach here.");
  }

  public Object evalArgumentAt(int index, IEnv env) throws ThrowException {
    return getArgumentsNode().evalArgumentAt(index, env);
  }

  public JNEArguments getArgumentsNode() {
    return (JNEArguments) jjtGetChild(0);
  }

  protected void initConstructorSignature(IEnv env) throws VerifyingException {

    IClass clazz = env.lookupEnclosingClass();

      if (clazz == null) {
        throw new Error("Should't reach here:  not in class declaration");
      }
      // A call beginning with super targets the superclass constructor; otherwise the enclosing
      // class itself is searched.
      if (getBeginToken().kind == SUPER) {
        clazz = clazz.getSuperclass();
      }
      constructorSignature = JNEInstanceCreationExpression.findConstructor(clazz, getArgumentsNode().getTypes(env), this, env);
  }


  public Object jjtAccept(IJevaVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public IEnv verifyTypes(IEnv env) throws VerifyingException {

    initConstructorSignature(env);

    return null;

  }
}
