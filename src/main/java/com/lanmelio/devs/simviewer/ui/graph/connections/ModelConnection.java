/*
 * A Zest graph connection between two model nodes that decides which draw2d figure actually draws
 * the message line. When both models sit under a parent other than the graph's root, it reaches by
 * reflection into the superclass's private container connection figures. It hides the unused
 * figures with a shared listener and gives the chosen one a router, anchors and, for child-parent
 * links, an arrow decoration. On those connections a second layout listener hides or re-shows the
 * chosen figure on each layout, based on node visibility, closed coupled nodes and the last value
 * passed to setVisible. The chosen figure is then added to the destination node's figure for
 * parent-child links, and to the source node's figure otherwise.
 */
package com.lanmelio.devs.simviewer.ui.graph.connections;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.simviewer.ui.Log;
import com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph;
import com.lanmelio.devs.simviewer.ui.graph.nodes.CoupledModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;

import java.lang.reflect.Field;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionRouter;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphConnection;
import org.eclipse.zest.core.widgets.GraphNode;

public class ModelConnection extends GraphConnection {

	/**
	 * Taken from the nodes' getData in the constructor, so each node's data must be an AtomicModel
	 * or construction fails with a ClassCastException.
	 */
	private AtomicModel sourceModel;
	private AtomicModel destinationModel;
	/**
	 * Starts as the superclass connection figure and may be replaced by a container figure during
	 * construction; setVisible and the visibility listener act on whichever figure is held here.
	 */
	private Connection messageConnection;
	private final ModelGraphNode sourceNode;
	private final ModelGraphNode destinationNode;

	private PolylineConnection sourceContainerConnectionFigure = null;
	private PolylineConnection targetContainerConnectionFigure = null;

	/**
	 * Records the last request made through setVisible; the layout listener re-shows a hidden
	 * figure only while this is true.
	 */
	private boolean manualVisible = true;

	/**
	 * Shared by every instance; with the NULL router a line runs straight from its source anchor
	 * to its target anchor.
	 */
	private static ConnectionRouter router = ConnectionRouter.NULL;

