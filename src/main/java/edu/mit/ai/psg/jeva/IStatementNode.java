/*
 * Statement node whose eval and verifyTypes each take an environment and return one.
 */
package edu.mit.ai.psg.jeva;

public interface IStatementNode extends IJevaNode {
  public IEnv eval(IEnv env) throws AbruptCompletionException;

  public IEnv verifyTypes(IEnv env) throws VerifyingException;
}
