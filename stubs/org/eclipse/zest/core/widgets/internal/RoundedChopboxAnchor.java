/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.IFigure;

/**
 * An anchor for figures with rounded corners. Lines meet the owner's bounding box, as with a
 * chopbox anchor; the arc radius does not change the point.
 */
public class RoundedChopboxAnchor extends ChopboxAnchor {

	public RoundedChopboxAnchor(IFigure owner, int arcRadius) {
		super(owner);
	}
}
