/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.FreeformFigure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;

/**
 * A freeform layer that draws its children scaled, with its own width and height scale.
 */
public class AspectRatioFreeformLayer extends FreeformLayer implements ScalableFigure, FreeformFigure {

	private double widthScale = 1.0;
	private double heightScale = 1.0;

	/**
	 * @param debugLabel a name for the layer; not shown
	 */
	public AspectRatioFreeformLayer(String debugLabel) {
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
