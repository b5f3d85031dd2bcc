/*
 * Verification error for an illegal type; toString appends the explanation after the superclass
 * text, separated by a newline.
 */
package edu.mit.ai.psg.jeva;

public class IllegalTypeException extends VerifyingException {
  public String explanation;

  public IllegalTypeException(IJevaNode node, IEnv env,
                                   String explanation) {
    super(node, env);

    this.explanation = explanation;
  }

  public String toString() {
    return super.toString() + "\n" +
      "Encountered illegal type: " + explanation;
  }
}
