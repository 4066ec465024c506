/*
 * Lets the user resize a draw2d figure by dragging near its edges or corners, and passes mouse
 * events it does not use on to another figure. The constructor registers the object as mouse and
 * motion listener on the figure. Moves and enters classify the pointer into a ResizeSide and swap
 * the cursor to match. A press on a border records the side and point, each drag applies the
 * masked delta to the bounds, and release ends the resize. Events not taken by resizing are
 * copied, with coordinates translated up the parent chain, to the rebroadcast target. Resizers can
 * be linked parent to child so a parent leaves the cursor alone while a descendant still shows a
 * resize cursor.
 */
package com.lanmelio.devs.simviewer.ui.graph.util;

import java.lang.reflect.Constructor;

import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.UpdateManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

public class FigureResizer implements MouseMotionListener, MouseListener{
	
	public enum ResizeSide {
		TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, NONE
	}
	
	protected static final int CORNER_MULTIPLIER = 2;
	/**
	 * A pointer strictly less than this many pixels from an edge counts as on that border. With
	 * the multiplier, the corner zone reaches 16 pixels along the edge.
	 */
	protected static final int BORDER_RESIZE_WIDTH = 8;
	protected boolean rebroadcasting;
	protected IFigure rebroadcastTarget;
	protected boolean resizing;
	protected IFigure figure;
	protected Point location;
	protected Cursor currentCursor;

