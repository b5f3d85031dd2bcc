/*
 * Evaluates every child expression in index order for side effects only, discarding results and
 * returning the same environment; verifyTypes checks each child's type in that order, and an empty
 * list does nothing.
 */
package edu.mit.ai.psg.jeva;

public class JNSExpressionStatementList extends JevaNode implements IStatementNode {

    JNSExpressionStatementList(int id) {
        super(id);
    }

    public IEnv eval(IEnv env)  throws ThrowException
    {
        for (int i = 0; i < jjtGetNumChildren(); i++)
          EvalMethods.eval((IExpressionNode) jjtGetChild(i), env);

        return env;
    }

    public Object jjtAccept(IJevaVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public IEnv verifyTypes(IEnv env) throws VerifyingException
    {
      for (int i = 0; i < jjtGetNumChildren(); i++)
        EvalMethods.getType((IExpressionNode) jjtGetChild(i), env);

      return env;
    }

}
