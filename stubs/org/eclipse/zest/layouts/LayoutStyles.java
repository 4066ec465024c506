/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts;

/**
 * Style bits of a layout algorithm.
 */
public interface LayoutStyles {

	int NONE = 0;
}
