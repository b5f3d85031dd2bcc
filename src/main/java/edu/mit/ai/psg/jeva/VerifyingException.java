package edu.mit.ai.psg.jeva;

/**
 * A mistake found while checking a tree before it runs: which node, and where it starts.
 * Subclasses add why.
 */
public class VerifyingException extends Exception {
  public IJevaNode node;
  public IEnv env;

  public VerifyingException(IJevaNode node, IEnv env) {
    this.node = node;
    this.env = env;
  }

  public String toString() {
    Token t = (node == null) ? null : node.getBeginToken();
    return getClass().getName()
      + (t == null ? "" : " at line " + t.beginLine + ", column " + t.beginColumn)
      + (node == null ? "" : ": " + node.printToString().trim());
  }
}