	/**
	 * Created once when the class loads and shared by every resizer; they come from the display
	 * current on the loading thread.
	 */
	protected final static Cursor northSouthCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENS);
	protected final static Cursor westEastCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZEWE);
	protected final static Cursor nwseCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENWSE);
	protected final static Cursor neswCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENESW);
	protected Cursor defaultCursor;
	protected ResizeSide resizeSide;
	/**
	 * Links form a chain in which each resizer knows at most one child; restoreMouse consults the
	 * child before resetting the cursor.
	 */
	private FigureResizer parent;
	private FigureResizer child = null;
	
	public FigureResizer(IFigure fig){
		this(fig, null, false);
	}
	
	public FigureResizer (IFigure fig, boolean decorate) {
		this(fig, null, decorate);
	}
	
	public FigureResizer(IFigure fig, IFigure rootFigure, boolean decorate){
		figure = fig;
		rebroadcastTarget = rootFigure;
		if(rebroadcastTarget == null){
			rebroadcasting = false;
		}else{
			rebroadcasting = true;
		}
		// Captured once, so restoring always returns to the cursor the figure had when the resizer
		// was built.
		defaultCursor = fig.getCursor();
		currentCursor = defaultCursor;
		
		
		if (decorate) {
			fig.setBorder(new LineBorder(4));
		}
		
		fig.addMouseListener(this);
		fig.addMouseMotionListener(this);
	}

	public void mouseDragged(MouseEvent me) {
		// The location is replaced after each step, so every drag applies only the movement since
		// the previous event, not since the press.
		if(resizing == true && location != null){
			Point newLocation = me.getLocation();
			performResize(figure, location, newLocation, resizeSide);
			location = newLocation;
			me.consume();
		}else if(isRebroadcasting()){
			rebroadcastTarget.handleMouseDragged(translateRebroadcastedEvent(me));
		}
	}
	
	protected void performResize(IFigure fig, Point from, Point to, ResizeSide resizeSide) {
		// Example: a RIGHT drag from (100,50) to (106,53) gives delta (6,3), which masks to (6,0),
		// so the width grows by 6. A TOP drag from y 40 to 35 gives height -5, masked to +5. The
		// height grows by 5 and y moves up 5, keeping the bottom edge fixed.
		if (fig == null || from == null || to == null || resizeSide == ResizeSide.NONE) return;
		Dimension delta = to.getDifference(from);
		maskResizeDimension(resizeSide, delta);
		if (!(delta.width == 0 && delta.height == 0)) {
			UpdateManager updateMgr = fig.getUpdateManager();
			// Needs a parent with a layout manager; storing the constraint makes the next layout
			// keep the new bounds.
			LayoutManager layoutMgr = fig.getParent().getLayoutManager();
			Rectangle oldBounds = fig.getBounds();
			// Marks the area the figure covered so the parent repaints it.
			updateMgr.addDirtyRegion(fig.getParent(), oldBounds);
			Rectangle newBounds = oldBounds.getCopy().resize(delta.width, delta.height);
			// A dragged top or left edge takes the origin along, so the opposite edges stay put.
			if (resizeSide == ResizeSide.TOP || resizeSide == ResizeSide.TOP_LEFT || resizeSide == ResizeSide.TOP_RIGHT) {
				newBounds.y -= delta.height;
			}
			if (resizeSide == ResizeSide.LEFT || resizeSide == ResizeSide.TOP_LEFT || resizeSide == ResizeSide.BOTTOM_LEFT) {
				newBounds.x -= delta.width;
			}
			layoutMgr.setConstraint(fig, newBounds);
			fig.setBounds(newBounds);
			updateMgr.addDirtyRegion(fig.getParent(), oldBounds);
		}
	}

	public void mouseEntered(MouseEvent me) {
		Cursor mouseCursor = getMouseResizeCursor(me);
		if(mouseCursor != null)
			setResizeMouse(mouseCursor); 
		else if(mouseCursor == null)
			restoreMouse();
		if(isRebroadcasting())rebroadcastTarget.handleMouseEntered(translateRebroadcastedEvent(me));
	}
	
	protected void setResizeMouse(Cursor mouseCursor) {
		// Compared by identity, which works because the cursors are shared static instances; the
		// figure is updated only on a real change.
		if (currentCursor == mouseCursor) return;
		currentCursor = mouseCursor;
		figure.setCursor(mouseCursor);
	}
	
	protected void restoreMouse() {
		if (currentCursor == defaultCursor)	return;
		// If the child or any of its descendants still shows a non-default cursor, this resizer
		// keeps its own cursor.
		if (child != null && !child.shouldRestoreMouse()) {
			return;
		}
		figure.setCursor(defaultCursor);
		currentCursor = defaultCursor;
	}
	
	/**
	 * Recursive walk down the child links. It yields true only when this resizer and every
	 * descendant show their default cursor.
	 */
	private boolean shouldRestoreMouse() {
		if (currentCursor != defaultCursor) {
			return false;
		} else {
			if (child != null) {
				return child.shouldRestoreMouse();
			} else {
				return true;
			}
		}
	}

	public void mouseExited(MouseEvent me) {
		restoreMouse();
		if(isRebroadcasting())rebroadcastTarget.handleMouseExited(translateRebroadcastedEvent(me));
	}
	
	protected MouseEvent translateRebroadcastedEvent(MouseEvent me){
		// The target must be the figure itself or one of its ancestors; otherwise the walk reaches
		// a null parent.
		// The constructor is not public in draw2d 3.2.
		try {
			Constructor<MouseEvent> constructor = MouseEvent.class.getDeclaredConstructor(int.class, int.class,
					EventDispatcher.class, IFigure.class, int.class, int.class);
			constructor.setAccessible(true);
			// The copy has no dispatcher, names the rebroadcast target as source, and keeps the
			// button and modifier state.
			me = constructor.newInstance(me.x, me.y, null, rebroadcastTarget, me.button, me.getState());
		} catch (ReflectiveOperationException e) {
			// Any reflective failure is turned into an unchecked exception, so callers need no
			// checked handling.
			throw new IllegalStateException(e);
		}
		IFigure parentFig = figure;
		Point mousePoint = new Point(me.x,me.y);
		// Each figure's translateToParent maps the point into its parent's coordinates until the
		// target is reached.
		while(parentFig != rebroadcastTarget){
			parentFig.translateToParent(mousePoint);
			parentFig = parentFig.getParent();
		}
		me.x = mousePoint.x;
		me.y = mousePoint.y;
		return me;
	}

	public void mouseHover(MouseEvent me) {
		if(isRebroadcasting())rebroadcastTarget.handleMouseHover(translateRebroadcastedEvent(me));
	}

	public void mouseMoved(MouseEvent me) {
		Cursor mouseCursor = getMouseResizeCursor(me);
		if(mouseCursor != null) 
			setResizeMouse(mouseCursor);
		else if(mouseCursor == null)
			restoreMouse();
		if(isRebroadcasting())rebroadcastTarget.handleMouseMoved(translateRebroadcastedEvent(me));
	}

	public void mousePressed(MouseEvent me) {
		Cursor mouseCursor = getMouseResizeCursor(me);
		// A resize starts only when none is in progress and the pointer lies on a border zone;
		// otherwise the press goes to the target.
		if(resizing == false && mouseCursor != null){
			resizing = true;
			resizeSide = getResizeSide(me);
			location = me.getLocation();
			me.consume();
		}else if(isRebroadcasting()){
			translateRebroadcastedEvent(me);
			rebroadcastTarget.handleMousePressed(translateRebroadcastedEvent(me));
		}
	}

	public void mouseReleased(MouseEvent me) {
		if(resizing == true){
			resizing = false;
			// Resetting to NONE makes performResize ignore any drag that arrives before the next
			// press.
			resizeSide = ResizeSide.NONE;
			location = null;
			restoreMouse();
			me.consume();
		}else if(isRebroadcasting()){
			rebroadcastTarget.handleMouseReleased(translateRebroadcastedEvent(me));
		}
	}

	public void mouseDoubleClicked(MouseEvent me) {
		if(isRebroadcasting())rebroadcastTarget.handleMouseDoubleClicked(translateRebroadcastedEvent(me));
	}
		
	/**
	 * Edges are tested in the order top, bottom, left, right, so a point near both top and left is
	 * decided by the top branch. Example: bounds (0,0,100,50), point (10,3): topDist 3 gives top,
	 * leftDist 10 < 16 gives TOP_LEFT. Point (50,3) gives TOP. When a narrow figure puts both
	 * corners within range, the nearer side wins.
	 */
	protected ResizeSide getResizeSide(MouseEvent me) {
		Rectangle nodeBounds = figure.getBounds();
		Point location = me.getLocation();
		int leftDist = Math.abs(nodeBounds.x - location.x);
		int rightDist = Math.abs(nodeBounds.x + nodeBounds.width - location.x);
		int topDist = Math.abs(nodeBounds.y - location.y);
		int bottomDist = Math.abs(nodeBounds.y + nodeBounds.height - location.y);
		
		boolean left = leftDist < BORDER_RESIZE_WIDTH;
		boolean right = rightDist < BORDER_RESIZE_WIDTH;
		boolean top = topDist < BORDER_RESIZE_WIDTH;
		boolean bottom = bottomDist < BORDER_RESIZE_WIDTH; 
		
		if (top) {
			if (leftDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH && rightDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return leftDist < rightDist ? ResizeSide.TOP_LEFT : ResizeSide.TOP_RIGHT;				
			} else if (leftDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.TOP_LEFT;
			} else if (rightDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.TOP_RIGHT;
			} else {
				return ResizeSide.TOP; 
			}
		} else if (bottom) {
			if (leftDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH && rightDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return leftDist < rightDist ? ResizeSide.BOTTOM_LEFT : ResizeSide.BOTTOM_RIGHT;				
			} else if (leftDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.BOTTOM_LEFT;
			} else if (rightDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.BOTTOM_RIGHT;
			} else {
				return ResizeSide.BOTTOM;
			}
		} else if (left) {
			if (topDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH && bottomDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return topDist < bottomDist ? ResizeSide.TOP_LEFT : ResizeSide.BOTTOM_LEFT;				
			} else if (topDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.TOP_LEFT;
			} else if (bottomDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.BOTTOM_LEFT;
			} else {
				return ResizeSide.LEFT;
			}
		} else if (right) {
			if (topDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH && bottomDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return topDist < bottomDist ? ResizeSide.TOP_RIGHT : ResizeSide.BOTTOM_RIGHT;				
			} else if (topDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.TOP_RIGHT;
			} else if (bottomDist < CORNER_MULTIPLIER * BORDER_RESIZE_WIDTH) {
				return ResizeSide.BOTTOM_RIGHT;
			} else {
				return ResizeSide.RIGHT;
			}
		} else {
			return ResizeSide.NONE;
		}
	}
	/**
	 * Returns null only for NONE; callers take null to mean restore the default cursor.
	 */
	protected Cursor getMouseResizeCursor(MouseEvent me) {
		switch (getResizeSide(me)) {
		case TOP:
			return northSouthCursor;
		case BOTTOM:
			return northSouthCursor;
		case LEFT:
			return westEastCursor;
		case RIGHT:
			return westEastCursor;
		case TOP_LEFT:
			return nwseCursor;
		case TOP_RIGHT:
			return neswCursor;
		case BOTTOM_LEFT:
			return neswCursor;
		case BOTTOM_RIGHT:
			return nwseCursor;
		default:
			return null;
		}
	}
	
	protected void maskResizeDimension(ResizeSide resizeSide, Dimension dimension) {
		// set all unused dimensions to 0 (so no resize)
		switch (resizeSide) {
		case TOP:
			dimension.height = -dimension.height;
		case BOTTOM:
			dimension.width = 0;
			break;
		case LEFT:
			dimension.width = -dimension.width;
		case RIGHT:
			dimension.height = 0;
			break;
		case TOP_LEFT:
			dimension.height = -dimension.height;
		case BOTTOM_LEFT:
			dimension.width = -dimension.width;
			break;
		case TOP_RIGHT:
			dimension.height = -dimension.height;
			break;
		case BOTTOM_RIGHT:
			break;
		case NONE:
		default:
			dimension.height = 0;
			dimension.width = 0;
        }
	}
	
	protected Dimension getMaskedResizeDimension(ResizeSide resizeSide, Dimension dimension) {
		// Works on a copy, so the caller's dimension stays unchanged.
		Dimension d = dimension.getCopy();
		maskResizeDimension(resizeSide, d);
		return d;
	}

	public void setRootFigure(IFigure rootFigure) {
		setRebroadcastTarget(rootFigure);
	}
	
	public IFigure getRootFigure() {
		return rebroadcastTarget;
	}
	
	public void setRebroadcastTarget(IFigure rebroadcastTarget) {
		this.rebroadcastTarget = rebroadcastTarget;
		// The flag always follows whether a target is set; null turns rebroadcasting off.
		if((this.rebroadcastTarget == null)){
			rebroadcasting = false;
		}else{
			rebroadcasting = true;
		}
	}

	public IFigure getFigure() {
		return figure;
	}

	public void setFigure(IFigure figure) {
		// Listeners stay registered on the figure given to the constructor; this only changes
		// which figure is resized and measured.
		this.figure = figure;
	}
	
	public boolean isRebroadcasting(){
		return rebroadcasting;
	}
	
	public IFigure getRebroadcastTarget(){
		return rebroadcastTarget;
	}
	
	public void setParent(FigureResizer parent) {
		this.parent = parent;
		// Also registers this resizer as the parent's only child, replacing any child set earlier.
		parent.setChild(this);
	}

	private void setChild(FigureResizer child) {
		this.child = child;
	}

	public FigureResizer getParent() {
		return parent;
	}

}
