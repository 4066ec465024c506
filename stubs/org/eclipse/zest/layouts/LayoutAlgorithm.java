/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts;

/**
 * Places the given entities inside the rectangle (x, y, width, height).
 */
public interface LayoutAlgorithm {

	void applyLayout(LayoutEntity[] entitiesToLayout, LayoutRelationship[] relationshipsToConsider, double x, double y,
			double width, double height, boolean asynchronous, boolean continuous) throws InvalidLayoutConfiguration;

	int getStyle();

	void setStyle(int style);
}
