/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * The layer that holds the nodes and connections of the graph or of a container. Its freeform
 * extent covers its children but not the connections: a line follows the nodes it joins, and
 * one that reaches outside the layer, to its container's edge, must not widen the area it is
 * drawn in, which would move that edge again.
 */
public class ZestRootLayer extends FreeformLayer {

	public Rectangle getFreeformExtent() {
		Rectangle extent = null;
		for (Object o : getChildren()) {
			IFigure child = (IFigure) o;
			if (child instanceof Connection) {
				continue;
			}
			Rectangle r = child instanceof FreeformFigure ? ((FreeformFigure) child).getFreeformExtent() : child.getBounds();
			extent = extent == null ? r.getCopy() : extent.union(r);
		}
		extent = extent == null ? new Rectangle() : extent.getExpanded(getInsets());
		translateToParent(extent);
		return extent;
	}
}
