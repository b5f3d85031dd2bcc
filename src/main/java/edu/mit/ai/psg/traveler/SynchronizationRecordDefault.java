/*
 * Records one synchronized statement: the target as it is now, the method or constructor around
 * it, and the latest Entry and Exit records, which point back here as their parent. The two
 * booleans are fixed, so this kind never stands for a wait. Trace places it in the call tree,
 * while the synchronization-parent link is set separately through addSynchronizationChild.
 */
package edu.mit.ai.psg.traveler;

import edu.mit.ai.psg.strings.Stringify;

import java.lang.reflect.Member;

/**
 * As made by Trace.beganSynchronization, the record of a synchronized statement on a target;
 * myMember is the method or constructor around it, or null.
 */
public class SynchronizationRecordDefault extends ActivityRecordBase
  implements SynchronizationRecord
{
  protected Member myMember;
  protected Object myTargetNow;
  /** A copy of the target as it was when recorded, or null when none was taken. */
  protected Object myTargetThen;
  protected SynchronizationRecord mySynchronizationParent;
  protected Entry myEntry;
  protected Exit myExit;

  public SynchronizationRecordDefault(Object target, Member member) {
    myTargetNow = target;
    myMember = member;
  }

  public Member getMember() {
    return myMember;
  }

  public Entry addSynchronizationEntry() {
    // Each call replaces the kept Entry, so only the latest one can be reached. The Entry gets
    // this record as its parent but is not added to its children, so getChildren never lists it.
    return myEntry = new EntryRecord(this);
  }

  public Exit addSynchronizationExit() {
    return myExit = new ExitRecord(this);
  }

  public void addSynchronizationChild(SynchronizationRecord child) {
    // Only the child's link changes; this record keeps no list of its nested synchronization
    // children.
    child.setSynchronizationParent(this);
  }

  public void setSynchronizationParent(SynchronizationRecord parent) {
    mySynchronizationParent = parent;
  }

  public SynchronizationRecord getSynchronizationParent() {
    return mySynchronizationParent;
  }

  public Entry getSynchronizationEntry() {
    return myEntry;
  }

  public Exit getSynchronizationExit() {
    return myExit;
  }

  public boolean isSynchronized() {
    return true;
  }

  public boolean isSynchronizedWait() {
    return false;
  }

  public String toString() {
    return "(synchronized " + Stringify.printToString(myTargetNow) + ")";
  }

  static class EntryRecord extends ActivityRecordBase implements Entry {
    EntryRecord(SynchronizationRecord owner) {
      setParent(owner);
    }

    public String toString() {
      return "entry " + getParent();
    }
  }

  static class ExitRecord extends ActivityRecordBase implements Exit {
    ExitRecord(SynchronizationRecord owner) {
      setParent(owner);
    }

    public String toString() {
      return "exit " + getParent();
    }
  }
}
