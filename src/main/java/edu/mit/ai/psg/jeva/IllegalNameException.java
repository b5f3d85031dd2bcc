/*
 * Verification error for an illegal name: the node and environment go to VerifyingException, and
 * toString adds the explanation on a new line.
 */
package edu.mit.ai.psg.jeva;

public class IllegalNameException extends VerifyingException {
  public String explanation;

  public IllegalNameException(IJevaNode node, IEnv env,
                                   String explanation) {
    super(node, env);

    this.explanation = explanation;
  }

  public String toString() {
    return super.toString() + "\n" +
      "Encountered illegal name: " + explanation;
  }
}
