/*
 * A rounded chopbox anchor that ignores the reference point and puts the connection end at the
 * vertical middle of the owner's left or right edge, in absolute coordinates. For a port anchor on
 * a closed coupled node, the figure two parents above the owner is measured instead, so the line
 * meets the node rather than its port label. It also stores a direction ray that other code can
 * read.
 */
package com.lanmelio.devs.simviewer.ui.graph.connections;

import com.lanmelio.devs.simviewer.ui.graph.nodes.CoupledModelGraphNode;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Ray;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.zest.core.widgets.internal.RoundedChopboxAnchor;

public class ModelConnectionAnchor extends RoundedChopboxAnchor {

	private boolean useRightSide;

	private Ray manualDirection = null;

	private ModelGraphNode ownerNode;

	private boolean port = false;

	public boolean isUseRightSide() {
		return useRightSide;
	}

	public ModelConnectionAnchor(boolean useRightSide, IFigure owner,
			ModelGraphNode ownerNode, int arcRadius) {
		this(useRightSide, owner, ownerNode, arcRadius, false);
	}

	public ModelConnectionAnchor(boolean useRightSide, IFigure owner,
			ModelGraphNode ownerNode, int arcRadius, boolean port) {
		super(owner, arcRadius);
		this.useRightSide = useRightSide;
		this.ownerNode = ownerNode;
		this.port = port;
	}

	@Override
	public Point getLocation(Point reference) {
		boolean isClosedConnection = ownerNode instanceof CoupledModelGraphNode
				&& ((CoupledModelGraphNode) ownerNode).isClosed();

		// A shared draw2d scratch rectangle that is overwritten on each call; the result is
		// therefore built as a new Point before returning.
		Rectangle bounds = Rectangle.SINGLETON;

		// a port on a closed node anchors to the node figure instead
		if (port && isClosedConnection) {
			bounds.setBounds(getOwner().getParent().getParent().getBounds()
					.getCopy());
		} else {
			bounds.setBounds(getOwner().getBounds().getCopy());
		}
		// Together these extend the rectangle one pixel up and to the left while keeping its right
		// and bottom edges. For example, (10,10,20,20) becomes (9,9,21,21), and the right edge
		// stays at 30.
		bounds.translate(-1, -1);
		bounds.resize(1, 1);

		if (port && isClosedConnection) {
			getOwner().getParent().getParent().translateToAbsolute(bounds);
		} else {
			getOwner().translateToAbsolute(bounds);
		}

		// These corners are mapped back only to compare their x order and detect a mirrored
		// coordinate system; the chosen edge points below are still read from the absolute bounds.
		Point bottomRight = bounds.getBottomRight().getCopy();
		Point topRight = bounds.getTopRight().getCopy();
		Point bottomLeft = bounds.getBottomLeft().getCopy();
		Point topLeft = bounds.getTopLeft().getCopy();

		if (port && isClosedConnection) {
			getOwner().getParent().getParent().translateFromParent(bottomRight);
			getOwner().getParent().getParent().translateFromParent(topRight);
			getOwner().getParent().getParent().translateFromParent(bottomLeft);
			getOwner().getParent().getParent().translateFromParent(topLeft);
		} else {
			getOwner().translateFromParent(bottomRight);
			getOwner().translateFromParent(topRight);
			getOwner().translateFromParent(bottomLeft);
			getOwner().translateFromParent(topLeft);
		}

		/**
		 * Pick the right or left edge of the bounds, taking a mirrored
		 * translation into account; the anchor is the middle of that edge.
		 */

		Point topPoint;
		Point bottomPoint;

		// In a mirrored figure, topRight.x falls below topLeft.x, so the requested side maps to
		// the opposite edge of the absolute bounds.
		if (useRightSide) {
			if (topRight.x > topLeft.x) {
				topPoint = bounds.getTopRight().getCopy();
				bottomPoint = bounds.getBottomRight().getCopy();
			} else {
				topPoint = bounds.getTopLeft().getCopy();
				bottomPoint = bounds.getBottomLeft().getCopy();
			}
		} else {
			if (topRight.x < topLeft.x) {
				topPoint = bounds.getTopRight().getCopy();
				bottomPoint = bounds.getBottomRight().getCopy();
			} else {
				topPoint = bounds.getTopLeft().getCopy();
				bottomPoint = bounds.getBottomLeft().getCopy();
			}
		}

		// For the example bounds (9,9,21,21) on the right side, the top point is (30,9) and the
		// bottom point is (30,30), so the result is (30,19) after integer division.
		return new Point(bottomPoint.x, (topPoint.y + bottomPoint.y)
				/ 2);
	}

	public void setManualDirection(Ray manualDirection) {
		this.manualDirection = manualDirection;
	}

	public Ray getManualDirection() {
		return manualDirection;
	}
}
