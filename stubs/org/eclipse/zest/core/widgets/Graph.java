/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GraphicsSource;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.ScalableFreeformLayeredPane;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.zest.core.widgets.internal.ZestRootLayer;
import org.eclipse.zest.layouts.InvalidLayoutConfiguration;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;
import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * The graph widget: a draw2d canvas whose contents are a scalable root layer holding a
 * ZestRootLayer, where the top-level nodes and connections are drawn. A click on a node selects
 * it (Ctrl adds or removes it), highlights it and sends an SWT Selection event whose item is the
 * node; a click on empty space clears the selection. Dragging moves the selected nodes.
 * setSelection changes the selection without sending an event.
 */
public class Graph extends FigureCanvas implements IContainer {

	private static final int ANIMATION_TIME = 500;

	public Color LIGHT_BLUE = new Color(216, 228, 248);

	private final ScalableFreeformLayeredPane rootLayer;
	private final ZestRootLayer zestRootLayer;
	private HashMap figure2ItemMap = new HashMap();
	private final List<GraphNode> nodes = new ArrayList<GraphNode>();
	private final List<GraphConnection> connections = new ArrayList<GraphConnection>();
	private final List<GraphItem> selectedItems = new ArrayList<GraphItem>();
	private final List<ConstraintAdapter> constraintAdapters = new ArrayList<ConstraintAdapter>();
	private LayoutAlgorithm layoutAlgorithm;
	private int nodeStyle;
	private int connectionStyle;

	/**
	 * @param style SWT style bits; draw2d 3.2's canvas takes no border, so SWT.BORDER is dropped
	 */
	public Graph(Composite parent, int style) {
		super(parent, style & ~SWT.BORDER);
		setBackground(ColorConstants.white);
		rootLayer = new ScalableFreeformLayeredPane();
		zestRootLayer = new ZestRootLayer();
		zestRootLayer.setLayoutManager(new FreeformLayout());
		zestRootLayer.addLayoutListener(LayoutAnimator.getDefault());
		rootLayer.add(zestRootLayer);
		setViewport(new FreeformViewport());
		setContents(rootLayer);
		SelectionSupport selectionSupport = new SelectionSupport();
		getLightweightSystem().getRootFigure().addMouseListener(selectionSupport);
		getLightweightSystem().getRootFigure().addMouseMotionListener(selectionSupport);
		getLightweightSystem().getUpdateManager().setGraphicsSource(new ImmediateGraphicsSource());
	}

	/** The scalable layer that holds the ZestRootLayer; zooming scales it. */
	public ScalableFigure getRootLayer() {
		return rootLayer;
	}

	public Graph getGraph() {
		return this;
	}

	public int getItemType() {
		return GraphItem.GRAPH;
	}

	/** The top-level nodes. */
	public List getNodes() {
		return nodes;
	}

	/** Every connection of the graph, nested ones included. */
	public List getConnections() {
		return connections;
	}

	public int getNodeStyle() {
		return nodeStyle;
	}

	public void setNodeStyle(int nodeStyle) {
		this.nodeStyle = nodeStyle;
	}

	boolean checkNodeStyle(int style) {
		return (nodeStyle & style) != 0;
	}

	public int getConnectionStyle() {
		return connectionStyle;
	}

	public void setConnectionStyle(int connectionStyle) {
		this.connectionStyle = connectionStyle;
	}

	public void addConstraintAdapter(ConstraintAdapter constraintAdapter) {
		constraintAdapters.add(constraintAdapter);
	}

	void populateConstraint(GraphNode node, LayoutConstraint constraint) {
		for (ConstraintAdapter adapter : constraintAdapters) {
			adapter.populateConstraint(node, constraint);
		}
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout) {
		layoutAlgorithm = algorithm;
		if (applyLayout) {
			applyLayout();
		}
	}

	/** Lays the top-level nodes out over the visible area. */
	public void applyLayout() {
		if (layoutAlgorithm == null || nodes.isEmpty()) {
			return;
		}
		Dimension area = new Dimension(getViewport().getClientArea().getSize());
		rootLayer.translateFromParent(area);
		boolean animate = !checkNodeStyle(GraphItem.NODES_NO_LAYOUT_ANIMATION);
		if (animate) {
			Animation.markBegin();
		}
		try {
			layoutAlgorithm.applyLayout(getNodesToLayout(nodes), getConnectionsToLayout(nodes), 0, 0, area.width,
					area.height, false, false);
		} catch (InvalidLayoutConfiguration e) {
			e.printStackTrace();
		}
		if (animate) {
			Animation.run(ANIMATION_TIME);
		}
	}

	LayoutEntity[] getNodesToLayout(List nodesToLayout) {
		LayoutEntity[] entities = new LayoutEntity[nodesToLayout.size()];
		for (int i = 0; i < entities.length; i++) {
			entities[i] = ((GraphNode) nodesToLayout.get(i)).getLayoutEntity();
		}
		return entities;
	}

	/** The connections whose two ends are both among the given nodes. */
	LayoutRelationship[] getConnectionsToLayout(List nodesToLayout) {
		List<LayoutRelationship> relationships = new ArrayList<LayoutRelationship>();
		for (GraphConnection connection : connections) {
			if (nodesToLayout.contains(connection.getSource()) && nodesToLayout.contains(connection.getDestination())) {
				relationships.add(connection.getLayoutRelationship());
			}
		}
		return relationships.toArray(new LayoutRelationship[relationships.size()]);
	}

