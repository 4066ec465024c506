/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core.viewers), which no
 * reachable registry serves. Only the members the viewer calls, written on draw2d 3.2 and JFace.
 */
package org.eclipse.zest.core.viewers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.zest.core.viewers.internal.ZoomManager;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphContainer;
import org.eclipse.zest.core.widgets.GraphItem;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * A viewer over a Graph that is filled directly. Its selection is the data of the selected
 * nodes; a click in the graph reports a selection change to the listeners, and setSelection
 * selects the items found for the given elements without reporting it.
 */
public class GraphViewer extends AbstractZoomableViewer {

	private Graph graph;
	private ZoomManager zoomManager;
	private final Listener selectionListener = event -> fireSelectionChanged(
			new SelectionChangedEvent(GraphViewer.this, getSelection()));

	public GraphViewer(Composite composite, int style) {
		setControl(new Graph(composite, style));
	}

	/** Makes the viewer work on the given graph instead of its own. */
	public void setControl(Graph graph) {
		if (this.graph != null && !this.graph.isDisposed()) {
			this.graph.removeListener(SWT.Selection, selectionListener);
		}
		this.graph = graph;
		zoomManager = null;
		graph.addListener(SWT.Selection, selectionListener);
	}

	public Control getControl() {
		return graph;
	}

	public void setNodeStyle(int nodeStyle) {
		graph.setNodeStyle(nodeStyle);
	}

	public void setConnectionStyle(int connectionStyle) {
		graph.setConnectionStyle(connectionStyle);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout) {
		graph.setLayoutAlgorithm(algorithm, applyLayout);
	}

	protected ZoomManager getZoomManager() {
		if (zoomManager == null) {
			zoomManager = new ZoomManager(graph.getRootLayer());
		}
		return zoomManager;
	}

	protected Widget doFindInputItem(Object element) {
		return null;
	}

	/** The node whose data is the element, searched through containers too. */
	protected Widget doFindItem(Object element) {
		return findNode(graph.getNodes(), element);
	}

	private GraphNode findNode(List nodes, Object element) {
		for (Object o : nodes) {
			GraphNode node = (GraphNode) o;
			if (element.equals(node.getData())) {
				return node;
			}
			if (node instanceof GraphContainer) {
				GraphNode found = findNode(((GraphContainer) node).getNodes(), element);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
	}

	protected List getSelectionFromWidget() {
		List<Object> selection = new ArrayList<Object>();
		for (Object item : graph.getSelection()) {
			Object data = ((GraphItem) item).getData();
			selection.add(data != null ? data : item);
		}
		return selection;
	}

	protected void internalRefresh(Object element) {
	}

	public void reveal(Object element) {
	}

	/**
	 * Selects the items found for the selection's elements. Only selections made in the graph are
	 * reported to the listeners, so two viewers that copy each other's selection don't loop.
	 */
	public void setSelection(ISelection selection, boolean reveal) {
		setSelectionToWidget(selection, reveal);
	}

	protected void setSelectionToWidget(List elements, boolean reveal) {
		List<GraphItem> items = new ArrayList<GraphItem>();
		if (elements != null) {
			for (Object element : elements) {
				Widget item = element == null ? null : doFindItem(element);
				if (item instanceof GraphItem) {
					items.add((GraphItem) item);
				}
			}
		}
		graph.setSelection(items.toArray(new GraphItem[items.size()]));
	}
}
