package edu.mit.ai.psg.traveler;

/**
 * An activity that may hold or wait on a target's monitor. Its Entry and Exit records mark, in
 * the target's biography, where the monitor was taken and given back; their parent is the
 * SynchronizationRecord.
 */
public interface SynchronizationRecord extends ActivityRecord {
  interface Entry extends ActivityRecord {}

  interface Exit extends ActivityRecord {}

  /** Makes, keeps and returns a new Entry record of this record. */
  Entry addSynchronizationEntry();

  /** Makes, keeps and returns a new Exit record of this record. */
  Exit addSynchronizationExit();

  /** Makes this record the synchronization parent of child, which is nested in it. */
  void addSynchronizationChild(SynchronizationRecord child);

  void setSynchronizationParent(SynchronizationRecord parent);

  /** The synchronization record this one is nested in, or null. */
  SynchronizationRecord getSynchronizationParent();

  /** The last Entry made, or null. */
  Entry getSynchronizationEntry();

  /** The last Exit made, or null. */
  Exit getSynchronizationExit();

  /** True iff the activity holds the target's monitor. */
  boolean isSynchronized();

  /** True iff the activity is a wait, which gives the monitor up at its entry and takes it back at its exit. */
  boolean isSynchronizedWait();
}
