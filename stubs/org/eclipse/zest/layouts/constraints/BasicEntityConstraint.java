/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts.constraints;

/**
 * Preferred location and size of an entity; the flags say which of them are set.
 */
public class BasicEntityConstraint implements LayoutConstraint {

	public boolean hasPreferredLocation = false;

	public double preferredX;

	public double preferredY;

	public boolean hasPreferredSize = false;

	public double preferredWidth;

	public double preferredHeight;
}
