package com.lanmelio.devs.simviewer.ui.graph.util;

import com.lanmelio.devs.simviewer.ui.graph.nodes.CoupledModelGraphNode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.zest.core.widgets.GraphNode;

public class GraphNodeResizer extends FigureResizer {
	
	private GraphNode graphNode;
	private boolean contained;
	
	public GraphNodeResizer(GraphNode node) {
		// Events this resizer does not use are forwarded to the graph's lightweight-system root
		// figure.
		super(node.getNodeFigure(), node.getGraphModel().getLightweightSystem().getRootFigure(), false);
		graphNode = node;
	}
	
	@Override
	protected void performResize(IFigure fig, Point from, Point to, ResizeSide resizeSide) {
		if(fig == null || from == null || to == null) return;
		Dimension delta = to.getDifference(from);
		maskResizeDimension(resizeSide, delta);
		// NONE masks the delta to zero, so it stops here.
		if (delta.width == 0 && delta.height == 0) return;
		Dimension oldSize = fig.getSize();
		//once the component is under 20 points wide or high it may only grow
		//in that dimension, so that it doesn't flip and end up being "inverted"
		if (oldSize.width < 20) {
			// Example: width 15 with delta -5 becomes delta 0.
			delta.width = Math.max(0, delta.width);
		}
		if (oldSize.height < 20) {
			delta.height = Math.max(0, delta.height);
		}
		Dimension newSize = oldSize.getExpanded(delta);
		
		// handles scalledLayer for CoupledModels
		double wScale = 1;
		double hScale = 1;
		if (graphNode instanceof CoupledModelGraphNode) {
			wScale = ((CoupledModelGraphNode)graphNode).getScalledLayer().getWidthScale();
			hScale = ((CoupledModelGraphNode)graphNode).getScalledLayer().getHeightScale();
		}
		
		graphNode.setSize(newSize.width, newSize.height);
		
		if (graphNode instanceof CoupledModelGraphNode) {
			((CoupledModelGraphNode)graphNode).getScalledLayer().setScale(wScale, hScale);
		}
		// This forces layout so fig.getSize() below reflects the size that was actually applied.
		graphNode.getGraphModel().getLightweightSystem().getUpdateManager().performUpdate(); //force update
		
		newSize = fig.getSize();
		if (oldSize.equals(newSize)) {
			return; //No size change, no location change.
		}
		
		//when resizing from the top or left side, move the node by the size change
		//so that the opposite edges stay where they were
		Point nodeTopLeftReal = fig.getBounds().getTopLeft().getCopy();
		Dimension d = newSize.getDifference(oldSize);
		switch (resizeSide) {
		case TOP:
		case TOP_LEFT:
			d.height = -d.height;
		// TOP falls through to here; its width is already 0, so x does not change.
		case LEFT:
			d.width = -d.width;
			nodeTopLeftReal.translate(d);
			graphNode.setLocation(nodeTopLeftReal.x, nodeTopLeftReal.y);
			break;
		case TOP_RIGHT:
			d.height = -d.height;
			d.width = 0;
			nodeTopLeftReal.translate(d);
			graphNode.setLocation(nodeTopLeftReal.x, nodeTopLeftReal.y);
			break;
		case BOTTOM_LEFT:
			d.width = -d.width;
			d.height = 0;
			nodeTopLeftReal.translate(d);
			graphNode.setLocation(nodeTopLeftReal.x, nodeTopLeftReal.y);
			break;
		}
		

		
	}
	
	public void setContained (boolean contained) {
		this.contained = contained;
		if (contained) {
			// Contained nodes stop forwarding events. Passing false does not restore the target.
			setRebroadcastTarget(null);
		}
	}
	
	public boolean isContained () {
		return contained;
	}
	
}
