/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core.viewers), which no
 * reachable registry serves. Only the members the viewer calls, written on draw2d 3.2 and JFace.
 */
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.zest.core.viewers.internal.ZoomManager;

/**
 * A structured viewer whose control can be zoomed.
 */
public abstract class AbstractZoomableViewer extends StructuredViewer {

	protected abstract ZoomManager getZoomManager();

	/** Sets the zoom, 1.0 being the natural size. */
	void setZoom(double zoom) {
		getZoomManager().setZoom(zoom);
	}

	double getZoom() {
		return getZoomManager().getZoom();
	}
}
