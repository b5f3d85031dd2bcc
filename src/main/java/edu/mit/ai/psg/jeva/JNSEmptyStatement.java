package edu.mit.ai.psg.jeva;

/**
 * Evaluation and type checking both return the given environment, so later statements see no
 * change.
 */
public class JNSEmptyStatement extends JevaNode implements IStatementNode
{
  JNSEmptyStatement(int id) {
    super(id);
  }

  public IEnv eval(IEnv env)
  {
    //empty statement has no value and does nothing to the state, so it just returns the environment passed to it
    return env;
  }

  public Object jjtAccept(IJevaVisitor visitor, Object data) {
    return visitor.visit(this, data);
  }

  public IEnv verifyTypes(IEnv env)
  {
    // empty statements don't need verifying
    return env;
  }

}
