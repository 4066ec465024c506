/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.FreeformLayer;

/**
 * The layer that holds the nodes and connections of the graph or of a container.
 */
public class ZestRootLayer extends FreeformLayer {
}
