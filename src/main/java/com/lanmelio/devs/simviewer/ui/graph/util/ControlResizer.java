/*
 * Lets the user resize an SWT control by dragging its edges or corners. While idle, each mouse
 * move classifies the pointer into a ResizeSide and shows the matching resize cursor, capturing
 * the mouse over a border. mouseDown starts a resize, and later moves turn each pointer step into
 * a size change on the target. That change is stored as a java.awt.Dimension under the
 * "preferredSize" data key, and the target's parent is laid out again. mouseUp ends the drag.
 * Resizers can be chained by setParent, and a parent restores the default cursor only when its
 * chain of children agrees.
 */
package com.lanmelio.devs.simviewer.ui.graph.util;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ControlResizer implements MouseMoveListener, MouseListener {

	/**
	 * The pointer counts as on an edge within BORDER_RESIZE_WIDTH pixels, 8. It counts as near a
	 * corner within BORDER_RESIZE_WIDTH times CORNER_MULTIPLIER, 16.
	 */
	protected int CORNER_MULTIPLIER = 2;
	protected int BORDER_RESIZE_WIDTH = 8;
	
	/**
	 * Bit flags OR-ed into the side mask; the one-argument constructor enables all four, 0x1E.
	 */
	public static final int SIDE_TOP = 0x02;
	public static final int SIDE_BOTTOM = 0x04;
	public static final int SIDE_LEFT = 0x08;
	public static final int SIDE_RIGHT = 0x10;
	
	protected boolean resizing;
	
	protected Control control;
	
	protected Point location;
	
	protected Cursor currentCursor;

	protected static final Cursor northSouthCursor;
	static {
		// The cursors are built from Display.getCurrent(), which is null off the UI thread, so
		// this class must first load on the UI thread.
		northSouthCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENS);
	}
	protected static final Cursor westEastCursor;
	static {
		westEastCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZEWE);
	}
	protected static final Cursor nwseCursor;
	static {
		nwseCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENWSE);
	}
	protected static final Cursor neswCursor;
	static {
		neswCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENESW);
	}
	
	protected Cursor defaultCursor = Cursors.ARROW;
	
	protected ResizeSide resizeSide;
	
	private ControlResizer parent;
	
	private ControlResizer child = null;

	private int side;

	private Control target;

	public ControlResizer(Control control) {
		this(control, SIDE_LEFT | SIDE_TOP | SIDE_RIGHT | SIDE_BOTTOM);
	}
	
	public ControlResizer(Control control, int side) {
		this(control, side, control);
	}

	public ControlResizer(Control control, int side, Control target) {
		this.control = control;
		this.target = target;
		
		// Starts from the control's existing cursor, so the first restoreMouse resets it unless it
		// was already the default.
		this.currentCursor = control.getCursor();
		
		control.addMouseListener(this);
		control.addMouseMoveListener(this);
		
		this.side = side;
	}

	public void mouseMove(MouseEvent me) {

		// While resizing, each move applies the step since the previous event and then advances
		// the base point.
		if (resizing && location != null) {
			Point newLocation = new Point(me.x, me.y);
			performResize(location, newLocation, resizeSide);
			location = newLocation;
		} else {
			if (!this.resizeSideEnabled(me)) {
				restoreMouse();
				return;
			}
			Cursor mouseCursor = getMouseResizeCursor(me);
			if (mouseCursor != null) {
				setResizeMouse(mouseCursor);
				// Capture keeps move events coming to this control while the pointer is over its
				// border.
				control.setCapture(true);
			} else if (mouseCursor == null) {
				restoreMouse();
			}
		}
	}

	protected void performResize(Point location, Point newLocation, ResizeSide resizeSide) {
		if (location == null || newLocation == null || resizeSide == ResizeSide.NONE) {
			return;
		}
		Dimension offset = newLocation.getDifference(location);
		// The raw pointer step becomes a size change for the grabbed side; a masked zero change
		// returns without relayout.
		maskResizeDimension(resizeSide, offset);
		if (offset.width == 0 && offset.height == 0) {
			return;
		}
		// The stored preferred size is used if present, otherwise the target's current bounds.
		// Example: 200x100 grabbed BOTTOM_RIGHT with a step of (5,-3) becomes 205x97.
		java.awt.Dimension d = (java.awt.Dimension) target.getData("preferredSize"); //$NON-NLS-1$
		if (d == null) {
			d = new java.awt.Dimension(target.getBounds().width, target.getBounds().height);
		}
		
		d.width += offset.width;
		d.height += offset.height;
		target.setData("preferredSize", d); //$NON-NLS-1$
		target.getParent().layout();
	}

	protected void setResizeMouse(Cursor mouseCursor) {
		// Skips when the cursor is unchanged, so repeated moves over the same border do not reset
		// it. Both control and target get the cursor.
		if (this.currentCursor == mouseCursor) {
			return;
		}
		this.currentCursor = mouseCursor;
		
		control.setCursor(mouseCursor);
		target.setCursor(mouseCursor);
	}
	
	protected void restoreMouse() {
		// Capture is always released, even when the cursor needs no change.
		this.control.setCapture(false);
		
		if (currentCursor == defaultCursor) {
			return;
		}
		
		// A linked child that still shows a resize cursor keeps this resizer's cursor as well.
		if (child != null && !child.shouldRestoreMouse()) {
			return;
		}
		
		control.setCursor(defaultCursor);
		target.setCursor(defaultCursor);
		currentCursor = defaultCursor;
	}

	/**
	 * True only when this resizer and every child down the chain show the default cursor.
	 */
	private boolean shouldRestoreMouse() {
		if (currentCursor != defaultCursor) {
			return false;
		}
		if (child != null) {
			return child.shouldRestoreMouse();
		}
		return true;
	}
	
	protected MouseEvent translateRebroadcastedEvent(MouseEvent me) {
		return null;
	}
	
	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent me) {
		// Start resizing when pressed on an enabled border
		Cursor mouseCursor = getMouseResizeCursor(me);
		// Starts only when not already resizing and the pointer is in an enabled border zone. The
		// grabbed side and start point are fixed for the whole drag.
		if (!resizing && mouseCursor != null) {
			if (!resizeSideEnabled(me)) {
				return;
			}
			resizing = true;
			resizeSide = getResizeSide(me);
			location = new Point(me.x, me.y);
		}
	}

	public void mouseUp(MouseEvent me) {
		// Clears all drag state so the next move goes back to cursor tracking.
		if (resizing) {
			resizing = false;
			resizeSide = ResizeSide.NONE;
			location = null;
			restoreMouse();
		}
	}
	
	protected ResizeSide getResizeSide(MouseEvent me) {
		Rectangle nodeBounds = control.getBounds();
		Point location = new Point(me.x, me.y);
		// For a ScrolledComposite the scroll origin is subtracted from the pointer position before
		// measuring distances.
		if (target instanceof ScrolledComposite) {
			org.eclipse.swt.graphics.Point origin = ((ScrolledComposite)target).getOrigin();
			location.x -= origin.x;
			location.y -= origin.y;
		}

		int leftDist = Math.abs(location.x);
		int rightDist = Math.abs(nodeBounds.width - location.x);
		int topDist = Math.abs(location.y);
		int bottomDist = Math.abs(nodeBounds.height - location.y);
		
		// Each edge counts only when the pointer is within 8 pixels of it and its flag is set in
		// the side mask.
		boolean left = leftDist < this.BORDER_RESIZE_WIDTH && (side & SIDE_LEFT) > 0;
		boolean right = rightDist < this.BORDER_RESIZE_WIDTH && (side & SIDE_RIGHT) > 0;
		boolean top = topDist < this.BORDER_RESIZE_WIDTH && (side & SIDE_TOP) > 0;
		boolean bottom = bottomDist < this.BORDER_RESIZE_WIDTH && (side & SIDE_BOTTOM) > 0;

		// Top is checked before bottom, and left before right, so a control under 16 pixels in a
		// dimension resolves to the first edge matched. Example: 100x50 at (5,4) is on the top
		// edge with leftDist 5 under 16, giving TOP_LEFT. At (3,20) it gives LEFT.
		if (top) {
			// When both ends are enabled and the pointer is within 16 pixels of both, the nearer
			// end wins.
			if ((side & (SIDE_LEFT | SIDE_RIGHT)) == (SIDE_LEFT | SIDE_RIGHT) && 
				leftDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER && 
				rightDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return (leftDist < rightDist) ? ResizeSide.TOP_LEFT : ResizeSide.TOP_RIGHT;
			} else if ((side & SIDE_LEFT) > 0 && leftDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.TOP_LEFT;
			} else if ((side & SIDE_RIGHT) > 0 && rightDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.TOP_RIGHT;
			} else {				
				return ResizeSide.TOP;
			}
		} else if (bottom) {
			if ((side & (SIDE_LEFT | SIDE_RIGHT)) == (SIDE_LEFT | SIDE_RIGHT) && 
				leftDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER && 
				rightDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return (leftDist < rightDist) ? ResizeSide.BOTTOM_LEFT : ResizeSide.BOTTOM_RIGHT;
			} else if ((side & SIDE_LEFT) > 0 && leftDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.BOTTOM_LEFT;
			} else if ((side & SIDE_RIGHT) > 0 && rightDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.BOTTOM_RIGHT;
			} else {				
				return ResizeSide.BOTTOM;
			}
		} else if (left) {
			if ((side & (SIDE_TOP | SIDE_BOTTOM)) == (SIDE_TOP | SIDE_BOTTOM) && 
				topDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER && 
				bottomDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return (topDist < bottomDist) ? ResizeSide.TOP_LEFT : ResizeSide.BOTTOM_LEFT;
			} else if ((side & SIDE_TOP) > 0 && topDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.TOP_LEFT;
			} else if ((side & SIDE_BOTTOM) > 0 && bottomDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.BOTTOM_LEFT;
			} else {				
				return ResizeSide.LEFT;
			}
		} else if (right) {
			if ((side & (SIDE_TOP | SIDE_BOTTOM)) == (SIDE_TOP | SIDE_BOTTOM) && 
				topDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER && 
				bottomDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return (topDist < bottomDist) ? ResizeSide.TOP_RIGHT : ResizeSide.BOTTOM_RIGHT;
			} else if ((side & SIDE_TOP) > 0 && topDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.TOP_RIGHT;
			} else if ((side & SIDE_BOTTOM) > 0 && bottomDist < BORDER_RESIZE_WIDTH * CORNER_MULTIPLIER) {
				return ResizeSide.BOTTOM_RIGHT;
			} else {				
				return ResizeSide.RIGHT;
			}
		} else {
			return ResizeSide.NONE;
		}
	}
	
	protected Cursor getMouseResizeCursor(MouseEvent me) {
		// NONE, meaning the pointer is not on an enabled border, yields null.
		switch (getResizeSide(me)) {
		case LEFT:
		case RIGHT:
			return westEastCursor;
		case TOP:
		case BOTTOM:
			return northSouthCursor;
		case TOP_LEFT:
		case BOTTOM_RIGHT:
			return nwseCursor;
		case TOP_RIGHT:
		case BOTTOM_LEFT:
			return neswCursor;
		case NONE:
		default:
			return null;
		} 
	}
	
	protected boolean resizeSideEnabled(MouseEvent me) {
		switch (getResizeSide(me)) {
		case LEFT:
			if ((side & SIDE_LEFT) > 0) {
				return true;
			}
			return false;
		case RIGHT:
			if ((side & SIDE_RIGHT) > 0) {
				return true;
			}
			return false;
		case TOP:
			if ((side & SIDE_TOP) > 0) {
				return true;
			}
			return false;
		case BOTTOM:
			if ((side & SIDE_BOTTOM) > 0) {
				return true;
			}
			return false;
		case TOP_LEFT:
			// A corner needs the flags of both of its edges.
			if ((side & (SIDE_TOP | SIDE_LEFT)) == (SIDE_TOP | SIDE_LEFT)) {
				return true;
			}
			return false;
		case TOP_RIGHT:
			if ((side & (SIDE_TOP | SIDE_RIGHT)) == (SIDE_TOP | SIDE_RIGHT)) {
				return true;
			}
			return false;
		case BOTTOM_LEFT:
			if ((side & (SIDE_BOTTOM | SIDE_LEFT)) == (SIDE_BOTTOM | SIDE_LEFT)) {
				return true;
			}
			return false;
		case BOTTOM_RIGHT:
			if ((side & (SIDE_BOTTOM | SIDE_RIGHT)) == (SIDE_BOTTOM | SIDE_RIGHT)) {
				return true;
			}
			return false;
		case NONE:
		default:
			return false;
		}
	}
	
	protected void maskResizeDimension(ResizeSide resizeSide, Dimension dimension) {
		// Pointer steps grow the control on the grabbed side. Moving a top or left edge outward
		// gives a negative step, so it is negated. LEFT falls through to zero the height, and
		// TOP_LEFT falls through to negate the width. Example: TOP_LEFT with (-3,-5) becomes
		// (3,5).
		switch (resizeSide) {
		case TOP:
			dimension.width = 0;
			dimension.height = -dimension.height;
			return;
		case BOTTOM:
			dimension.width = 0;
			return;
		case LEFT:
			dimension.width = -dimension.width;
		case RIGHT:
			dimension.height = 0;
			return;
		case TOP_LEFT:
			dimension.height = -dimension.height;
		case BOTTOM_LEFT:
			dimension.width = -dimension.width;
			return;
		case TOP_RIGHT:
			dimension.height = -dimension.height;
			return;
		case BOTTOM_RIGHT:
			return;
		default:
			// NONE, or any unmatched side, cancels the whole step.
			dimension.width = 0;
			dimension.height = 0;
		}
	}
	
	protected Dimension getMaskedResizeDimension(ResizeSide resizeSide, Dimension dimension) {
		// Works on a copy, so the caller's dimension is left unchanged.
		Dimension d = dimension.getCopy();
		maskResizeDimension(resizeSide, d);
		return d;
	}
	
	public void setParent(ControlResizer parent) {
		// Links both ways. A parent holds a single child, so a later call replaces the earlier
		// child.
		this.parent = parent;
		parent.setChild(this);
	}

	private void setChild(ControlResizer child) {
		this.child = child;
	}

	public ControlResizer getParent() {
		return this.parent;
	}

	/**
	 * Edge or corner grabbed by the pointer; NONE means no resize zone.
	 */
	public enum ResizeSide {
		TOP,
		BOTTOM,
		LEFT,
		RIGHT,
		TOP_LEFT,
		TOP_RIGHT,
		BOTTOM_LEFT, 
		BOTTOM_RIGHT, 
		NONE
	}
}
