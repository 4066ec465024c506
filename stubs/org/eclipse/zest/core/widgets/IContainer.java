/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import java.util.List;

import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * Something that holds nodes: the graph itself or a container node.
 */
public interface IContainer {

	Graph getGraph();

	/** One of GraphItem.GRAPH or GraphItem.CONTAINER; any other value holds no nodes. */
	int getItemType();

	void applyLayout();

	void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout);

	/** The nodes held directly. */
	List getNodes();
}
