package com.lanmelio.devs.simviewer.ui.graph.connections;

import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph;
import com.lanmelio.devs.simviewer.ui.graph.nodes.ModelGraphNode;

import org.eclipse.draw2d.Label;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.internal.GraphLabel;

/**
 * A model connection drawn between port labels, shown only while the graph displays node ports.
 */
public class ModelPortConnection extends ModelConnection {

	private Port<?> sourcePort;
	private Port<?> destinationPort;

	public ModelPortConnection(Graph graphModel, int style,
			ModelGraphNode source, ModelGraphNode destination,
			Port<?> sourcePort, Port<?> destinationPort) {
		super(graphModel, style, source, destination);

		this.sourcePort = sourcePort;
		this.destinationPort = destinationPort;

		setTooltip(new Label(source.getAtomicModel().getName() + "."
				+ sourcePort.getName() + " -> "
				+ destination.getAtomicModel().getName() + "."
				+ destinationPort.getName()));

		// this is a port here. We have to get to the port, then determine which
		// side it is on and then set the anchors so that they work properly.
		GraphLabel sourcePortLabel = source.getPortLabelMap().get(
				this.sourcePort);
		GraphLabel destinationPortLabel = destination.getPortLabelMap().get(
				this.destinationPort);

		// These anchors replace the ones the superclass set on the figure it chose. Child to
		// parent: both anchors use the right side and are marked as ports, so a closed node
		// anchors on its grandparent figure.
		if (sourcePort.getModel().getParent() == destinationPort.getModel()) {
			// the destination is the parent of the source
			// set the anchors properly
			getMessageConnection().setSourceAnchor(
					new ModelConnectionAnchor(true, sourcePortLabel, source, 8,
							true));
			getMessageConnection().setTargetAnchor(
					new ModelConnectionAnchor(true, destinationPortLabel,
							destination, 8, true));
		} else if (sourcePort.getModel() == destinationPort.getModel()
				.getParent()) {
			// source is the parent of the destination
			getMessageConnection().setSourceAnchor(
					new ModelConnectionAnchor(false, sourcePortLabel, source, 8));
			// Parent to child: the source anchor uses the left side and is not marked as a port.
			getMessageConnection().setTargetAnchor(
					new ModelConnectionAnchor(false, destinationPortLabel,
							destination, 8, true));
		} else {
			// Otherwise, the line runs from the right side of the source to the left side of the
			// destination, and only the destination anchor is marked as a port.
			getMessageConnection().setSourceAnchor(
					new ModelConnectionAnchor(true, sourcePortLabel, source, 8));
			getMessageConnection().setTargetAnchor(
					new ModelConnectionAnchor(false, destinationPortLabel,
							destination, 8, true));
		}
	}

	/**
	 * This is the opposite rule to the superclass: the connection is never shown unless ports are
	 * displayed. The superclass check is skipped for this type.
	 */
	public void setVisible(boolean visible) {
		if (visible
				&& !((SimViewerGraph) getGraphModel()).isDisplayingNodePorts()) {
			return;
		}

		super.setVisible(visible);
	}

}
