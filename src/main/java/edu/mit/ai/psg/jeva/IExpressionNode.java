package edu.mit.ai.psg.jeva;

/**
 * An expression. getType(env) checks the expression and keeps its type, which getType() then
 * returns; eval is called through EvalMethods.eval so that the evaluation hook sees it.
 */
public interface IExpressionNode extends IJevaNode {
  public IClass getType();

  public IClass getType(IEnv env) throws VerifyingException;

  public boolean isConstant(IEnv env) throws VerifyingException;

  public Object eval(IEnv env) throws ThrowException;
}
