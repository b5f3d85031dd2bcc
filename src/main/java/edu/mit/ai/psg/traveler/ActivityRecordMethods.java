/*
 * Builds and implements lazy iterators over activity records. BiographyIterator scans a list of
 * synchronization entry and exit records and yields the SynchronizationRecord that owns each
 * match. ThreadIterator walks a record tree depth first and yields records at their entrance,
 * their exit or both. SuperactivityIterator climbs parent links. All three extend IteratorBase,
 * which keeps one pending element in record and calls computeNext only when hasNext, next or
 * isAtEntrance needs it; a null record means the walk is over. The static factories choose the
 * iterator, and main runs the self-tests, which print their outcome to standard error.
 */
package edu.mit.ai.psg.traveler;

import edu.mit.ai.psg.utilities.IUnaryPredicate;
import edu.mit.ai.psg.utilities.UnaryTrue;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class ActivityRecordMethods {

  /**************************************** The following selects, from the biography, a suitable iterator depending on the type of the start record
   */
  public static Iterator inBiographyIterator(
    boolean iterateForward, boolean iterateAcquisitions, boolean iterateReleases, boolean includeNested,
    SynchronizationRecord.Entry entryRecord,
    List biography)
  {
    // An entry record stands for its parent SynchronizationRecord with startAtEntrance true, which
    // places the cursor at that record's entry in the biography.
    return inBiographyIterator(iterateForward, iterateAcquisitions, iterateReleases, includeNested, true, (SynchronizationRecord) entryRecord.getParent(), biography);
  }

  public static Iterator inBiographyIterator(
    boolean iterateForward, boolean iterateAcquisitions, boolean iterateReleases, boolean includeNested,
    SynchronizationRecord.Exit exitRecord,
    List biography)
  {
    // An exit record stands for its parent with startAtEntrance false, which places the cursor
    // just after that record's exit.
    return inBiographyIterator(iterateForward, iterateAcquisitions, iterateReleases, includeNested, false, (SynchronizationRecord) exitRecord.getParent(), biography);
  }

  public static Iterator inBiographyIterator(
    boolean iterateForward, boolean iterateAcquisitions, boolean iterateReleases, boolean includeNested,
    boolean startAtEntrance, SynchronizationRecord startRecord,
    List biography)
  {
    // When neither acquisitions nor releases are asked for, the iterator below starts with record
    // null and recordIsNext true, so hasNext is false at once and computeNext never runs.
    if (iterateAcquisitions|iterateReleases)
      return new BiographyIterator(iterateForward, iterateAcquisitions, iterateReleases, includeNested, startAtEntrance, startRecord, biography);
    else
      // Nothing selected: an iterator that yields nothing
      return new IteratorBase(null, startAtEntrance, true) {
        protected void computeNext() {}
      };
  }

  /**************************************** The following iterates over the thread of the startRecord
   * (or a subtrace of it, according to the outside/inside predicates).
   */
  public static Iterator inThreadIterator(
    boolean iterateForward, boolean iterateEntrances, boolean iterateExits, boolean startAtEntrance,
    ActivityRecord startRecord,
    IUnaryPredicate traverseInsidePredicate, IUnaryPredicate traverseOutsidePredicate)
  {
    // Without entrances or exits nothing can be yielded, so an empty iterator is returned and the
    // tree is never walked.
    if (iterateEntrances|iterateExits)
      return new ThreadIterator(iterateForward, iterateEntrances, iterateExits, startAtEntrance, startRecord, traverseInsidePredicate, traverseOutsidePredicate);
    else
      // Nothing selected: an iterator that yields nothing
      return new IteratorBase(null, startAtEntrance, true) {
        protected void computeNext() {}
      };
  }

  /**
   * Each self-test returns its number of mismatches, and the sum picks the summary line.
   */
  public static void main(String[] ignore) {
    int numErrs = 0;
    numErrs += testInBiographyIterator();
    numErrs += testInThreadIterator();
    if (numErrs == 0)
      System.err.println("Passed all tests.");
    else
      System.err.println(numErrs + " tests produced unexpected results");
  }

  /**
   * Yields the start record if startWithStartRecord is set, then its ancestors, stopping once
   * traverseOutsidePredicate rejects the current record.
   */
  public static Iterator superactivityIterator(
    boolean startWithStartRecord, ActivityRecord startRecord, IUnaryPredicate traverseOutsidePredicate)
  {
    return new SuperactivityIterator(startWithStartRecord, startRecord, traverseOutsidePredicate);
  }

  // **************************************** Testing

  public static int test(String expected, Iterator iter) {
    // Concatenates the toString of every yielded record, so with one-letter names a walk reads as
    // a string such as ABBA. Returns 1 on a mismatch and 0 on a match, so callers can sum the
    // failures.
    StringBuffer result = new StringBuffer();
    while (iter.hasNext())
      result.append(iter.next().toString());
    if (!result.toString().equals(expected)) {
      System.err.println("  Expected:  " + expected);
      System.err.println("  ?? Result: " + result);
      return 1;
    } else {
      System.err.println("  Ok -- Result:  " + result);
      return 0;
    }
  }

  /**
   * Builds the nesting drawn below, where W is a wait inside B, and checks the biography walk in
   * both directions, with and without nesting.
   */
  public static int testInBiographyIterator() {
    int numErrs = 0;
    Object target = new Object();
    // A NamedSyncRecord is either synchronized or a wait, never both, and prints as its name so
    // the expected strings read as record letters.
    class NamedSyncRecord extends SynchronizationRecordDefault {
      String name;
      boolean isSynchronizedWait = false;
      NamedSyncRecord(Object target, String name, boolean isWait) {
        super(target, null);
        this.name = name;
        this.isSynchronizedWait = isWait;
      }
      public boolean isSynchronized() {
        return !isSynchronizedWait;
      }
      public boolean isSynchronizedWait() {
        return isSynchronizedWait;
      }
      public String toString() {
        return name;
      }
    }
    SynchronizationRecord
      a = new NamedSyncRecord(target, "A", false),
      b = new NamedSyncRecord(target, "B", false),
      c = new NamedSyncRecord(target, "C", false),
      d = new NamedSyncRecord(target, "D", false),
      f = new NamedSyncRecord(target, "F", false),
      w = new NamedSyncRecord(target, "W", true);
    // The biography receives entries and exits in the time order of the drawing; W and B stay open
    // while C and D run.
    List biography = new LinkedList();
    System.err.println("A------+ C-----+ D-------------+ Acont------+");
    System.err.println("|Ae    | |Ce Cx| |De F-----+ Dx| |        Ax|");
    System.err.println("|      | +-----+ |   |Fe Fx|   | |          |");
    System.err.println("|   B--+         |   +-----+   | Bcont--+   |");
    System.err.println("|   |Be|         +-------------+ |    Bx|   |");
    System.err.println("|   | W---------------------------+     |   |");
    System.err.println("|   | |We                       Wx|     |   |");
    System.err.println("|   | +---------------------------+     |   |");
    System.err.println("|   +--+                         +------+   |");
    System.err.println("+------+                         +----------+");
    biography.add(a.addSynchronizationEntry());
    a.addChild(b);
    a.addSynchronizationChild(b);
    biography.add(b.addSynchronizationEntry());
    b.addChild(w);
    b.addSynchronizationChild(w);
    biography.add(w.addSynchronizationEntry());
    biography.add(c.addSynchronizationEntry());
    biography.add(c.addSynchronizationExit());
    biography.add(d.addSynchronizationEntry());
    d.addChild(f);
    d.addSynchronizationChild(f);
    biography.add(f.addSynchronizationEntry());
    biography.add(f.addSynchronizationExit());
    biography.add(d.addSynchronizationExit());
    biography.add(w.addSynchronizationExit());
    biography.add(b.addSynchronizationExit());
    biography.add(a.addSynchronizationExit());
    System.err.println("Iterating forward, acquisitions & releases, nested");
    numErrs += test("ABWCCDFFDWBA", inBiographyIterator(true, true, true, true, true, a, biography));
    System.err.println("Iterating backward, acquisitions & releases, nested");
    // A backward walk starts just after A's exit, so the string is the forward one reversed.
    numErrs += test("ABWDFFDCCWBA", inBiographyIterator(false, true, true, true, false, a, biography));
    System.err.println("Iterating forward, acquisitions & releases, no nest");
    // Without nesting the nested synchronized records B and F are skipped, while the wait W still
    // appears because waits count at any depth.
    numErrs += test("AWCCDDWA", inBiographyIterator(true, true, true, false, true, a, biography));
    System.err.println("Iterating forward, acquisitions & releases, no nest, from B");
    // Without nesting, a start at the nested B is a start at the outermost A.
    numErrs += test("AWCCDDWA", inBiographyIterator(true, true, true, false, true, b, biography));
    System.err.println("Iterating backward, acquisitions & releases, no nest");
    numErrs += test("AWDDCCWA", inBiographyIterator(false, true, true, false, false, a, biography));
    System.err.println("Iterating forward, acquisitions, no nest");
    // These are the entries of A, C and D, plus W at its exit, which is where a wait takes the
    // monitor back.
    numErrs += test("ACDW", inBiographyIterator(true, true, false, false, true, a, biography));
    System.err.println("Iterating backward, releases, no nest");
    // Backward from after A's exit, the releases found are A's exit, D's exit, C's exit and W's
    // entry; W's exit counts as an acquisition and is passed over.
    numErrs += test("ADCW", inBiographyIterator(false, false, true, false, false, a, biography));
    return numErrs;
  }

  /**
   * Checks the thread walk over the tree drawn below for each combination of direction and edge
   * kind, and with each predicate cutting the walk short.
   */
  public static int testInThreadIterator() {
    int numErrs = 0;
    ActivityRecord
      a = new StringRecord("A"),
      b = new StringRecord("B"),
      c = new StringRecord("C"),
      d = new StringRecord("D"),
      e = new StringRecord("E"),
      f = new StringRecord("F");
    System.err.println("Testing inThread iterator:");
    System.err.println("A---------------+");
    System.err.println("| B C-------+ F |");
    System.err.println("|   | D---+ |   |");
    System.err.println("|   | | E | |   |");
    System.err.println("|   | +---+ |   |");
    System.err.println("|   +-------+   |");
    System.err.println("+---------------+");
    a.addChild(b);
    a.addChild(c);
    c.addChild(d);
    d.addChild(e);
    a.addChild(f);
    System.err.println("Iterating forward, entrance & exit, A entrance start");
    numErrs += test("ABBCDEEDCFFA", inThreadIterator(true, true, true, true, a, UnaryTrue.instance, UnaryTrue.instance));
    System.err.println("Iterating backward, entrance & exit, A exit start");
    // Backward from A's exit, the walk meets each record's exit first and its entrance last, so
    // children appear from last to first.
    numErrs += test("AFFCDEEDCBBA", inThreadIterator(false, true, true, false, a, UnaryTrue.instance, UnaryTrue.instance));
    System.err.println("Iterating forward, entrance only, A entrance start");
    numErrs += test("ABCDEF", inThreadIterator(true, true, false, true, a, UnaryTrue.instance, UnaryTrue.instance));
    System.err.println("Iterating backward, exit only, A exit start");
    numErrs += test("AFCDEB", inThreadIterator(false, false, true, false, a, UnaryTrue.instance, UnaryTrue.instance));
    System.err.println("Iterating forward, exit only, A entrance start");
    // A's entrance is not an exit, so it is not yielded; the first stop is B's exit, reached by
    // descending from A without reporting any entrance.
    numErrs += test("BEDCFA", inThreadIterator(true, false, true, true, a, UnaryTrue.instance, UnaryTrue.instance));
    System.err.println("Iterating backward, entrance only, A exit start");
    numErrs += test("FEDCBA", inThreadIterator(false, true, false, false, a, UnaryTrue.instance, UnaryTrue.instance));
    System.err.println("Iterating forward, entrance&exit, not inside D, A entrance start");
    // Rejecting D as inside stops the descent there, so D's exit follows its entrance directly and
    // E never appears.
    numErrs += test("ABBCDDCFFA", inThreadIterator(true, true, true, true, a,
                               new IUnaryPredicate() {public boolean execute(Object obj) { return obj != d; }},
                             UnaryTrue.instance));
    System.err.println("Iterating forward, entrance&exit, not outside C, D entrance start");
    // The outside predicate is tested on the record being left: leaving D for C is allowed,
    // leaving C is not, so the walk ends after C's exit.
    numErrs += test("DEEDC", inThreadIterator(true, true, true, true, d, UnaryTrue.instance,
                               new IUnaryPredicate() {public boolean execute(Object obj) { return obj != c; }}));
    return numErrs;
  }
  /**
   * isAtEntrance describes the element that the next call to next will return, and it advances the
   * walk first if needed.
   */
  public interface Iterator extends java.util.Iterator {
    /** True iff the next record is visited at its entrance rather than at its exit */
    boolean isAtEntrance();
  }

  /**
   * Keeps exactly one pending element. record holds it, and recordIsNext tells whether it has
   * still to be returned. After next clears the flag, the following query calls computeNext to
   * advance from that record. Each computeNext sets recordIsNext to true and leaves record null
   * when the walk is over.
   */
  public static abstract class IteratorBase implements Iterator {
    protected ActivityRecord record;
    protected boolean recordIsNext;
    protected boolean isAtEntrance;
    /**
     * With startRecordIsFirst true, the first next returns the start record; otherwise the start
     * record is only the point that computeNext advances from.
     */
    public IteratorBase(ActivityRecord startRecord, boolean isAtEntrance, boolean startRecordIsFirst) {
      this.record = startRecord;
      this.recordIsNext = startRecordIsFirst;
      this.isAtEntrance = isAtEntrance;
    }
    protected abstract void computeNext();

    private void computeNextIfNecessary() {
      if (!recordIsNext) computeNext();
    }

    public boolean hasNext() {
      computeNextIfNecessary();
      // hasNext can be called repeatedly without advancing, because the flag stays set until next
      // clears it.
      return record != null;
    }

    public boolean isAtEntrance() {
      computeNextIfNecessary();
      if (record == null)
        throw new NoSuchElementException();
      else
        return isAtEntrance;
    }

    public Object next() {
      computeNextIfNecessary();
      if (record == null)
        throw new NoSuchElementException();
      else {
        // Clearing the flag is what makes the next query advance past this record.
        recordIsNext = false;
        return record;
      }
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * A depth-first walk in which each record has two stops, its entrance and its exit. In the walk
   * direction a record is first arrived at and later departed from: forward, the arrival is the
   * entrance and the departure the exit, and backward the reverse. Only stops of a requested kind
   * are returned; the others are passed through.
   */
  public static class ThreadIterator extends IteratorBase {
    final boolean iterateForward;
    final boolean iterateEntrances;
    final boolean iterateExits;
    final boolean startAtEntrance;
    final boolean iterateArrivals;
    final boolean iterateDepartures;
    final ActivityRecord startRecord;
    final IUnaryPredicate traverseInsidePredicate;
    final IUnaryPredicate traverseOutsidePredicate;
    public ThreadIterator(
      boolean iterateForward, boolean iterateEntrances, boolean iterateExits, boolean startAtEntrance,
      ActivityRecord startRecord,
      IUnaryPredicate traverseInsidePredicate, IUnaryPredicate traverseOutsidePredicate)
    {
      // The start record is returned first only if the edge it starts at is wanted. For example, a
      // forward walk of exits only from A's entrance skips A there.
      super(startRecord, startAtEntrance, startAtEntrance?iterateEntrances:iterateExits);
      this.iterateForward = iterateForward;
      this.iterateEntrances = iterateEntrances;
      this.iterateExits = iterateExits;
      this.startAtEntrance = startAtEntrance;
      this.startRecord = startRecord;
      this.traverseInsidePredicate = traverseInsidePredicate;
      this.traverseOutsidePredicate = traverseOutsidePredicate;
      // Turns entrance and exit into arrival and departure for the walk direction. For example,
      // backward with iterateExits true and iterateEntrances false gives arrivals true and
      // departures false.
      iterateArrivals = iterateForward?iterateEntrances:iterateExits;
      iterateDepartures = iterateForward?iterateExits:iterateEntrances;
    }

    /**
     * Marks record as reached at its arrival edge; if arrivals are not returned, the walk descends
     * into record at once.
     */
    private ActivityRecord arriveAtNextInside() {
      isAtEntrance = iterateForward;
      return iterateArrivals?record:computeNextInside();
    }
    protected void computeNext() {
      // At an arrival the walk goes into the record's children; at a departure it moves to the
      // next sibling or up to the parent.
      if (iterateForward == isAtEntrance)
        computeNextInside();
      else
        computeNextOutside();
      // The helpers leave record at the stop to return, or null at the end.
      recordIsNext = true;
    }

    private ActivityRecord computeNextInside() {
      // Children are entered only if the inside predicate accepts the record. Otherwise, or when
      // there are no children, the record is departed straight away, so its two stops are
      // adjacent.
      if (traverseInsidePredicate.execute(record)) {
        List children = record.getChildrenInThread();
        if (children.size() > 0) {
          // A forward walk starts with the first child, a backward walk with the last.
          record = (ActivityRecord) children.get(iterateForward?0:children.size()-1);
          return arriveAtNextInside();
        }
      }
      return departForNextOutside();
    }

    private ActivityRecord computeNextOutside() {
      ActivityRecord parent = record.getParent();
      // The outside predicate is applied to the record being left, not to its parent. A rejection
      // or a missing parent ends the walk.
      if (parent != null && traverseOutsidePredicate.execute(record)) {
        List siblings = parent.getChildrenInThread();
        int index = siblings.indexOf(record);
        if (index == -1) {  // Record is not among its parent's children in thread
          return departEnds();
        } else {
          // Steps to the neighbouring sibling in the walk direction. Falling off either end means
          // the parent's children are done, and the parent is departed.
          index += iterateForward?1:-1;
          if (iterateForward?(index<siblings.size()):(index>=0)) {
            record = (ActivityRecord) siblings.get(index);
            return arriveAtNextInside();
          } else {
            record = parent;
            return departForNextOutside();
          }
        }
      } else
        return departEnds();
    }

    /**
     * Setting record to null is what hasNext reads as the end.
     */
    private ActivityRecord departEnds() {
      record = null;
      return record;
    }

    private ActivityRecord departForNextOutside() {
      // Marks record as at its departure edge; if departures are not returned, the walk moves
      // outward at once.
      isAtEntrance = !iterateForward;
      return iterateDepartures?record:computeNextOutside();
    }
  }

  /**
   * Scans a copy of the biography, whose elements are entry and exit records, and returns the
   * SynchronizationRecord owning each one that counts as an acquisition or a release. The start
   * record is not returned automatically. The scan merely begins at its entry, or just after its
   * exit, so the start record appears only if its own edge matches.
   */
  public static class BiographyIterator extends IteratorBase {
    final boolean iterateForward;
    final boolean iterateAcquisitions;
    final boolean iterateReleases;
    final boolean includeNested;
    final ListIterator biographyIterator;
    public BiographyIterator(
      boolean iterateForward, boolean iterateAcquisitions, boolean iterateReleases, boolean includeNested,
      boolean startAtEntrance, SynchronizationRecord startRecord, List biography)
    {
      // Without nesting the walk is anchored at the outermost enclosing synchronization record,
      // which is why a start at B behaves like a start at A in the tests.
      super(includeNested?startRecord:outermostSynchronizationRecord(startRecord), startAtEntrance, false);
      this.iterateForward = iterateForward;
      this.iterateAcquisitions = iterateAcquisitions;
      this.iterateReleases = iterateReleases;
      this.includeNested = includeNested;
      SynchronizationRecord anchor = (SynchronizationRecord) record;  // where super anchored the walk
      ListIterator bioIterator = null;
      try {
        // Copying into a Vector keeps later additions to biography out of the walk. A forward
        // cursor at the entry's index makes next return the entry, and a cursor one past the exit
        // makes previous return the exit. An out-of-range index, such as -1 for an entry missing
        // from the list, is reported as IllegalArgumentException.
        bioIterator = (new Vector(biography)).listIterator(startAtEntrance?biography.indexOf(anchor.getSynchronizationEntry()):(1+biography.indexOf(anchor.getSynchronizationExit())));
      } catch (IndexOutOfBoundsException e) {
        throw new IllegalArgumentException("not in biography");
      }
      biographyIterator = bioIterator;
    }
    protected void computeNext() {
      // Cleared first, so a scan that reaches the end of the list leaves record null and ends the
      // iteration.
      record = null;
      if (iterateForward)
        while (biographyIterator.hasNext() && !isFound((ActivityRecord) biographyIterator.next()));
      else
        while (biographyIterator.hasPrevious() && !isFound((ActivityRecord) biographyIterator.previous()));
      recordIsNext = true;
    }

    private boolean isFound(ActivityRecord bioActivity) {
      SynchronizationRecord syncRecord = (SynchronizationRecord) bioActivity.getParent();
      // A synchronized record counts as an acquisition at its entry and a release at its exit, but
      // only when it is top-level if nesting is off. A wait counts the other way round, releasing
      // at entry and reacquiring at exit, and at any nesting depth.
      if ((syncRecord.isSynchronized() &&
           (includeNested||syncRecord.getSynchronizationParent()==null) &&
           ((iterateAcquisitions&&(bioActivity instanceof SynchronizationRecord.Entry))||(iterateReleases&&(bioActivity instanceof SynchronizationRecord.Exit)))
          )||(syncRecord.isSynchronizedWait()&&
           ((iterateAcquisitions&&(bioActivity instanceof SynchronizationRecord.Exit))||(iterateReleases&&(bioActivity instanceof SynchronizationRecord.Entry)))
          )) {
        record = syncRecord;
        // Follows the list element that matched, so a wait found as an acquisition reports false
        // here.
        isAtEntrance = bioActivity instanceof SynchronizationRecord.Entry;
        return true;
      } else
        return false;
    }

    /**
     * Follows synchronization parents upward until a record has none; a record without a
     * synchronization parent is its own outermost record.
     */
    public static SynchronizationRecord outermostSynchronizationRecord(SynchronizationRecord record) {
      SynchronizationRecord syncParent = record.getSynchronizationParent();
      if (syncParent == null)
        return record;
      else {
        return outermostSynchronizationRecord(syncParent);
      }
    }
  }

  /**
   * Walks from the start record up the parent chain, always reporting the entrance. The walk stops
   * once traverseOutsidePredicate rejects the current record or record becomes null.
   */
  public static class SuperactivityIterator extends IteratorBase {
    IUnaryPredicate traverseOutsidePredicate;
    public SuperactivityIterator(
      boolean startRecordIsFirst, ActivityRecord startRecord, IUnaryPredicate traverseOutsidePredicate)
    {
      super(startRecord, true, startRecordIsFirst);
      this.traverseOutsidePredicate = traverseOutsidePredicate;
    }
    protected void computeNext() {
      // The predicate decides whether the current record may be left; with UnaryTrue the walk
      // climbs until getParent gives null.
      if (record != null && traverseOutsidePredicate.execute(record))
        record = record.getParent();
      else
        record = null;
      recordIsNext = true;
    }
  }
}
