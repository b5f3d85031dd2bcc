package edu.mit.ai.psg.utilities;

/**
 * The predicate that holds for every object, null included.
 */
public class UnaryTrue implements IUnaryPredicate {
  public static final UnaryTrue instance = new UnaryTrue();

  public boolean execute(Object obj) {
    return true;
  }
}
