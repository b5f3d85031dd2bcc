package edu.mit.ai.psg.traveler;

import edu.mit.ai.psg.jexa.ObjectRenderer;
import edu.mit.ai.psg.ui.outliner.OutlineCommand;
import edu.mit.ai.psg.ui.outliner.OutlineMaker;
import edu.mit.ai.psg.ui.outliner.OutlineModel;
import edu.mit.ai.psg.ui.outliner.OutlineNode;
import edu.mit.ai.psg.ui.outliner.OutlineRenderer;

import java.awt.PopupMenu;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/** An OutlineMaker.Renderer that displays biographies of renderable objects.
  * When an Object's children are enumerated, if the object has a recorded Biography,
  * then a "Biography:" heading (as a note) is the first outline
  * child of the object's node, and then the object's Biography record nodes
  * follow after the heading, ending with a "Now" node that refers to the object itself.
  *
  * If the Trace recorder is an ObservableBiographyRecorder, then this renderer
  * tracks records added to the target object's Biography and updates
  * the trailing outliner subnodes accordingly.
  *
  * A popup command can open a new outliner frame on the target's Biography
  * with a given record selected; this is implemented by
  * DisplayWithinBiographyCommand.
  */
public class TravelerBiographyRenderer extends ObjectRenderer {

    // Resource bundle keys
    // --------------------
    static final String rkNoRecordedBiography = "NoRecordedBiography";
    static final String rkBiography = "Biography:";
    /** The "now" prompt indicating the latest possible outline child of the biography. */
    static final String rkNow = "Now";
    static final String rkDisplayWithinTargetsBiographyFormat = "DisplayWithinTargetsBiographyFormat";
    static final String rkNoTargetBiography = "NoTargetBiography";
    static final String rkNotRecordedInTargetsBiography = "NotRecordedInTargetsBiography";
    // --------------------

    public TravelerBiographyRenderer(OutlineMaker outlineMaker) {
        super(outlineMaker);
    }

    /** Adds a ChangeObserver that appends each record added to target's Biography
      * to the outline node, followed by a fresh "Now" node.
      * The observer detaches itself once the outline node is no longer in a model.
      */
    public static void addAddBiographyObserver
                                   ( final Object target,
                                     final OutlineNode outlineNode,
                                     final OutlineRenderer renderer,
                                     final ObservableBiographyRecorder recorder ) {
        recorder.addBiographyObserver( target, new ChangeObserver() {
            public void notifyAdded( final Object changedTarget, final Object addedRecord) {
                // Each observer is bound to one target by identity. A notification for any other
                // object is treated as a wiring error rather than being ignored.
                if (target != changedTarget)
                    throw new Error("Wrong observer; expected target = "+target);
                // Inside the Runnable below, "this" would mean the Runnable, so the observer is
                // captured here for removeBiographyObserver.
                final ChangeObserver thisObserver = this;
                // The tree edit is deferred to the Swing event thread, because Swing tree models
                // should only be changed there; the notification itself may arrive on whatever
                // thread added the record.
                SwingUtilities.invokeLater( new Runnable() { public void run() {
                    OutlineModel model = OutlineModel.getModel( outlineNode );
                    if ( model != null ) {
                        OutlineMaker outlineMaker = renderer.getOutlineMaker();
                        int nChildren = model.getChildCount( outlineNode );
                        // replace the trailing "Now" node
                        if (nChildren > 0) {
                            // The last child is assumed to be the "Now" node. It is removed so the
                            // new record can sit before a fresh "Now", keeping "Now" the last
                            // child. With zero children, nothing is removed.
                            model.removeNodeFromParent(
                                 (OutlineNode) model.getChild( outlineNode, nChildren - 1 ) );
                        }
                        // Exactly two nodes are added: the new record, then its replacement "Now"
                        // node.
                        List children = new Vector(2);
                        children.add( outlineMaker.makeOutlineNode(addedRecord) );
                        children.add( outlineMaker.makeOutlineNode(
                                   TravelerOutliner.getTravelerBundleString( rkNow ),
                                   target
                               ) );
                        model.addChildrenSafely( outlineNode, children );
                    } else {
                        // When our outline node has been reclaimed, we no longer need to remain attached.
                        recorder.removeBiographyObserver( target, thisObserver );
                    }
                } });
            }
            public void notifyChanged( final Object ignore ) {/*ignore*/}
        } );
    }

