package edu.mit.ai.psg.jeva;

/**
 * A constant expression that threw while it was evaluated during checking.
 */
public class VerifyingError extends Error {
  public VerifyingError(IExpressionNode node, IEnv env, ThrowException thrown) {
    super(new VerifyingException(node, env) + "\n" + thrown);
  }
}
