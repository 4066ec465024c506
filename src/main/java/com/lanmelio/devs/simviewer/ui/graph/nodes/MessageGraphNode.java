/*
 * Shows one simulation message as a draggable rounded box in a Zest graph. The constructor drops
 * the node's figure from the SimViewerGraph figure-to-item map and attaches a MessageDragSupport
 * that moves the figure by mouse. It also builds a tooltip by walking the message's
 * getMessageTrace chain from the delivered message back to its first sender. initModel hands the
 * superclass a wrapper container whose item type is -1. createFigureForModel supplies a GraphLabel
 * that paints its own fill and border. Highlighting is a no-op, and dispose only detaches the
 * figure.
 */
package com.lanmelio.devs.simviewer.ui.graph.nodes;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.simviewer.ui.graph.SimViewerGraph;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.zest.core.widgets.Graph;
import org.eclipse.zest.core.widgets.GraphNode;
import org.eclipse.zest.core.widgets.IContainer;
import org.eclipse.zest.core.widgets.internal.GraphLabel;
import org.eclipse.zest.layouts.LayoutAlgorithm;

public class MessageGraphNode extends GraphNode {
	/**
	 * Message this node stands for; only the constructor reads it, to build the tooltip.
	 */
	private Message<?> message;
	
	public MessageGraphNode(final Message<?> message, IContainer model, int style) {
		this(message, model, style, null);
	}

	public MessageGraphNode(final Message<?> message, IContainer model, int style, Object data) {
		// Passes an empty text and no image, and hands on the container's graph rather than the
		// container itself.
		this(message, model.getGraph(), style, "", null, data); //$NON-NLS-1$
	}

	public MessageGraphNode(final Message<?> message, IContainer model, int style, String text) {
		this(message, model, style, text, null);
	}

	public MessageGraphNode(final Message<?> message, IContainer model, int style, String text, Object data) {
		this(message, model.getGraph(), style, text, null, data);
	}

	public MessageGraphNode(final Message<?> message, IContainer model, int style, String text, Image image) {
		this(message, model, style, text, image, null);
	}

