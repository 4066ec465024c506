/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import java.util.Iterator;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Animation;
import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformListener;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Layer;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;

/**
 * A freeform layer that draws its children scaled, with its own width and height scale. Its
 * extent is the union of its children's, worked out when asked; it does not listen to its
 * children, and its layout gives its freeform children their bounds, so an animation that plays
 * back a child layer's bounds in place of that layout and setFreeformBounds don't set each other
 * off.
 */
public class AspectRatioFreeformLayer extends Layer implements ScalableFigure, FreeformFigure {

	private double widthScale = 1.0;
	private double heightScale = 1.0;
	private Rectangle childBounds = new Rectangle();

	/**
	 * @param debugLabel a name for the layer; not shown
	 */
	public AspectRatioFreeformLayer(String debugLabel) {
		setLayoutManager(new AbstractLayout() {
			protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
				return getFreeformExtent().getSize();
			}

			public void layout(IFigure container) {
				for (Object child : getChildren()) {
					if (child instanceof FreeformFigure) {
						((FreeformFigure) child).setFreeformBounds(childBounds);
					}
				}
			}
		});
	}

	public double getWidthScale() {
		return widthScale;
	}

	public double getHeightScale() {
		return heightScale;
	}

	/** The smaller of the two scales. */
	public double getScale() {
		return Math.min(widthScale, heightScale);
	}

	public void setScale(double scale) {
		setScale(scale, scale);
	}

	public void setScale(double widthScale, double heightScale) {
		if (this.widthScale == widthScale && this.heightScale == heightScale) {
			return;
		}
		this.widthScale = widthScale;
		this.heightScale = heightScale;
		fireExtentChanged();
		revalidate();
		repaint();
	}

	public void addFreeformListener(FreeformListener listener) {
		addListener(FreeformListener.class, listener);
	}

	public void removeFreeformListener(FreeformListener listener) {
		removeListener(FreeformListener.class, listener);
	}

	public void fireExtentChanged() {
		Iterator listeners = getListeners(FreeformListener.class);
		while (listeners.hasNext()) {
			((FreeformListener) listeners.next()).notifyFreeformExtentChanged();
		}
	}

	public Rectangle getFreeformExtent() {
		Rectangle extent = null;
		for (Object o : getChildren()) {
			IFigure child = (IFigure) o;
			Rectangle r = child instanceof FreeformFigure ? ((FreeformFigure) child).getFreeformExtent() : child.getBounds();
			extent = extent == null ? r.getCopy() : extent.union(r);
		}
		extent = extent == null ? new Rectangle() : extent.getExpanded(getInsets());
		translateToParent(extent);
		return extent;
	}

	/**
	 * Takes the bounds; the freeform children get them, unscaled, when the layer is next laid out.
	 * While an animation plays back, the layer keeps the bounds the animation gives it, the last
	 * of which are the ones recorded from this method.
	 */
	public void setFreeformBounds(Rectangle bounds) {
		if (Animation.isAnimating()) {
			return;
		}
		setBounds(bounds);
		childBounds = bounds.getCopy();
		translateFromParent(childBounds);
		invalidate();
	}

	public boolean isCoordinateSystem() {
		return true;
	}

	public void translateToParent(Translatable t) {
		scale(t, widthScale, heightScale);
	}

	public void translateFromParent(Translatable t) {
		scale(t, 1 / widthScale, 1 / heightScale);
	}

	private static void scale(Translatable t, double sx, double sy) {
		if (sx == sy) {
			t.performScale(sx);
		} else if (t instanceof Rectangle) {
			Rectangle r = (Rectangle) t;
			r.setBounds(new Rectangle((int) Math.floor(r.x * sx), (int) Math.floor(r.y * sy),
					(int) Math.ceil(r.width * sx), (int) Math.ceil(r.height * sy)));
		} else if (t instanceof Point) {
			Point p = (Point) t;
			p.setLocation((int) Math.floor(p.x * sx), (int) Math.floor(p.y * sy));
		} else if (t instanceof Dimension) {
			Dimension d = (Dimension) t;
			d.width = (int) Math.ceil(d.width * sx);
			d.height = (int) Math.ceil(d.height * sy);
		} else {
			t.performScale(Math.min(sx, sy));
		}
	}

	public Rectangle getClientArea(Rectangle rect) {
		super.getClientArea(rect);
		translateFromParent(rect);
		return rect;
	}

	protected void paintClientArea(Graphics graphics) {
		if (widthScale == 1.0 && heightScale == 1.0) {
			super.paintClientArea(graphics);
			return;
		}
		if (widthScale == heightScale) {
			ScaledGraphics scaled = new ScaledGraphics(graphics);
			scaled.scale(widthScale);
			scaled.pushState();
			paintChildren(scaled);
			scaled.popState();
			scaled.dispose();
		} else {
			graphics.pushState();
			graphics.scale((float) widthScale, (float) heightScale);
			paintChildren(graphics);
			graphics.popState();
		}
	}
}
