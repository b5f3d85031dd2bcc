/*
 * Adds change observation to ActivityRecordBase through one static ObservableSupport shared by all
 * instances, each call passing the record it concerns. addChild and setParent first check that the
 * record is unfinished, then apply the change, then notify observers. finished tells the support
 * only after the base class has finished.
 */
package edu.mit.ai.psg.traveler;

/**
 *
 * The ActivityRecordObservableBase adds subscriber (observable, listener)
 * behavior to ActivityRecordBase.
 */
public abstract class ActivityRecordObservableBase extends ActivityRecordBase
  implements ObservableRecord
{
  static final ObservableSupport observability = new ObservableSupport();

  public ActivityRecordObservableBase() {
    observability.initializeSupport(this);
  }

  public void addChangeObserver(ChangeObserver observer) {
    observability.addChangeObserver(this, observer);
  }

  public synchronized void addChild(ActivityRecord child) {
    observability.ensureUnfinished(this);
    super.addChild(child);
    observability.fireNotifyAdded(this, child);
  }

  public void finished() {
    super.finished();
    observability.finished(this);
  }

  public boolean isReadOnly() {
    return false;
  }

  public void removeChangeObserver(ChangeObserver observer) {
    observability.removeChangeObserver(this, observer);
  }

  public synchronized void setParent(ActivityRecord parentRecord) {
    observability.ensureUnfinished(this);
    super.setParent(parentRecord);
    observability.fireNotifyChanged(this);
  }
}
