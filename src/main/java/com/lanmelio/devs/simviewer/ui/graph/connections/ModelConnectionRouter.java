package com.lanmelio.devs.simviewer.ui.graph.connections;

import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.geometry.Ray;

/**
 * Orthogonal router for model connections. Its directions are the ones a ModelConnectionAnchor is
 * given for the side of the node its connection leaves or enters.
 */
public class ModelConnectionRouter extends ManhattanConnectionRouter {

	/** Leaving or entering on the left side of a node */
	public static final Ray LEFT = new Ray(-1, 0);

	/** Leaving or entering on the right side of a node */
	public static final Ray RIGHT = new Ray(1, 0);
}
