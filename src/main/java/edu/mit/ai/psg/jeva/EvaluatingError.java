package edu.mit.ai.psg.jeva;

/**
 * A check that failed while evaluating, where the tree should already have been checked.
 */
public class EvaluatingError extends Error {
  public EvaluatingError(IJevaNode node, IEnv env, VerifyingException e) {
    super(String.valueOf(e));
  }
}
