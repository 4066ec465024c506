/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.core), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.core.widgets.internal;

import org.eclipse.draw2d.ActionEvent;
import org.eclipse.draw2d.ActionListener;
import org.eclipse.draw2d.Clickable;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.zest.core.widgets.GraphContainer;

/**
 * The header of a container node: an expander and the container's label, centred together with
 * 5 px between them, in the container's font. Clicking the expander opens a closed container and
 * closes an open one.
 */
public class ExpandGraphLabel extends Figure implements ActionListener {

	private static final int GAP = 5;
	private static final int PADDING = 4;

	private final GraphContainer container;
	private final Label label;
	private final Clickable expander;
	private boolean expanded;

	/**
	 * @param cacheLabel ignored: the text is always painted directly
	 */
	public ExpandGraphLabel(GraphContainer container, String text, Image image, boolean cacheLabel) {
		this.container = container;
		label = new Label(text == null ? "" : text, image);
		expander = new Expander();
		expander.addActionListener(this);
		add(expander);
		add(label);
		setOpaque(true);
		setBorder(new LineBorder());
		setFont(container.getFont());
	}

	public void actionPerformed(ActionEvent event) {
		if (expanded) {
			container.close(true);
		} else {
			container.open(true);
		}
	}

	/** Turns the expander to show the open or the closed state. */
	public void setExpandedState(boolean expanded) {
		this.expanded = expanded;
		expander.repaint();
	}

	public void setText(String text) {
		label.setText(text == null ? "" : text);
	}

	public void setTextT(String text) {
		setText(text);
	}

	public void setImage(Image image) {
		label.setIcon(image);
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		if (prefSize != null) {
			return prefSize;
		}
		Dimension e = expander.getPreferredSize();
		Dimension l = label.getPreferredSize();
		return new Dimension(e.width + GAP + l.width + 2 * PADDING, Math.max(e.height, l.height) + 2 * PADDING);
	}

	protected void layout() {
		Rectangle bounds = getBounds();
		Dimension e = expander.getPreferredSize();
		Dimension l = label.getPreferredSize();
		int expanderX = bounds.getCenter().x - (e.width + GAP + l.width) / 2;
		expander.setBounds(new Rectangle(expanderX, bounds.y + (bounds.height - e.height) / 2, e.width, e.height));
		label.setBounds(new Rectangle(expanderX + e.width + GAP, bounds.y + (bounds.height - l.height) / 2, l.width,
				l.height));
	}

	/** A small triangle: pointing right while closed, down while open. */
	private class Expander extends Clickable {

		public Dimension getPreferredSize(int wHint, int hHint) {
			return new Dimension(12, 12);
		}

		protected void paintFigure(Graphics graphics) {
			Rectangle r = getBounds().getCropped(new org.eclipse.draw2d.geometry.Insets(2));
			PointList triangle = new PointList(3);
			if (expanded) {
				triangle.addPoint(r.x, r.y);
				triangle.addPoint(r.right(), r.y);
				triangle.addPoint(r.x + r.width / 2, r.bottom());
			} else {
				triangle.addPoint(r.x, r.y);
				triangle.addPoint(r.right(), r.y + r.height / 2);
				triangle.addPoint(r.x, r.bottom());
			}
			graphics.setBackgroundColor(getForegroundColor());
			graphics.fillPolygon(triangle);
		}
	}
}
