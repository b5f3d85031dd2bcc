package edu.mit.ai.psg.ui.outlines;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 *
 * Layout manager that stacks components in a single column, each at
 * its preferred size.
 * <P>
 * Each component is aligned LEFT, CENTER or RIGHT within the width of
 * the widest component.
 */

public class VFlowLayout implements LayoutManager {
    public static final int LEFT =  0;
    public static final int CENTER =  1;
    public static final int RIGHT =  2;

    /**
     * How to align the components horizontally, LEFT, CENTER, or RIGHT.
     * Set to LEFT by default.
 * @see #LEFT
     * @see #CENTER
     * @see #RIGHT
     */

    public int horizontalMode = LEFT;

    /**
     * Create a new VFlowLayout with left aligned components.
     */
    public VFlowLayout() {
    }

    /**
     * Create a new VFlowLayout with the given horizontal alignment.
     * @param horizontalMode LEFT, CENTER or RIGHT
     */

    public VFlowLayout(int horizontalMode) {
	// The value is not checked; anything but CENTER or RIGHT lays out like LEFT.
	this.horizontalMode = horizontalMode;
    }

    /**
     * Adds the specified component to the layout.  Not used by this
     * class.
     * @param name the name of the component
     * @param c the the component to be added
     */
    public void addLayoutComponent(String name, Component c) {
    }

    /**
     * Calculates the preferred layout size of the container from the
     * components' preferred sizes.
     * <code>doLayout</code> specifies whether the components are
     * also moved and resized.
     */
    Dimension calculateLayout(Container target, boolean doLayout) {
	// Initialize values.
	Rectangle bounds = new Rectangle(0, 0, 0, 0);
	// Stays 0 for LEFT or any unrecognised mode, which places every component at x 0.
	int maxwidth = 0;

	// Only get the maxwidth if needed.
	if ((horizontalMode == CENTER) || (horizontalMode == RIGHT)) {
	    for (int i = 0; i < target.getComponentCount(); i++) {
		maxwidth = Math.max(maxwidth, target.getComponent(i).getPreferredSize().width);
	    }
	}

	// Now layout the objects, each one below the previous ones.
	for (int i = 0; i < target.getComponentCount(); i++) {
	    Component m = target.getComponent(i);
	    Dimension d = m.getPreferredSize();
	    // x offset within the column's width. With maxwidth 100 and a component 60 wide, CENTER
	    // gives x 20 and RIGHT gives x 40. Integer division puts an odd leftover pixel on the
	    // right side when centering.
	    Rectangle box = new Rectangle((horizontalMode == CENTER ?
					   (maxwidth - d.width)/2 :
					   (horizontalMode ==
					    RIGHT ?
					    (maxwidth - d.width)
					    : 0)),
					  bounds.height,
					  d.width,
					  d.height);
	    if (doLayout) m.setBounds(box);
	    // The union's width ends up as the widest right edge, so the returned size fits every
	    // component. An empty container returns 0 by 0.
	    bounds = bounds.union(box);
	}
	return bounds.getSize();
    }

    /**
     * Lays out the specified container using this layout.
     * <p>
     * This method will actually reshape the components in
     * the target, stacking them top to bottom at their
     * preferred sizes.
     */
    public void layoutContainer(Container target) {
	// Chain to the common calculation, no need to duplicate the code.
	calculateLayout(target, true);
    }

    /**
     * Returns the minimum dimensions needed to layout the components
     * contained in the specified target container.
     * @return the minimum dimensions to layout the subcomponents
     * of the specified target container.
     */
    public Dimension minimumLayoutSize(Container target) {
	// Components are never shrunk below their preferred sizes.
	return preferredLayoutSize(target);
    }

    /**
     * Returns the preferred dimensions for this layout given
     * the components in the specified target container.
     * @return the preferred dimensions to layout the subcomponents
     * of the specified target container.
     */
    public Dimension preferredLayoutSize(Container target) {
	return calculateLayout(target, false);
    }

    /**
     * Removes the specified component from the layout. Not used
     * by this class.
     * @param c the component to remove
 * @see java.awt.Container#removeAll
     */
    public void removeLayoutComponent(Component c) {
    }

} /* END PUBLIC CLASS */
