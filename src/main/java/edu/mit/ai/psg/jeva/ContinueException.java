package edu.mit.ai.psg.jeva;

/**
 * Represents null or optional label in "continue" statement.
 */
public class ContinueException extends AbruptCompletionException {
  /**
   * Null for an unlabeled continue; otherwise the source label.
   */
  String label= null;

  public ContinueException() {}

  /** conventional usage with label corresponding to source */
  public ContinueException(String continueLabel) {   label=continueLabel;  }

  public String getLabel() {  return label; }
}