	/** Selects exactly the given items, without sending a selection event. */
	public void setSelection(GraphItem[] items) {
		for (GraphItem item : selectedItems) {
			if (!item.isDisposed()) {
				item.setSelected(false);
			}
		}
		selectedItems.clear();
		if (items != null) {
			for (GraphItem item : items) {
				if (item != null && !item.isDisposed()) {
					selectedItems.add(item);
					item.setSelected(true);
				}
			}
		}
	}

	public List getSelection() {
		return selectedItems;
	}

	void addNode(GraphNode node) {
		nodes.add(node);
		zestRootLayer.add(node.getNodeFigure());
	}

	void removeNode(GraphNode node) {
		nodes.remove(node);
		selectedItems.remove(node);
	}

	void addConnection(GraphConnection connection) {
		connections.add(connection);
	}

	void removeConnection(GraphConnection connection) {
		connections.remove(connection);
		selectedItems.remove(connection);
	}

	ZestRootLayer getZestRootLayer() {
		return zestRootLayer;
	}

	void registerItem(GraphItem item) {
		if (item.getFigure() != null) {
			figure2ItemMap.put(item.getFigure(), item);
		}
	}

	void unregisterItem(GraphItem item) {
		figure2ItemMap.remove(item.getFigure());
	}

	/** The node drawn by the figure, or by its nearest registered ancestor. */
	private GraphNode findNode(IFigure figure) {
		for (; figure != null; figure = figure.getParent()) {
			Object item = figure2ItemMap.get(figure);
			if (item instanceof GraphNode) {
				return (GraphNode) item;
			}
		}
		return null;
	}

	/**
	 * Paints the damaged area at once. For a double-buffered canvas, which every canvas is on
	 * GTK 3, draw2d 3.2 only asks for a redraw and calls update, and GTK 3 paints once the event
	 * loop runs again: an Animation holds the UI thread, so none of its frames showed. This paints
	 * through an image and a GC on the canvas, and Display.update sends the drawing to the screen;
	 * the redraw still repaints the area where drawing outside a paint event doesn't show.
	 */
	private class ImmediateGraphicsSource implements GraphicsSource {
		private Rectangle area;
		private Image image;
		private GC imageGC;

		public Graphics getGraphics(Rectangle region) {
			area = region.getIntersection(new Rectangle(getClientArea()));
			if (area.isEmpty()) {
				return null;
			}
			image = new Image(getDisplay(), area.width, area.height);
			imageGC = new GC(image);
			imageGC.setBackground(getBackground());
			imageGC.setForeground(getForeground());
			imageGC.setFont(getFont());
			Graphics graphics = new SWTGraphics(imageGC);
			graphics.translate(-area.x, -area.y);
			return graphics;
		}

		public void flushGraphics(Rectangle region) {
			imageGC.dispose();
			GC gc = new GC(Graph.this);
			gc.drawImage(image, area.x, area.y);
			gc.dispose();
			image.dispose();
			redraw(area.x, area.y, area.width, area.height, false);
			getDisplay().update();
		}
	}

	/**
	 * Receives the mouse events that reach the lightweight system's root figure: clicks select,
	 * drags move the selected nodes.
	 */
	private class SelectionSupport implements MouseListener, MouseMotionListener {
		private Point dragStart;

		public void mousePressed(MouseEvent me) {
			if (me.button != 1) {
				return;
			}
			GraphItem item = findNode(getLightweightSystem().getRootFigure().findFigureAt(me.x, me.y));
			List<GraphItem> newSelection = new ArrayList<GraphItem>(selectedItems);
			if ((me.getState() & SWT.CONTROL) != 0) {
				if (item != null && !newSelection.remove(item)) {
					newSelection.add(item);
				}
			} else if (item == null || !newSelection.contains(item)) {
				newSelection.clear();
				if (item != null) {
					newSelection.add(item);
				}
			}
			dragStart = item != null ? new Point(me.x, me.y) : null;
			if (!newSelection.equals(selectedItems)) {
				setSelection(newSelection.toArray(new GraphItem[newSelection.size()]));
				Event event = new Event();
				event.item = item;
				notifyListeners(SWT.Selection, event);
			}
		}

		public void mouseDragged(MouseEvent me) {
			if (dragStart == null) {
				return;
			}
			for (GraphItem item : selectedItems) {
				if (item instanceof GraphNode) {
					GraphNode node = (GraphNode) item;
					Dimension delta = new Dimension(me.x - dragStart.x, me.y - dragStart.y);
					node.getNodeFigure().translateToRelative(delta);
					Point location = node.getLocation();
					node.setLocation(location.x + delta.width, location.y + delta.height);
				}
			}
			dragStart = new Point(me.x, me.y);
		}

		public void mouseReleased(MouseEvent me) {
			dragStart = null;
		}

		public void mouseDoubleClicked(MouseEvent me) {
		}

		public void mouseEntered(MouseEvent me) {
		}

		public void mouseExited(MouseEvent me) {
		}

		public void mouseHover(MouseEvent me) {
		}

		public void mouseMoved(MouseEvent me) {
		}
	}
}
