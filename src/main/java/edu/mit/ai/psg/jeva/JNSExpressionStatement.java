/*
 * Wraps one expression run only for its side effects: eval evaluates the child, discards the value
 * and returns the same environment, while verifyTypes only checks the child's type.
 */
package edu.mit.ai.psg.jeva;

public class JNSExpressionStatement extends JevaNode implements IStatementNode {

    JNSExpressionStatement(int id) {
        super(id);
    }

    public IEnv eval(IEnv env) throws ThrowException
    {
        EvalMethods.eval(getExpression(), env);

        return env;
    }

    public IExpressionNode getExpression() {
      return (IExpressionNode) jjtGetChild(0);
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public IEnv verifyTypes(IEnv env) throws VerifyingException
    {
      EvalMethods.getType(getExpression(), env);
      return env;
    }

}
