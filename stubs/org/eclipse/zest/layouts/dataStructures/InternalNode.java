/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts.dataStructures;

import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.constraints.BasicEntityConstraint;

/**
 * Working copy of one entity during a layout run: internal coordinates the algorithm may use as
 * it likes, a pending move (dx, dy), and the final location handed back to the entity.
 */
public class InternalNode {

	private final LayoutEntity entity;
	private final BasicEntityConstraint constraint = new BasicEntityConstraint();
	private double internalX;
	private double internalY;
	private double internalWidth;
	private double internalHeight;
	private double dx;
	private double dy;
	private double x;
	private double y;

	public InternalNode(LayoutEntity entity) {
		this.entity = entity;
		entity.populateLayoutConstraint(constraint);
		x = internalX = entity.getXInLayout();
		y = internalY = entity.getYInLayout();
		internalWidth = entity.getWidthInLayout();
		internalHeight = entity.getHeightInLayout();
	}

	public LayoutEntity getLayoutEntity() {
		return entity;
	}

	public double getDx() {
		return dx;
	}

	public void setDx(double dx) {
		this.dx = dx;
	}

	public double getDy() {
		return dy;
	}

	public void setDy(double dy) {
		this.dy = dy;
	}

	public double getInternalX() {
		return internalX;
	}

	public double getInternalY() {
		return internalY;
	}

	public double getInternalWidth() {
		return internalWidth;
	}

	public double getInternalHeight() {
		return internalHeight;
	}

	public void setInternalLocation(double x, double y) {
		internalX = x;
		internalY = y;
	}

	public void setInternalSize(double width, double height) {
		internalWidth = width;
		internalHeight = height;
	}

	public double getWidthInLayout() {
		return entity.getWidthInLayout();
	}

	public double getHeightInLayout() {
		return entity.getHeightInLayout();
	}

	public boolean hasPreferredLocation() {
		return constraint.hasPreferredLocation;
	}

	public double getPreferredX() {
		return constraint.preferredX;
	}

	public double getPreferredY() {
		return constraint.preferredY;
	}

	/** Sets the location the entity gets when the run ends. */
	public void setLocation(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getCurrentX() {
		return x;
	}

	public double getCurrentY() {
		return y;
	}
}
