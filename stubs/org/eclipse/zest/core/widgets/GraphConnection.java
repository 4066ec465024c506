/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;

/**
 * A line from one node to another, with an arrowhead when the style or the graph's connection
 * style asks for a directed connection. The connection figure lies in the graph's ZestRootLayer.
 * An end that lies inside a container also gets a figure in that container's layer (the source
 * container connection figure and the target container connection figure), so the line is drawn,
 * scrolled and clipped with the container's children. Exactly one of the figures shows: the
 * target container figure if there is one, else the source container figure, else the
 * connection figure. Figures inside a closed container hide with its child area.
 */
public class GraphConnection extends GraphItem {

	private final Graph graph;
	private final GraphNode source;
	private final GraphNode destination;
	private final Connection connectionFigure;
	private Connection sourceContainerConnectionFigure;
	private Connection targetContainerConnectionFigure;
	private boolean visible = true;
	private LayoutRelationship layoutRelationship;

	public GraphConnection(Graph graphModel, int style, GraphNode source, GraphNode destination) {
		super(graphModel, style | graphModel.getConnectionStyle());
		this.graph = graphModel;
		this.source = source;
		this.destination = destination;

		connectionFigure = createFigure();
		graphModel.getZestRootLayer().add(connectionFigure);
		if (source.getParentContainer() instanceof GraphContainer) {
			sourceContainerConnectionFigure = createFigure();
			((GraphContainer) source.getParentContainer()).zestLayer.add(sourceContainerConnectionFigure);
		}
		if (destination.getParentContainer() instanceof GraphContainer) {
			targetContainerConnectionFigure = createFigure();
			((GraphContainer) destination.getParentContainer()).zestLayer.add(targetContainerConnectionFigure);
		}
		IFigure shown = getShownFigure();
		connectionFigure.setVisible(shown == connectionFigure);
		if (sourceContainerConnectionFigure != null) {
			sourceContainerConnectionFigure.setVisible(shown == sourceContainerConnectionFigure);
		}

		source.connections.add(this);
		destination.connections.add(this);
		graphModel.addConnection(this);
		graphModel.registerItem(this);
	}

	private Connection createFigure() {
		PolylineConnection figure = new PolylineConnection();
		figure.setSourceAnchor(new ChopboxAnchor(source.getNodeFigure()));
		figure.setTargetAnchor(new ChopboxAnchor(destination.getNodeFigure()));
		figure.setForegroundColor(ColorConstants.gray);
		if (checkStyle(CONNECTIONS_DIRECTED)) {
			figure.setTargetDecoration(new PolygonDecoration());
		}
		return figure;
	}

	private Connection getShownFigure() {
		if (targetContainerConnectionFigure != null) {
			return targetContainerConnectionFigure;
		}
		if (sourceContainerConnectionFigure != null) {
			return sourceContainerConnectionFigure;
		}
		return connectionFigure;
	}

	/** The figure in the graph's root layer. */
	public Connection getConnectionFigure() {
		return connectionFigure;
	}

	IFigure getFigure() {
		return connectionFigure;
	}

	public GraphNode getSource() {
		return source;
	}

	public GraphNode getDestination() {
		return destination;
	}

	public void setLineColor(Color color) {
		for (Connection figure : new Connection[] { connectionFigure, sourceContainerConnectionFigure,
				targetContainerConnectionFigure }) {
			if (figure != null) {
				figure.setForegroundColor(color);
			}
		}
	}

	public void setTooltip(IFigure tooltip) {
		for (Connection figure : new Connection[] { connectionFigure, sourceContainerConnectionFigure,
				targetContainerConnectionFigure }) {
			if (figure != null) {
				figure.setToolTip(tooltip);
			}
		}
	}

	public Graph getGraphModel() {
		return graph;
	}

	public int getItemType() {
		return CONNECTION;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		getShownFigure().setVisible(visible);
	}

	void setSelected(boolean selected) {
		((PolylineConnection) getShownFigure()).setLineWidth(selected ? 2 : 1);
	}

	LayoutRelationship getLayoutRelationship() {
		if (layoutRelationship == null) {
			layoutRelationship = new LayoutRelationship() {
				public LayoutEntity getSourceInLayout() {
					return source.getLayoutEntity();
				}

				public LayoutEntity getDestinationInLayout() {
					return destination.getLayoutEntity();
				}
			};
		}
		return layoutRelationship;
	}

	/** Removes the figures and takes the connection off the graph and its nodes. */
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		for (Connection figure : new Connection[] { connectionFigure, sourceContainerConnectionFigure,
				targetContainerConnectionFigure }) {
			if (figure != null && figure.getParent() != null) {
				figure.getParent().remove(figure);
			}
		}
		source.connections.remove(this);
		destination.connections.remove(this);
		graph.removeConnection(this);
		graph.unregisterItem(this);
		super.dispose();
	}
}
