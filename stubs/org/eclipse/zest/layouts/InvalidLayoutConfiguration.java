/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts;

/**
 * Thrown when an algorithm cannot run in the asked asynchronous/continuous mode.
 */
public class InvalidLayoutConfiguration extends Exception {

	private static final long serialVersionUID = 1L;
}
