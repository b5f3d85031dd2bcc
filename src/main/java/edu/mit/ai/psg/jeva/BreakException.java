package edu.mit.ai.psg.jeva;

/**
 * Represents null or optional label in "break" statement.
 */
public class BreakException extends AbruptCompletionException {
  /**
   * Null for an unlabeled break; otherwise the label written in source.
   */
  String label= null;    // null means: none in source

  public BreakException() {}

  /** conventional usage with label corresponding to source */
  public BreakException(String breakLabel) {   label=breakLabel;  }

  public String getLabel() { return label; }
}
