/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts.dataStructures;

/**
 * A relationship between two nodes of a layout run.
 */
public class InternalRelationship {

	private final InternalNode source;
	private final InternalNode destination;

	public InternalRelationship(InternalNode source, InternalNode destination) {
		this.source = source;
		this.destination = destination;
	}

	public InternalNode getSource() {
		return source;
	}

	public InternalNode getDestination() {
		return destination;
	}
}
