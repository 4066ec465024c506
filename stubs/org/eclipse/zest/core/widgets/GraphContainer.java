/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.FreeformViewport;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.ScrollPane;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.core.widgets.internal.AspectRatioFreeformLayer;
import org.eclipse.zest.core.widgets.internal.ContainerFigure;
import org.eclipse.zest.core.widgets.internal.ExpandGraphLabel;
import org.eclipse.zest.core.widgets.internal.ZestRootLayer;
import org.eclipse.zest.layouts.InvalidLayoutConfiguration;
import org.eclipse.zest.layouts.LayoutAlgorithm;

/**
 * A node that holds other nodes. Its figure is a ContainerFigure with a header (an
 * ExpandGraphLabel whose expander opens and closes it) above a scrolled child area; the children
 * live in zestLayer. A new container starts closed. Opening shows the child area and the children,
 * closing hides them; both end in updateFigureForModel, which sizes the node.
 */
public class GraphContainer extends GraphNode implements IContainer {

	private static final int MIN_WIDTH = 200;
	private static final int DEFAULT_CHILD_AREA_HEIGHT = 200;
	private static final int ANIMATION_TIME = 300;

	public ZestRootLayer zestLayer;

	// initFigure sets these while the GraphNode constructor runs, before this class's field
	// initializers would, so they have none.
	private ExpandGraphLabel expandGraphLabel;
	private ScrollPane scrollPane;
	private AspectRatioFreeformLayer scalledLayer;
	private int childAreaHeight;
	private LayoutAlgorithm layoutAlgorithm;
	private boolean expanded;

	private final List<GraphNode> childNodes = new ArrayList<GraphNode>();

	public GraphContainer(IContainer graph, int style, String text, Image image) {
		super(graph, style, text, image, null);
		close(false);
	}

	protected void initFigure() {
		ContainerFigure containerFigure = new ContainerFigure();
		containerFigure.setLayoutManager(new FreeformLayout());
		expandGraphLabel = new ExpandGraphLabel(this, getText(), getImage(), cacheLabel());
		expandGraphLabel.setFont(getFont());
		expandGraphLabel.setForegroundColor(getForegroundColor());
		expandGraphLabel.setBackgroundColor(getBackgroundColor());

		scalledLayer = new AspectRatioFreeformLayer("");
		zestLayer = new ZestRootLayer();
		zestLayer.setLayoutManager(new FreeformLayout());
		zestLayer.addLayoutListener(LayoutAnimator.getDefault());
		scalledLayer.add(zestLayer);
		scrollPane = new ScrollPane();
		scrollPane.setScrollBarVisibility(ScrollPane.AUTOMATIC);
		scrollPane.setViewport(new FreeformViewport());
		scrollPane.getViewport().setContents(scalledLayer);
		scrollPane.setBorder(new LineBorder());

		childAreaHeight = DEFAULT_CHILD_AREA_HEIGHT;
		Dimension header = expandGraphLabel.getPreferredSize();
		expandGraphLabel.setBounds(new Rectangle(0, 0, Math.max(header.width, MIN_WIDTH), header.height));
		scrollPane.setBounds(new Rectangle(new Point(0, header.height), computeChildArea()));
		containerFigure.add(scrollPane);
		containerFigure.add(expandGraphLabel);
		nodeFigure = containerFigure;
	}

	private Dimension computeChildArea() {
		return new Dimension(Math.max(Math.max(getSize().width, MIN_WIDTH), 0), Math.max(childAreaHeight, 0));
	}

	protected void updateFigureForModel(IFigure currentFigure) {
		expandGraphLabel.setText(getText());
		expandGraphLabel.setImage(getImage());
		expandGraphLabel.setFont(getFont());
		expandGraphLabel.setForegroundColor(getForegroundColor());
		expandGraphLabel.setBackgroundColor(highlighted == HIGHLIGHT_ON ? getHighlightColor() : getBackgroundColor());
		currentFigure.setToolTip(getTooltip());
		Dimension header = expandGraphLabel.getPreferredSize();
		int width = Math.max(header.width, Math.max(size.width, MIN_WIDTH));
		setSize(width, expanded ? header.height + childAreaHeight : header.height);
	}

