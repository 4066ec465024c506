/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts;

import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * A node as a layout algorithm sees it: its current bounds, and where the algorithm puts it.
 */
public interface LayoutEntity {

	/** The graph object this entity stands for. */
	Object getGraphData();

	double getXInLayout();

	double getYInLayout();

	double getWidthInLayout();

	double getHeightInLayout();

	void setLocationInLayout(double x, double y);

	/** Lets the graph fill in preferred locations and sizes. */
	void populateLayoutConstraint(LayoutConstraint constraint);
}
