/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/**
 * A label drawn as a rounded box: the background fills it, a border of the given colour and width
 * outlines it, and the text and icon sit inside a small margin. Until the label is placed in a
 * parent figure, changing its text, icon or font resizes it to its preferred size (once it has a
 * font).
 */
public class GraphLabel extends Label {

	private int arcWidth = 8;
	private int borderWidth = 1;
	private Color borderColor = ColorConstants.lightGray;

	/**
	 * @param cacheLabel ignored: the text is always painted directly
	 */
	public GraphLabel(String text, Image image, boolean cacheLabel) {
		super(text == null ? "" : text, image);
		setBorder(new MarginBorder(3, 5, 3, 5));
		setForegroundColor(ColorConstants.black);
		setBackgroundColor(ColorConstants.white);
		adjustBoundsToFit();
	}

	private void adjustBoundsToFit() {
		if (getParent() == null && getFont() != null) {
			setSize(getPreferredSize());
		}
	}

	public void setText(String text) {
		super.setText(text == null ? "" : text);
		adjustBoundsToFit();
	}

	public void setIcon(Image image) {
		super.setIcon(image);
		adjustBoundsToFit();
	}

	public void setFont(Font font) {
		super.setFont(font);
		adjustBoundsToFit();
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle rect = getBounds().getCopy();
		int inset = Math.max(borderWidth, 1);
		rect.x += inset / 2;
		rect.y += inset / 2;
		rect.width -= inset;
		rect.height -= inset;
		graphics.setBackgroundColor(getBackgroundColor());
		graphics.fillRoundRectangle(rect, arcWidth, arcWidth);
		if (borderWidth > 0) {
			graphics.setForegroundColor(borderColor);
			graphics.setLineWidth(borderWidth);
			graphics.drawRoundRectangle(rect, arcWidth, arcWidth);
		}
		graphics.setForegroundColor(getForegroundColor());
		super.paintFigure(graphics);
	}

	public int getArcWidth() {
		return arcWidth;
	}

	public void setArcWidth(int arcWidth) {
		this.arcWidth = arcWidth;
		repaint();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		repaint();
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
		repaint();
	}
}