    public static void addDisplayWithinBiographyPopupItem
            ( final PopupMenu popupMenu, final OutlineNode propertyOutlineNode,
              final JTree originatingJTree, final Object target, final ActivityRecord record ) {
        // If this target (outlinee) has a biography, and has recorded the item referred to by the note,
        // add a popup command item that displays the target's biography outline
        // with the indicated record selected -- in a new frame.
        // Otherwise a disabled item explains why not.
        // To determine whether we've got a biography that includes the specified record,
        // we call getBiography() and see if the record is in the list of records.
        List biography = Trace.getBiography(target);
        ActivityRecord keyRecord = record;
        // Entry and Exit records are searched for as they are. Any other SynchronizationRecord is
        // searched for as its entry record, if it has one, and the command then selects that entry
        // record.
        if (keyRecord instanceof SynchronizationRecord.Entry
            || keyRecord instanceof SynchronizationRecord.Exit) {
            // leave keyRecord pointing to the entry or exit record
        } else if (keyRecord instanceof SynchronizationRecord) {
            SynchronizationRecord.Entry entryRecord =
                       ( (SynchronizationRecord) keyRecord ).getSynchronizationEntry();
            if (entryRecord != null) keyRecord = entryRecord;
        }
        // A missing biography and a record absent from it give different disabled explanations. In
        // both cases no command runs.
        if (biography == null || ! biography.contains(keyRecord)) {
            OutlineCommand.installDisabledCommand(
                popupMenu,
                biography == null ?
                     TravelerOutliner.getTravelerBundleString(rkNoTargetBiography) :
                     TravelerOutliner.getTravelerBundleString(rkNotRecordedInTargetsBiography)
            );
        } else {
            // The menu shows a 1-based position. For example, index 2 in a biography of 5 records
            // formats with 3 and 5.
            int recordN = 1 + biography.indexOf(keyRecord);
            int biographyN = biography.size();
            String menuItem = MessageFormat.format(
                            TravelerOutliner
                               .getTravelerBundleString(rkDisplayWithinTargetsBiographyFormat),
                                     new Object[] { new Integer(recordN),
                                                    new Integer(biographyN) } );
            OutlineCommand.installCommand(
                popupMenu, menuItem,
                new DisplayWithinBiographyCommand
                           ( propertyOutlineNode, originatingJTree, target, keyRecord ) );
        }
    }


    public static void initialize(OutlineMaker outlineMaker) {
        // Registering under Object makes this renderer apply to every object.
        outlineMaker.addRenderer
            (Object.class,
             new TravelerBiographyRenderer(outlineMaker));
    }

    public List makeChildOutlineNodes(OutlineNode node) {
        // we must not cache the biographical records
        // because we may be a listener for additions to the list...
        Object outlinee = node.getObject();
        List biography = Trace.getBiography(outlinee);
        Vector childNodes = new Vector();
        // The heading, then one node per record in list order, then "Now" on the target. A
        // biography with no records still gets the heading and "Now".
        if (biography != null) {
            // use makeNoteOutlineNode so that the "Biography:" header
            // is marked as a "note", not traceable because not a real object.
            childNodes.add( makeNoteOutlineNode(
                      TravelerOutliner.getTravelerBundleString( rkBiography ) ) );
            Iterator history = biography.iterator();
            while (history.hasNext()) {
                childNodes.add( myOutlineMaker.makeOutlineNode( history.next() ) );
            }
            // The "Now" node refers to the outlinee itself.
            childNodes.add( myOutlineMaker.makeOutlineNode(
                   TravelerOutliner.getTravelerBundleString( rkNow ),
                   outlinee ) );
        } else {
            // Without a recorded biography, the only child is this note, and there is no "Now"
            // node.
            childNodes.add( makeNoteOutlineNode
                     ( TravelerOutliner.getTravelerBundleString( rkNoRecordedBiography ) ) );
        }
        // A new observer is registered every time this node's children are built. It is only
        // removed later, once the node has left its model and a record is added.
        if (Trace.traceRecorder instanceof ObservableBiographyRecorder)
            addAddBiographyObserver
                    ( outlinee, node, this,
                      (ObservableBiographyRecorder)Trace.traceRecorder );
        return childNodes;
    }


