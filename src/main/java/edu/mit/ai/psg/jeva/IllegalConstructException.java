/*
 * Verification error for an illegal construct: it keeps the node and environment through
 * VerifyingException, and toString appends the public explanation on a new line.
 */
package edu.mit.ai.psg.jeva;

public class IllegalConstructException extends VerifyingException {
  public String explanation;

  public IllegalConstructException(IJevaNode node, IEnv env,
                                   String explanation) {
    super(node, env);

    this.explanation = explanation;
  }

  public String toString() {
    return super.toString() + "\n" +
      "Encountered illegal construct: " + explanation;
  }
}
