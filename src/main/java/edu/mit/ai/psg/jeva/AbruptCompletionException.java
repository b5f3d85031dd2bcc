package edu.mit.ai.psg.jeva;

/**
 * A statement that completes abruptly: by break, continue, return or a throw.
 */
public class AbruptCompletionException extends Exception {
  public AbruptCompletionException() {}
}
