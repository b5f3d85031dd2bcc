package edu.mit.ai.psg.traveler;

import java.util.List;
import java.util.Vector;

/**
 * Keeps the parent, the children (in a Vector, so threads may add and read at once), the thread
 * that made the record, and whether it has finished.
 */
public abstract class ActivityRecordBase implements ActivityRecord {
  protected ActivityRecord myParent;
  protected Vector myChildren = new Vector();
  protected Thread myThread = Thread.currentThread();
  protected boolean myFinished = false;

  public void addChild(ActivityRecord child) {
    child.setParent(this);
    myChildren.addElement(child);
  }

  public List getChildren() {
    return new Vector(myChildren);
  }

  public List getChildrenInThread() {
    Vector inThread = new Vector();
    Object[] children = myChildren.toArray();
    for (int i = 0; i < children.length; i++)
      // A record of another kind has no known thread and counts as in thread.
      if (!(children[i] instanceof ActivityRecordBase) || ((ActivityRecordBase) children[i]).myThread == myThread)
        inThread.addElement(children[i]);
    return inThread;
  }

  public ActivityRecord getParent() {
    return myParent;
  }

  public void setParent(ActivityRecord parent) {
    myParent = parent;
  }

  public void finished() {
    myFinished = true;
  }
}