	public ModelConnection(Graph graphModel, int style, ModelGraphNode source,
			ModelGraphNode destination) {
		super(graphModel, style, (GraphNode) source, (GraphNode) destination);

		setTooltip(new Label(source.getAtomicModel().getName() + " -> "
				+ destination.getAtomicModel().getName()));

		this.sourceNode = source;
		this.destinationNode = destination;

		sourceModel = (AtomicModel) source.getData();
		destinationModel = (AtomicModel) destination.getData();

		messageConnection = getConnectionFigure();

		// set the line color and router
		setLineColor(ColorConstants.gray);
		messageConnection.setConnectionRouter(router);

		// create the anchors
		setAnchors(source, destination);

		// see if source and destination are contained
		if (isContained()) {
			// Contained links are drawn by a container figure, so the default figure is forced
			// invisible on every layout.
			messageConnection.addLayoutListener(hidingListener);

			// the container connection figures are private in GraphConnection
			Class<GraphConnection> klass = GraphConnection.class;

			// The field names must match GraphConnection's private fields; if one is missing, a
			// NoSuchFieldException is printed and the figure fields keep whatever values were
			// assigned before the failure.
			try {
				Field sourceField = klass
						.getDeclaredField("sourceContainerConnectionFigure");
				sourceField.setAccessible(true);
				sourceContainerConnectionFigure = (PolylineConnection) sourceField
						.get(this);

				Field targetField = klass
						.getDeclaredField("targetContainerConnectionFigure");
				targetField.setAccessible(true);
				targetContainerConnectionFigure = (PolylineConnection) targetField
						.get(this);

				// if both parents are equal, then treat each part
				if (sourceModel.getParent() == destinationModel.getParent()) {
					// Sibling case: the source container figure is hidden and the target container
					// figure is shown, leaving the source's right edge and entering the
					// destination's left edge.
					Log.debug(this + " both not null");
					// make the source container hidden
					sourceContainerConnectionFigure
							.addLayoutListener(hidingListener);

					// set the right router for the figure we are using
					targetContainerConnectionFigure.setConnectionRouter(router);
					// Switching the held figure here means the visibility listener added below,
					// and later setVisible calls, act on this container figure.
					setMessageConnection(targetContainerConnectionFigure);

					// add anchors
					targetContainerConnectionFigure
							.setSourceAnchor(new ModelConnectionAnchor(true,
									source.getNodeFigure(), source, 8));
					targetContainerConnectionFigure
							.setTargetAnchor(new ModelConnectionAnchor(false,
									destination.getNodeFigure(), destination, 8));
				} else if (sourceModel.getParent() == destinationModel) {
					// hide the target model connection container
					if (targetContainerConnectionFigure != null) {
						// Child-to-parent case (the destination is the source's parent): only the
						// source container figure stays visible.
						targetContainerConnectionFigure
								.addLayoutListener(hidingListener);
					}

					// set the router for the source container connection
					sourceContainerConnectionFigure.setConnectionRouter(router);

					// show the correct decoration footprint
					PolygonDecoration decoration = new PolygonDecoration();
					// Thin lines get a fixed 9 by 3 arrowhead; otherwise the arrowhead scales with
					// half the line width, e.g. width 4 gives 14 by 6.
					if (sourceContainerConnectionFigure.getLineWidth() < 3) {
						decoration.setScale(9, 3);
					} else {
						double halfLineWidth = ((double) sourceContainerConnectionFigure
								.getLineWidth()) / 2;
						decoration.setScale(7 * halfLineWidth, 3 * halfLineWidth);
					}
					sourceContainerConnectionFigure
							.setTargetDecoration(decoration);

					// show the destination on the left side
					ModelConnectionAnchor anchor = new ModelConnectionAnchor(
							true, destination.getNodeFigure(), destination, 8);
					// The ray is only stored on the anchor for callers of getManualDirection; the
					// point itself still lands on the destination's right edge because
					// useRightSide is true.
					anchor.setManualDirection(ModelConnectionRouter.LEFT);
					sourceContainerConnectionFigure.setTargetAnchor(anchor);

					// the source anchor
					sourceContainerConnectionFigure
							.setSourceAnchor(new ModelConnectionAnchor(true,
									source.getNodeFigure(), source, 8));

					// this is the figure that will be seen
					setMessageConnection(sourceContainerConnectionFigure);
				} else if (sourceModel == destinationModel.getParent()) {
					// hide the source model connection container
					if (sourceContainerConnectionFigure != null) {
						// Parent-to-child case (the source is the destination's parent): the
						// target container figure is shown and the source container figure is
						// hidden.
						sourceContainerConnectionFigure
								.addLayoutListener(hidingListener);
					}

					// set the router for the target container connection
					targetContainerConnectionFigure.setConnectionRouter(router);

					// show the correct decoration footprint
					PolygonDecoration decoration = new PolygonDecoration();
					if (targetContainerConnectionFigure.getLineWidth() < 3) {
						decoration.setScale(9, 3);
					} else {
						double halfLineWidth = ((double) targetContainerConnectionFigure
								.getLineWidth()) / 2;
						decoration.setScale(7 * halfLineWidth, 3 * halfLineWidth);
					}
					targetContainerConnectionFigure
							.setTargetDecoration(decoration);

					// the source anchor
					ModelConnectionAnchor anchor = new ModelConnectionAnchor(
							false, source.getNodeFigure(), source, 8);
					// The line leaves the parent's left edge (useRightSide is false) and enters
					// the child's left edge too.
					anchor.setManualDirection(ModelConnectionRouter.RIGHT);
					targetContainerConnectionFigure.setSourceAnchor(anchor);

					// this is the figure that will be returned
					setMessageConnection(targetContainerConnectionFigure);

					// set the arrow to be connected properly
					ModelConnectionAnchor anchor1 = new ModelConnectionAnchor(
							false, destination.getNodeFigure(), destination, 8);
					targetContainerConnectionFigure.setTargetAnchor(anchor1);
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Returning true after hiding a figure tells draw2d the layout is done, so the
			// figure's own layout manager is skipped; returning false lets normal layout run.
			messageConnection.addLayoutListener(new LayoutListener.Stub() {
				@Override
				public boolean layout(IFigure container) {

					// A visible figure is hidden when either node figure is hidden, or when a
					// closed coupled node contains the other end. For example, a closed parent
					// whose child is the destination hides the link.
					if (messageConnection.isVisible()) {

						if (!sourceNode.getNodeFigure().isVisible()
								|| !destinationNode.getNodeFigure()
										.isVisible()) {
							messageConnection.setVisible(false);
							return true;
						}

						// if source is closed and it contains the destination,
						// hide this connection
						if (sourceNode instanceof CoupledModelGraphNode
								&& ((CoupledModelGraphNode) sourceNode)
										.isClosed()
								&& ((CoupledModel) sourceModel).getChildren()
										.contains(destinationModel)) {
							messageConnection.setVisible(false);
							return true;
						}

						// if destination is closed and it contains the source,
						// hide this connection
						if (destinationNode instanceof CoupledModelGraphNode
								&& ((CoupledModelGraphNode) destinationNode)
										.isClosed()
								&& ((CoupledModel) destinationModel)
										.getChildren().contains(sourceModel)) {
							messageConnection.setVisible(false);
							return true;
						}
					} else if (!messageConnection.isVisible()
							&& manualVisible) {

						// The hidden branch applies the same three checks; only when all of them
						// pass and manualVisible is true does the figure become visible again.
						if (!sourceNode.getNodeFigure().isVisible()
								|| !destinationNode.getNodeFigure()
										.isVisible()) {
							return false;
						}

						// if source is closed and it contains the destination,
						// keep this connection hidden
						if (sourceNode instanceof CoupledModelGraphNode
								&& ((CoupledModelGraphNode) sourceNode)
										.isClosed()
								&& ((CoupledModel) sourceModel).getChildren()
										.contains(destinationModel)) {
							return false;
						}

						// if destination is closed and it contains the source,
						// keep this connection hidden
						if (destinationNode instanceof CoupledModelGraphNode
								&& ((CoupledModelGraphNode) destinationNode)
										.isClosed()
								&& ((CoupledModel) destinationModel)
										.getChildren().contains(sourceModel)) {
							return false;
						}

						messageConnection.setVisible(true);
					}

					return false;
				}
			});
		}

		// add the correct presentation figure to a figure container in our figure.
		if (messageConnection.getParent() == null) {
			// Links between a parent and its own child, in either direction, are placed in the
			// destination node's figure; any other link goes into the source node's figure.
			if (sourceModel instanceof CoupledModel
					&& ((CoupledModel) sourceModel).getChildren().contains(
							destinationModel)) {
				destination.getNodeFigure().add(messageConnection);
			} else if (destinationModel instanceof CoupledModel
					&& ((CoupledModel) destinationModel).getChildren()
							.contains(sourceModel)) {
				destination.getNodeFigure().add(messageConnection);
			} else {
				source.getNodeFigure().add(messageConnection);
			}
		}
	}

	/**
	 * Runs before any container figure is chosen, so it anchors the default figure: leaving the
	 * source's right edge and entering the destination's left edge, with arc radius 8.
	 */
	protected void setAnchors(ModelGraphNode source, ModelGraphNode destination) {
		getConnectionFigure().setSourceAnchor(
				new ModelConnectionAnchor(true, source.getNodeFigure(), source,
						8));
		getConnectionFigure().setTargetAnchor(
				new ModelConnectionAnchor(false, destination.getNodeFigure(),
						destination, 8));
	}

	/**
	 * True when both models have parents and those parents are not both the root. Both under the
	 * root gives false; one under the root and one nested gives true; a null parent on either side
	 * gives false.
	 */
	public boolean isContained() {
		CoupledModel rootModel = ((SimViewerGraph) getGraphModel())
				.getRootModel();

		if (sourceModel.getParent() != null
				&& destinationModel.getParent() != null) {
			if (sourceModel.getParent() == rootModel
					&& destinationModel.getParent() == rootModel) {
				return false;
			}

			return true;
		}

		return false;
	}

	public AtomicModel getSourceModel() {
		return sourceModel;
	}

	public AtomicModel getDestinationModel() {
		return destinationModel;
	}

	/**
	 * True when the source is a coupled model that directly contains the destination.
	 */
	public boolean isParentChild() {
		if (sourceModel instanceof CoupledModel
				&& ((CoupledModel) sourceModel).getChildren().contains(
						destinationModel)) {
			return true;
		}

		return false;
	}

	/**
	 * True when the destination is a coupled model that directly contains the source.
	 */
	public boolean isChildParent() {
		if (destinationModel instanceof CoupledModel
				&& ((CoupledModel) destinationModel).getChildren().contains(
						sourceModel)) {
			return true;
		}

		return false;
	}

	/**
	 * Swapping the figure later does not move listeners or re-parent it; the constructor attaches
	 * those after its own swaps.
	 */
	protected void setMessageConnection(Connection messageConnection) {
		this.messageConnection = messageConnection;
	}

	public Connection getMessageConnection() {
		return messageConnection;
	}

	/**
	 * Shared by every instance; it hides any figure it is attached to on each layout, so such a
	 * figure stays hidden even if it is made visible elsewhere.
	 */
	private static LayoutListener hidingListener = new LayoutListener.Stub() {
		@Override
		public boolean layout(IFigure container) {
			container.setVisible(false);
			return false;
		}
	};

	/**
	 * A plain connection refuses to become visible while the graph displays node ports, while
	 * hiding always goes through. Port connections skip this check and use their own opposite rule
	 * before calling here.
	 */
	public void setVisible(boolean visible) {
		if (this instanceof ModelPortConnection == false) {
			if (visible
					&& ((SimViewerGraph) getGraphModel())
							.isDisplayingNodePorts()) {
				return;
			}
		}

		if (messageConnection != null) {
			messageConnection.setVisible(visible);
			messageConnection.invalidate();
			messageConnection.repaint();
		}

		// Recorded even when there is no figure, so the layout listener follows the latest
		// request.
		manualVisible = visible;
	}
}