    /** Opens a new outline frame on the target's biography and selects
      * the indicated record within it.
      */
    static class DisplayWithinBiographyCommand extends OutlineCommand {
        final OutlineNode outlineNode;
        final JTree originatingJTree;
        final Object target;
        final ActivityRecord record;

        DisplayWithinBiographyCommand
              ( OutlineNode outlineNode, JTree originatingJTree, Object target, ActivityRecord record) {
            super( originatingJTree, "Traveler-displayWithinBio" );
            this.outlineNode = outlineNode;
            this.originatingJTree = originatingJTree;
            this.target = target;
            this.record = record;
        }


        /**
         * The path is root, then the child whose object is target, then that node's child whose
         * object is the record. Both matches use identity, not equals, and a miss throws Error.
         */
        final TreePath findBiographyOutlinePathToRecord( OutlineModel model ) {
            Vector objPath = new Vector();
            objPath.add(target);
            objPath.add(record);
            OutlineNode node = (OutlineNode)model.getRoot();
            TreePath treePath = new TreePath(node);
            for ( int pathIndex = 0; pathIndex < objPath.size(); pathIndex++) {
                Object objPathObject = objPath.get( pathIndex );
                int nodeChildCount = model.getChildCount(node);
                OutlineNode foundNode = null;
                for (int childIndex = 0; childIndex < nodeChildCount; childIndex++) {
                    OutlineNode childNode = (OutlineNode) model.getChild( node, childIndex );
                    if (objPathObject == childNode.getObject()) {
                        foundNode = childNode;
                        break;
                    }
                }
                if (foundNode == null)
                    throw new Error("Not found in outline: "+objPathObject);
                treePath = treePath.pathByAddingChild( foundNode );
                node = foundNode;
            }
            return treePath;
        }


        private OutlineRenderer findOutlineMakerBiographyRenderer( OutlineMaker outlineMaker ) {
            // Find the biography renderer among the renderers registered under Object.class:
            List objectRenderers =
                   outlineMaker.getExactRenderers( Object.class );
            Iterator rendererIterator = objectRenderers.iterator();
            while (rendererIterator.hasNext()) {
                OutlineRenderer renderer = (OutlineRenderer) rendererIterator.next();
                if (renderer instanceof TravelerBiographyRenderer) {
                    return renderer;
                }
            }
            // This is reached only when initialize was never called for this OutlineMaker, so no
            // biography renderer is registered under Object.
            throw new Error("No TravelerBiographyRenderer found under Object.class in "+outlineMaker);
        }


        protected void runCommand() {

            OutlineMaker outlineMaker = outlineNode.getRenderer().getOutlineMaker();

            // see if we can possibly produce a biography
            OutlineRenderer biographyRenderer = findOutlineMakerBiographyRenderer( outlineMaker );

            final JFrame frame =
                    outlineMaker.makeFrame( outlineMaker.makeFrameTitle(target),
                                      biographyRenderer.makeOutlineNode( target ) );

            final DisplayWithinBiographyCommand command = this;
            // The path is selected and scrolled before frame.show below, because this call waits
            // for the Runnable to finish.
            invokeSwingAndWait( new Runnable () { public void run() {
                // select and reveal the record in the new frame's tree
                JTree jTree = outlineMaker.getFrameJTree( frame );
                OutlineModel model = (OutlineModel)(jTree.getModel());

                TreePath treePath = command.findBiographyOutlinePathToRecord( model );
                jTree.setSelectionPath( treePath );
                jTree.scrollPathToVisible( treePath );
            } } );
            frame.show();
        }

    }

}
