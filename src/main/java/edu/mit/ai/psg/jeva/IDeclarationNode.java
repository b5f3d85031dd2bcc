package edu.mit.ai.psg.jeva;

/**
 * A package, import or class declaration. The three passes run in order: scan the names, compute
 * the type signatures, then verify the bodies.
 */
public interface IDeclarationNode extends IJevaNode {
  public IEnv scanDeclarations(IEnv env) throws VerifyingException;

  public void computeTypeSignatures(IEnv env) throws VerifyingException;

  public IEnv verifyTypes(IEnv env) throws VerifyingException;
}
