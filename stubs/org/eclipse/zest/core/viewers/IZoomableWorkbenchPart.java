/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core.viewers), which no
 * reachable registry serves. Only the members the viewer calls, written on draw2d 3.2 and JFace.
 */
package org.eclipse.zest.core.viewers;

/**
 * A part whose viewer can be zoomed from a ZoomContributionViewItem.
 */
public interface IZoomableWorkbenchPart {

	AbstractZoomableViewer getZoomableViewer();
}
