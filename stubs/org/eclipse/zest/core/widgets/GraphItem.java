/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

/**
 * Base of the graph's nodes and connections: a non-native SWT item owned by the graph.
 */
public abstract class GraphItem extends Item {

	public static final int GRAPH = 0;
	public static final int NODE = 1;
	public static final int CONNECTION = 2;
	public static final int CONTAINER = 3;

	/** Node style: the node shows no text. */
	static final int NODES_HIDE_TEXT = 1 << 3;
	/** Node style: layouts are not animated. */
	static final int NODES_NO_LAYOUT_ANIMATION = 1 << 8;
	/** Connection style: an arrowhead at the destination. */
	static final int CONNECTIONS_DIRECTED = 1 << 1;

	public GraphItem(Widget parent, int style) {
		super(parent, style);
	}

	/** Graph items live outside the SWT packages. */
	@Override
	protected void checkSubclass() {
	}

	public abstract int getItemType();

	public abstract Graph getGraphModel();

	/** True when the style bit is set on this item. */
	protected boolean checkStyle(int styleToCheck) {
		return (getStyle() & styleToCheck) != 0;
	}

	/** The figure that draws this item. */
	abstract org.eclipse.draw2d.IFigure getFigure();

	abstract void setSelected(boolean selected);
}