	/**
	 * The header and child area are placed from the figure's present location: the container
	 * figure moves its children along when the layout moves it.
	 */
	protected void refreshLocation() {
		super.refreshLocation();
		if (nodeFigure == null || nodeFigure.getParent() == null) {
			return;
		}
		Point current = nodeFigure.getBounds().getLocation();
		Dimension nodeSize = getSize();
		int headerHeight = expandGraphLabel.getPreferredSize().height;
		expandGraphLabel.setBounds(new Rectangle(current.x, current.y, nodeSize.width, headerHeight));
		scrollPane.setBounds(new Rectangle(current.x, current.y + headerHeight, nodeSize.width,
				Math.max(nodeSize.height - headerHeight, 0)));
	}

	public void open(boolean animate) {
		setExpanded(true, animate);
	}

	public void close(boolean animate) {
		setExpanded(false, animate);
	}

	/**
	 * An animated change (the expander's) also moves the sibling nodes below the container by the
	 * change in its height, so an opened container doesn't cover them.
	 */
	private void setExpanded(boolean expand, boolean animate) {
		expanded = expand;
		expandGraphLabel.setExpandedState(expand);
		if (animate) {
			Animation.markBegin();
		}
		Rectangle before = new Rectangle(getLocation(), getSize());
		scrollPane.setVisible(expand);
		for (GraphNode child : childNodes) {
			child.setVisible(expand);
		}
		updateFigureForModel(nodeFigure);
		if (animate) {
			moveSiblingsBelow(before, getSize().height - before.height);
			Animation.run(ANIMATION_TIME);
		}
	}

	/**
	 * Moves the siblings below the old bounds by dy. Inside a container, this node and the moved
	 * ones then go up together, as far as they pass the bottom of the parent's child area but
	 * not above its top, so they stay in sight.
	 */
	private void moveSiblingsBelow(Rectangle bounds, int dy) {
		if (dy == 0) {
			return;
		}
		List<GraphNode> moved = new ArrayList<GraphNode>();
		moved.add(this);
		int bottom = getLocation().y + getSize().height;
		for (Object o : new ArrayList<Object>(getParentContainer().getNodes())) {
			GraphNode sibling = (GraphNode) o;
			Point location = sibling.getLocation();
			int width = sibling.getSize().width;
			if (sibling != this && location.y >= bounds.bottom() && location.x < bounds.right()
					&& location.x + width > bounds.x) {
				sibling.setLocation(location.x, location.y + dy);
				moved.add(sibling);
				bottom = Math.max(bottom, location.y + dy + sibling.getSize().height);
			}
		}
		if (!(getParentContainer() instanceof GraphContainer)) {
			return;
		}
		ScrollPane area = ((GraphContainer) getParentContainer()).scrollPane;
		int up = Math.min(bottom - area.getViewport().getClientArea().height, getLocation().y);
		if (up <= 0) {
			return;
		}
		for (GraphNode node : moved) {
			node.setLocation(node.getLocation().x, node.getLocation().y - up);
		}
	}

	void addNode(GraphNode node) {
		childNodes.add(node);
		zestLayer.add(node.getNodeFigure());
		node.setVisible(expanded);
	}

	void removeNode(GraphNode node) {
		childNodes.remove(node);
	}

	public List getNodes() {
		return childNodes;
	}

	public Graph getGraph() {
		return getGraphModel();
	}

	public int getItemType() {
		return CONTAINER;
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm, boolean applyLayout) {
		layoutAlgorithm = algorithm;
		if (applyLayout) {
			applyLayout();
		}
	}

	/** Lays the children out over the child area. */
	public void applyLayout() {
		if (layoutAlgorithm == null || childNodes.isEmpty()) {
			return;
		}
		Dimension area = computeChildArea();
		boolean animate = !getGraph().checkNodeStyle(NODES_NO_LAYOUT_ANIMATION);
		if (animate) {
			Animation.markBegin();
		}
		try {
			layoutAlgorithm.applyLayout(getGraph().getNodesToLayout(childNodes), getGraph().getConnectionsToLayout(childNodes),
					0, 0, area.width, area.height, false, false);
		} catch (InvalidLayoutConfiguration e) {
			e.printStackTrace();
		}
		if (animate) {
			Animation.run(ANIMATION_TIME);
		}
	}

	/** Disposes the children first. */
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GraphNode child : new ArrayList<GraphNode>(childNodes)) {
			child.dispose();
		}
		super.dispose();
	}
}
