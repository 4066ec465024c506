/*
 * Stand-in for draw2d's org.eclipse.draw2d.IClippingStrategy, which came after draw2d 3.2 (the
 * version served). draw2d 3.2's Figure takes no clipping strategy, so the type only lets the
 * viewer's strategy class compile and load.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Decides the clip rectangles of a figure's child.
 */
public interface IClippingStrategy {

	Rectangle[] getClip(IFigure childFigure);
}
