/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.Figure;

/**
 * The figure of a container node. Its children (header and child area) use the same coordinates
 * as the figure itself, so they move with it.
 */
public class ContainerFigure extends Figure {
}
