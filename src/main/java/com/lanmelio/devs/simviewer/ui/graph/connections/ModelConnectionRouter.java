package com.lanmelio.devs.simviewer.ui.graph.connections;

import org.eclipse.draw2d.geometry.Ray;

/**
 * Routing directions of model connections: the side of a node that a connection leaves or enters,
 * as handed to a ModelConnectionAnchor.
 */
public class ModelConnectionRouter {

	/** Leaving or entering on the left side of a node */
	public static final Ray LEFT = new Ray(-1, 0);

	/** Leaving or entering on the right side of a node */
	public static final Ray RIGHT = new Ray(1, 0);
}
