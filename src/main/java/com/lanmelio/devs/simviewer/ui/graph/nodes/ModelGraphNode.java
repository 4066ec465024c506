/*
 * Contract for graph nodes that show an atomic model: access to its figure, its data and its
 * per-port labels, plus switches for showing port names and hiding connections.
 */
package com.lanmelio.devs.simviewer.ui.graph.nodes;

import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;

import java.util.HashMap;

import org.eclipse.draw2d.IFigure;
import org.eclipse.zest.core.widgets.internal.GraphLabel;

public interface  ModelGraphNode {
	public static final int PORT_LABEL_SIZE_BUFFER = 5;

	public boolean isDisplayingPortNames();
	public void setDisplayingPortNames(boolean value);
	public Object getData();
	public IFigure getNodeFigure();
	public HashMap<Port<?>, GraphLabel> getPortLabelMap();
	public void setHidingConnections(boolean hiding);
	public AtomicModel getAtomicModel();
}
