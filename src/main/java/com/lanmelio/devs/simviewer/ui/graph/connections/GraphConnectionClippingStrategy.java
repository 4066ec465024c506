package com.lanmelio.devs.simviewer.ui.graph.connections;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IClippingStrategy;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.zest.core.widgets.internal.ExpandGraphLabel;

public class GraphConnectionClippingStrategy implements IClippingStrategy {
    private ExpandGraphLabel expandGraphLabel;

    public GraphConnectionClippingStrategy(IFigure containerFigure, ExpandGraphLabel expandGraphLabel) {
        this.expandGraphLabel = expandGraphLabel;
    }

    /**
     * Connections are clipped to their overlap with the expand label, converted into the
     * connection's own coordinates. With no overlap, or for any other figure, the clip is the
     * figure's full bounds.
     */
    public Rectangle[] getClip(IFigure childFigure) {
        if (childFigure instanceof Connection) {
            // The copies matter because draw2d's intersect changes the rectangle it is called on:
            // the figure's own bounds must not change, and childBounds is the clip without overlap.
            Rectangle childBounds = childFigure.getBounds().getCopy();
            Rectangle bounds = expandGraphLabel.getBounds();
            Rectangle intersection = childBounds.getCopy().intersect(bounds);

            if (intersection.isEmpty()) {
                return new Rectangle[] { childBounds };
            } else {
                childFigure.translateToRelative(intersection);
                return new Rectangle[] { intersection };
            }

        } else {
            return new Rectangle[] { childFigure.getBounds().getCopy() };
        }
    }

}
