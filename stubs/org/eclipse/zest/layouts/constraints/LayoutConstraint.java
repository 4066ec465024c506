/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts.constraints;

/**
 * Marker for the constraints a graph fills in for an entity before a layout runs.
 */
public interface LayoutConstraint {
}
