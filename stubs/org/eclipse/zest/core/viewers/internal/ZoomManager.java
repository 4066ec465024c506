/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core.viewers), which no
 * reachable registry serves. Only the members the viewer calls, written on draw2d 3.2 and JFace.
 */
package org.eclipse.zest.core.viewers.internal;

import org.eclipse.draw2d.ScalableFigure;

/**
 * Zooms a graph by scaling its root layer.
 */
public class ZoomManager {

	private final ScalableFigure figure;

	public ZoomManager(ScalableFigure figure) {
		this.figure = figure;
	}

	public double getZoom() {
		return figure.getScale();
	}

	public void setZoom(double zoom) {
		figure.setScale(zoom);
	}
}
