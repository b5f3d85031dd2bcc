package edu.mit.ai.psg.jeva;

/**
 * An expression that names a variable: a local, a field or an array element.
 */
public interface IExpressionStoreNode extends IExpressionNode {
  public IStore evalToStore(IEnv env) throws ThrowException;
}
