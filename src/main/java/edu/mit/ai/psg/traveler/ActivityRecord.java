package edu.mit.ai.psg.traveler;

import java.util.List;

/**
 * One recorded activity (a call, a synchronization, a labelled run) in a tree of records. Each
 * record knows its parent and its children in the order they were added.
 */
public interface ActivityRecord {
  /** Appends child to the children and makes this record its parent. */
  void addChild(ActivityRecord child);

  /**
   * All children, whatever thread made them, in order. The list is a copy, so it may be read while
   * another thread adds children.
   */
  List getChildren();

  /** The children made on the thread that made this record, in order. */
  List getChildrenInThread();

  /** The enclosing record, or null at the root. */
  ActivityRecord getParent();

  void setParent(ActivityRecord parent);

  /** Marks the activity as ended. */
  void finished();
}