	public MessageGraphNode(final Message<?> message, IContainer model, int style, String text, Image image, Object data) {
		super(model, style, text, image, data);
		this.message = message;
				
		// The cast assumes the node lives in a SimViewerGraph; any other graph throws
		// ClassCastException here.
		SimViewerGraph simviewerGraph = (SimViewerGraph) getGraphModel();
		simviewerGraph.getFigure2ItemMap().remove(this.getNodeFigure());

		// The helper registers itself as a listener on the figure when it is built.
		new MessageDragSupport(this.getNodeFigure());
		// Build the route tooltip, from the origin through each hop to the destination
		StringBuilder builder = new StringBuilder();
		// Segments are prepended, so the route reads oldest first. Example: trace C <- B <- A
		// gives "From: A (p)", "via B (q)", "To: C (r)". A message with no trace gets only the
		// "To" line, which starts with a newline.
		builder.insert(0, "\nTo:\t" + message.getModel().getName() + " (" + message.getPort().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		Message<?> lastMessage = message.getMessageTrace();
		while (lastMessage != null) {
			Message<?> nextMessage = lastMessage.getMessageTrace();
			// Only the last link of the chain, whose own trace is null, is the origin; every
			// earlier link is an intermediate hop.
			if (nextMessage == null) {
				builder.insert(0, "From:\t" + lastMessage.getModel().getName() + " (" + lastMessage.getPort().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			} else {
				builder.insert(0, "\nvia\t" + lastMessage.getModel().getName() + " (" + lastMessage.getPort().getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			lastMessage = nextMessage;
		}
		this.setTooltip(new Label(builder.toString()));
		((GraphLabel)nodeFigure).setArcWidth(10);
		this.setBorderColor(ColorConstants.darkGreen);
		this.setBorderWidth(3);
	}

	@Override
	protected void initModel(IContainer model, String text, Image image) {
		final IContainer origModel = model;
		// Every call is delegated to the real container except getItemType, which reports -1 to
		// the superclass.
		model = new IContainer() {
			public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm, boolean animate) {
				origModel.setLayoutAlgorithm(layoutAlgorithm, animate);
			}
			public List getNodes() {
				return origModel.getNodes();
			}
			public int getItemType() {
				return -1;
			}
			public Graph getGraph() {
				return origModel.getGraph();
			}
			public void applyLayout() {
				origModel.applyLayout();
			}
		};
		super.initModel(model, text, image);
	}
	
	@Override
	public void highlight() {
	}
	
	@Override
	public void unhighlight() {
	}
	
	@Override
	public void dispose() {
		// Only detaches the figure from its parent figure; a missing or already detached figure is
		// ignored.
		if (this.getNodeFigure() == null || this.getNodeFigure().getParent() == null) {
			return;
		}
		this.getNodeFigure().getParent().remove(this.getNodeFigure());
	}

	@Override
	protected void refreshLocation() {
		Point loc = getLocation();
		Dimension size = getSize();
		Rectangle bounds = new Rectangle(loc, size);
		// Bounds come from the node's location and size, but are applied only once the figure has
		// a parent.
		if (nodeFigure == null || nodeFigure.getParent() == null) {
			return;
		}
		// Change node bounds.
		nodeFigure.setBounds(bounds);
	}
	
	@Override
	protected IFigure createFigureForModel() {
		final GraphNode node = this;
        final boolean cacheLabel = cacheLabel();
		GraphLabel graphLabel = new GraphLabel(node.getText(), node.getImage(), cacheLabel) {
			public void paint(Graphics graphics) {
				// Each channel loses 20 percent, truncated to an int: a blue of 200 becomes 160.
				// The clamp keeps the value at or above zero.
				int blue = getBackgroundColor().getBlue();
				blue -= (blue * 0.2);
				blue = blue > 0 ? blue : 0;
				int red = getBackgroundColor().getRed();
				red -= (red * 0.2);
				red = red > 0 ? red : 0;
				int green = getBackgroundColor().getGreen();
				green -= (green * 0.2);
				green = green > 0 ? green : 0;
				// A new SWT Color is allocated on every paint; it is disposed at the end of the
				// method.
				Color lightenColor = new Color(Display.getCurrent(), new RGB(red, green, blue));
				graphics.setForegroundColor(lightenColor);
				graphics.setBackgroundColor(getBackgroundColor());
				
				// A zero or negative border width is treated as 1, so the inset and arc math below
				// always has a positive factor.
				int safeBorderWidth = (getBorderWidth() > 0 ? getBorderWidth() : 1);
				
				graphics.pushState();
				double scale = 1;
				// Under zoom, the line width follows the absolute scale: a width of 3 at scale 1.5
				// gives int 4.
				if (graphics instanceof ScaledGraphics) {
					scale = ((ScaledGraphics) graphics).getAbsoluteScale();
				}
				// The box is inset by half the border and shrunk by the whole border, so the
				// stroke stays inside the bounds. Width 3 on 100x40 at (0,0) gives (1,1,97,37).
				Rectangle rect = getBounds().getCopy();
				rect.x += safeBorderWidth / 2;
				rect.y += safeBorderWidth / 2;
				rect.width -= safeBorderWidth;
				rect.height -= safeBorderWidth;
				graphics.setForegroundColor(getBackgroundColor());
				graphics.setBackgroundColor(getBackgroundColor());
				graphics.setLineWidth((int) (safeBorderWidth * scale));

				graphics.fillRoundRectangle(rect, getArcWidth() * safeBorderWidth, getArcWidth() * 2 * safeBorderWidth);

				if (getBorderWidth() > 0) {
					rect = getBounds().getCopy();
					rect.x += safeBorderWidth / 2;
					rect.y += safeBorderWidth / 2;
					rect.width -= safeBorderWidth;
					rect.height -= safeBorderWidth;
	
					graphics.setForegroundColor(getBorderColor());
					graphics.setBackgroundColor(getBorderColor());
					graphics.setLineWidth((int) (safeBorderWidth * scale));
					
					graphics.drawRoundRectangle(rect, getArcWidth() * safeBorderWidth, getArcWidth() * 2 * safeBorderWidth);
				}
				if (getLocalBackgroundColor() != null)
					graphics.setBackgroundColor(getLocalBackgroundColor());
				if (getLocalForegroundColor() != null)
					graphics.setForegroundColor(getLocalForegroundColor());
				if (font != null)
					graphics.setFont(font);

				// paintFigure runs first; restoreState then returns the graphics to this inner
				// pushed state before the client area and border are painted. The finally pops it
				// even if painting throws.
				graphics.pushState();
				try {
					paintFigure(graphics);
					graphics.restoreState();
					paintClientArea(graphics);
					paintBorder(graphics);
				} finally {
					graphics.popState();
				}
				graphics.popState();
				// Released here because the Color was created above.
				lightenColor.dispose();
			}
		};
		graphLabel.setFont(getFont());
		// Style bit 8 hides the node text
		if (this.checkStyle(8)) {
			graphLabel.setText(""); //$NON-NLS-1$
		}
		updateFigureForModel(graphLabel);
		return graphLabel;
	}
	
	/**
	 * Mouse listener that moves a single figure by the pointer's movement while the button is
	 * held. The constructor registers it on the figure, so creating it is enough.
	 */
	private class MessageDragSupport implements MouseMotionListener, MouseListener {
		/**
		 * Set on press and cleared on release; drags arriving while false are ignored.
		 */
		boolean dragging;

		/**
		 * Pointer position at the previous press or drag event, used as the base for the next
		 * offset.
		 */
		Point location = null;

		IFigure figure;

		public MessageDragSupport(IFigure sourceFigure) {
			this.figure = sourceFigure;
			sourceFigure.addMouseListener(this);
			sourceFigure.addMouseMotionListener(this);
		}

		public void mousePressed(MouseEvent me) {
			// Consuming the press lets this listener claim the event for dragging.
			location = me.getLocation();
			me.consume();
			dragging = true;

		}

		public void mouseReleased(MouseEvent me) {
			if (dragging == true) {
				dragging = false;
				me.consume();
			}
		}

		public void mouseDoubleClicked(MouseEvent me) {
		}

		public void mouseDragged(MouseEvent me) {

			if (dragging == true && location != null) {
				Point newLocation = me.getLocation();
				// Each move uses only the step since the last event. Press at (10,10) and drag to
				// (15,12): the figure shifts by (5,2), and (15,12) becomes the new base.
				performMove(location, newLocation);
				location = newLocation;
				me.consume();
			}
		}
		
		private void performMove(Point location, Point newLocation) {
			if (this.figure == null || location == null || newLocation == null) {
				return;
			}
			// A zero offset returns before any repaint or layout work.
			Dimension offset = newLocation.getDifference(location);
			if (offset.width == 0 && offset.height == 0) {
				return;
			}
			UpdateManager updateMgr = figure.getUpdateManager();
			// Assumes the figure has a parent with a layout manager. The constraint is set as well
			// as the bounds so a later layout keeps the moved position.
			LayoutManager layoutMgr = figure.getParent().getLayoutManager();
			Rectangle oldConstraints = figure.getBounds();
			updateMgr.addDirtyRegion(figure.getParent(), oldConstraints);
			Rectangle newConstraints = oldConstraints.getCopy().translate(offset.width, offset.height);
			layoutMgr.setConstraint(figure, newConstraints);
			figure.setBounds(newConstraints);
			updateMgr.addDirtyRegion(figure.getParent(), oldConstraints);
		}

		public void mouseEntered(MouseEvent me) {
			
		}

		public void mouseExited(MouseEvent me) {
			
		}

		public void mouseHover(MouseEvent me) {
			
		}

		public void mouseMoved(MouseEvent me) {
			
		}
	}

}
