/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.core.widgets.internal.GraphLabel;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.constraints.LayoutConstraint;

/**
 * A node of the graph, drawn by a GraphLabel. Construction runs initModel, then initFigure
 * (unless a figure exists), then adds the node to the graph or container that initModel stored,
 * then registers the figure with the graph. Location and size are kept here; refreshLocation
 * hands them to the figure's parent as its layout constraint. A size of (-1, -1) means the
 * figure's preferred size.
 */
public class GraphNode extends GraphItem {

	public static final int HIGHLIGHT_NONE = 0;
	public static final int HIGHLIGHT_ON = 1;

	protected IFigure nodeFigure;
	protected Dimension size;
	protected int highlighted = HIGHLIGHT_NONE;

	private IContainer parent;
	private Graph graph;
	private Point location;
	private Font font;
	private Color foregroundColor;
	private Color backgroundColor;
	private Color highlightColor;
	private Color borderColor;
	private int borderWidth;
	private IFigure tooltip;
	private LayoutEntity layoutEntity;
	List<GraphConnection> connections;

	public GraphNode(IContainer graphModel, int style, String text, Image image, Object data) {
		super(graphModel.getGraph(), style);
		initModel(graphModel, text, image);
		if (nodeFigure == null) {
			initFigure();
		}
		if (parent.getItemType() == GRAPH) {
			parent.getGraph().addNode(this);
		} else if (parent.getItemType() == CONTAINER) {
			((GraphContainer) parent).addNode(this);
		}
		if (data != null) {
			setData(data);
		}
		graph.registerItem(this);
	}

	protected void initModel(IContainer parent, String text, Image image) {
		this.parent = parent;
		this.graph = parent.getGraph();
		super.setText(text == null ? "" : text);
		super.setImage(image);
		location = new Point(0, 0);
		size = new Dimension(-1, -1);
		font = graph.getFont();
		foregroundColor = ColorConstants.black;
		backgroundColor = graph.LIGHT_BLUE;
		highlightColor = ColorConstants.yellow;
		borderColor = ColorConstants.lightGray;
		borderWidth = 1;
		if (connections == null) {
			connections = new ArrayList<GraphConnection>();
		}
	}

	protected void initFigure() {
		nodeFigure = createFigureForModel();
	}

	protected IFigure createFigureForModel() {
		GraphLabel label = new GraphLabel(getText(), getImage(), cacheLabel());
		updateFigureForModel(label);
		return label;
	}

	/** Copies text, image, font, colours, border and tooltip onto the figure. */
	protected void updateFigureForModel(IFigure currentFigure) {
		if (currentFigure instanceof GraphLabel) {
			GraphLabel label = (GraphLabel) currentFigure;
			label.setText(checkStyle(NODES_HIDE_TEXT) ? "" : getText());
			label.setIcon(getImage());
			label.setFont(font);
			label.setForegroundColor(foregroundColor);
			label.setBackgroundColor(highlighted == HIGHLIGHT_ON ? highlightColor : backgroundColor);
			label.setBorderColor(borderColor);
			label.setBorderWidth(borderWidth);
		}
		currentFigure.setToolTip(tooltip);
	}

	/** Hands location and size to the figure's parent as the figure's constraint. */
	protected void refreshLocation() {
		if (nodeFigure == null || nodeFigure.getParent() == null) {
			return;
		}
		nodeFigure.getParent().setConstraint(nodeFigure, new Rectangle(location, size));
	}

	/** Text is drawn from a cached image in Zest; this stand-in always paints it directly. */
	public boolean cacheLabel() {
		return false;
	}

	public IFigure getNodeFigure() {
		return nodeFigure;
	}

	IFigure getFigure() {
		return nodeFigure;
	}

	public Point getLocation() {
		return location.getCopy();
	}

	public void setLocation(double x, double y) {
		location = new Point((int) x, (int) y);
		refreshLocation();
	}

	public Dimension getSize() {
		if ((size.width < 0 || size.height < 0) && nodeFigure != null) {
			return nodeFigure.getPreferredSize().getCopy();
		}
		return size.getCopy();
	}

	public void setSize(double width, double height) {
		size = new Dimension((int) width, (int) height);
		refreshLocation();
	}

	public void setText(String text) {
		super.setText(text == null ? "" : text);
		if (nodeFigure != null) {
			updateFigureForModel(nodeFigure);
		}
	}

	public void setTooltip(IFigure tooltip) {
		this.tooltip = tooltip;
		if (nodeFigure != null) {
			updateFigureForModel(nodeFigure);
		}
	}

	public IFigure getTooltip() {
		return tooltip;
	}

	public Font getFont() {
		return font;
	}

	public Color getForegroundColor() {
		return foregroundColor;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Color color) {
		backgroundColor = color;
		if (nodeFigure != null) {
			updateFigureForModel(nodeFigure);
		}
	}

	public Color getHighlightColor() {
		return highlightColor;
	}

	public void setBorderColor(Color color) {
		borderColor = color;
		if (nodeFigure != null) {
			updateFigureForModel(nodeFigure);
		}
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		if (nodeFigure != null) {
			updateFigureForModel(nodeFigure);
		}
	}

	public Graph getGraphModel() {
		return graph;
	}

	public int getItemType() {
		return NODE;
	}

	public void setVisible(boolean visible) {
		if (nodeFigure != null) {
			nodeFigure.setVisible(visible);
		}
	}

	public void highlight() {
		if (highlighted == HIGHLIGHT_ON) {
			return;
		}
		highlighted = HIGHLIGHT_ON;
		updateFigureForModel(nodeFigure);
	}

	public void unhighlight() {
		if (highlighted == HIGHLIGHT_NONE) {
			return;
		}
		highlighted = HIGHLIGHT_NONE;
		updateFigureForModel(nodeFigure);
	}

	void setSelected(boolean selected) {
		if (selected) {
			highlight();
		} else {
			unhighlight();
		}
	}

	/** The container or graph that holds this node. */
	IContainer getParentContainer() {
		return parent;
	}

	/** Disposes the node's connections, then removes the node and its figure from the graph. */
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (GraphConnection connection : new ArrayList<GraphConnection>(connections)) {
			connection.dispose();
		}
		if (parent.getItemType() == GRAPH) {
			graph.removeNode(this);
		} else if (parent.getItemType() == CONTAINER) {
			((GraphContainer) parent).removeNode(this);
		}
		graph.unregisterItem(this);
		if (nodeFigure != null && nodeFigure.getParent() != null) {
			nodeFigure.getParent().remove(nodeFigure);
		}
		super.dispose();
	}

	/** The node as layout algorithms see it; its graph data is the node itself. */
	public LayoutEntity getLayoutEntity() {
		if (layoutEntity == null) {
			layoutEntity = new LayoutEntity() {
				public Object getGraphData() {
					return GraphNode.this;
				}

				public double getXInLayout() {
					return location.x;
				}

				public double getYInLayout() {
					return location.y;
				}

				public double getWidthInLayout() {
					return getSize().width;
				}

				public double getHeightInLayout() {
					return getSize().height;
				}

				public void setLocationInLayout(double x, double y) {
					setLocation(x, y);
				}

				public void populateLayoutConstraint(LayoutConstraint constraint) {
					graph.populateConstraint(GraphNode.this, constraint);
				}
			};
		}
		return layoutEntity;
	}
}
