/*
 * Stand-in for the Zest visualization toolkit (org.eclipse.zest.layouts), which no reachable
 * registry serves. Only the members the viewer calls, written on draw2d 3.2.
 */
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.zest.layouts.InvalidLayoutConfiguration;
import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;
import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

/**
 * An iterative layout: after preLayoutAlgorithm, computeOneIteration runs for as long as
 * performAnotherNonContinuousIteration says so, then postLayoutAlgorithm sets the final locations,
 * which are handed back to the entities. The run is synchronous.
 */
public abstract class ContinuousLayoutAlgorithm implements LayoutAlgorithm {

	private int style;

	public ContinuousLayoutAlgorithm(int styles) {
		this.style = styles;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void applyLayout(LayoutEntity[] entitiesToLayout, LayoutRelationship[] relationshipsToConsider, double x,
			double y, double width, double height, boolean asynchronous, boolean continuous)
			throws InvalidLayoutConfiguration {
		if (!isValidConfiguration(asynchronous, continuous)) {
			throw new InvalidLayoutConfiguration();
		}
		if (entitiesToLayout == null || entitiesToLayout.length == 0) {
			return;
		}
		Map<LayoutEntity, InternalNode> nodeMap = new LinkedHashMap<LayoutEntity, InternalNode>();
		for (LayoutEntity entity : entitiesToLayout) {
			nodeMap.put(entity, new InternalNode(entity));
		}
		// Relationships with an end outside the entities are left out.
		List<InternalRelationship> relationships = new ArrayList<InternalRelationship>();
		if (relationshipsToConsider != null) {
			for (LayoutRelationship relationship : relationshipsToConsider) {
				InternalNode source = nodeMap.get(relationship.getSourceInLayout());
				InternalNode destination = nodeMap.get(relationship.getDestinationInLayout());
				if (source != null && destination != null) {
					relationships.add(new InternalRelationship(source, destination));
				}
			}
		}
		InternalNode[] nodes = nodeMap.values().toArray(new InternalNode[nodeMap.size()]);
		InternalRelationship[] rels = relationships.toArray(new InternalRelationship[relationships.size()]);

		preLayoutAlgorithm(nodes, rels, x, y, width, height);
		while (performAnotherNonContinuousIteration()) {
			computeOneIteration(nodes, rels, x, y, width, height);
		}
		postLayoutAlgorithm(nodes, rels);

		for (InternalNode node : nodes) {
			node.getLayoutEntity().setLocationInLayout(node.getCurrentX(), node.getCurrentY());
		}
	}

	protected abstract boolean isValidConfiguration(boolean asynchronous, boolean continuous);

	protected abstract void preLayoutAlgorithm(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider, double x, double y, double width, double height);

	protected abstract void postLayoutAlgorithm(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider);

	protected abstract boolean performAnotherNonContinuousIteration();

	protected abstract void computeOneIteration(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider, double x, double y, double width, double height);

	/**
	 * Neither step count is ever read in this stub; Zest's algorithms use them to report layout
	 * progress to listeners, and no progress is reported here.
	 */
	protected abstract int getTotalNumberOfLayoutSteps();

	protected abstract int getCurrentLayoutStep();
}
