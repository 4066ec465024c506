/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * Fills in the layout constraint of a node before a layout runs.
 */
public interface ConstraintAdapter {

	/**
	 * @param object the GraphNode being laid out
	 */
	void populateConstraint(Object object, LayoutConstraint constraint);
}
