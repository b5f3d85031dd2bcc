/*
 * Panel whose children stack top to bottom, left-aligned at preferred size, unless another layout
 * manager is given.
 */
package edu.mit.ai.psg.ui.outlines;

import java.awt.LayoutManager;
import java.awt.Panel;

public class VerticalList extends Panel {
	public VerticalList() {
		super(new VFlowLayout(VFlowLayout.LEFT));
	}

	public VerticalList(LayoutManager layoutManager) {
		super(layoutManager);
	}
}
