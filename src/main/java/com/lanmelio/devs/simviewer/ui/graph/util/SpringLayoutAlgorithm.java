/*
 * Lays out graph nodes with an iterative force-directed scheme in unit coordinates, where 0 to 1
 * spans the layout area less a margin. preLayoutAlgorithm computes the shrunken bounds and the
 * distance constant, seeds nodes near the center and starts the clock. Each computeOneIteration
 * accumulates edge-based and pairwise displacements, clamps them with enforceBounds and moves
 * every node that has no preferred location. Iteration stops once the step count reaches
 * MAX_ITERATIONS or the largest move falls under MOVEMENT_THRESHOLD, and postLayoutAlgorithm
 * scales the unit positions back to pixels.
 */
package com.lanmelio.devs.simviewer.ui.graph.util;

import com.lanmelio.devs.simviewer.ui.Log;

import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.zest.layouts.algorithms.ContinuousLayoutAlgorithm;
import org.eclipse.zest.layouts.dataStructures.InternalNode;
import org.eclipse.zest.layouts.dataStructures.InternalRelationship;

public class SpringLayoutAlgorithm extends ContinuousLayoutAlgorithm {
	private static final int MAX_ITERATIONS = 1000;
	/**
	 * Measured in unit coordinates, so 0.05 is five percent of the bounds' size.
	 */
	private static final double MOVEMENT_THRESHOLD = 0.05;
	// TODO research "good" values for this variable
	private static final double BUFFER_PERCENT = 0.1;
	/**
	 * Used only by getCurrentLayoutStep, to push the step count forward once this much time has
	 * passed.
	 */
	private static final int MAX_RUN_TIME_MS = 2000;
	
	private PrecisionRectangle bounds;
	/**
	 * Largest distance any free node moved in the last iteration; it starts at infinity so the
	 * threshold check cannot end the run before the first iteration.
	 */
	private double lastMove;
	private double optimalDistance;
	private double optimalDistanceConstant = 5d;
	private int iterations;
	private long startTime;

	public SpringLayoutAlgorithm(int styles) {
		super(styles);
	}

	@Override
	protected boolean performAnotherNonContinuousIteration() {
		if(getCurrentLayoutStep() >= MAX_ITERATIONS) {
			Log.debug("Iter stop");
			return false;
		}
		
		// If every node has a preferred location, lastMove stays 0 after one iteration, so the run
		// stops there.
		if(lastMove < MOVEMENT_THRESHOLD) {
			Log.debug("Thresh Stop");
			return false;
		}
		
		return true;
	}

	@Override
	protected void computeOneIteration(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider,
			double containerX, 
			double containerY, 
			double containerWidth, 
			double containerHeight) {
		
		iterations++;
		
		// Calc Attract
		for (InternalRelationship r : relationshipsToConsider) { 
			InternalNode sourceEntity = r.getSource(); 
			InternalNode destEntity = r.getDestination(); 
			
			double dx = sourceEntity.getInternalX() - destEntity.getInternalX(); 
			double dy = sourceEntity.getInternalY() - destEntity.getInternalY();
			double d = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
			
			// Below about 0.014142, the length of a (0.01, 0.01) offset, the pair gets that fixed
			// offset so atan2 has a direction and the force stays finite.
			if(d < 0.014142) {
				dx = 0.01d;
				dy = 0.01d;
				d = .014142;
				System.err.println("D = " + d);
			}
			
			double t = Math.atan2(dy, dx);
			
			// Example: d = 0.5 with optimalDistance 2.5 gives f = 0.25 / 2.5 = 0.1.
			double f = Math.pow(d, 2) / optimalDistance;
		
			double dfx = Math.cos(t) * f;
			double dfy = Math.sin(t) * f;
			
			// Equal and opposite changes go to the two ends of the edge.
			sourceEntity.setDx(sourceEntity.getDx() + dfx);
			sourceEntity.setDy(sourceEntity.getDy() + dfy);
			destEntity.setDx(destEntity.getDx() - dfx);
			destEntity.setDy(destEntity.getDy() - dfy);
		}
		
		// Calc Repel
		for (int i = 0; i < entitiesToLayout.length - 1; i++) { 
			InternalNode sourceEntity = entitiesToLayout[i]; 
			// Starting j after i visits each unordered pair once, and the equal and opposite
			// updates below cover both nodes.
			for(int j = i+1; j < entitiesToLayout.length; j++) {
				InternalNode destEntity = entitiesToLayout[j]; 
				if(!sourceEntity.equals(destEntity)) {
					double dx = sourceEntity.getInternalX() - destEntity.getInternalX(); 
					double dy = sourceEntity.getInternalY() - destEntity.getInternalY();
					double d = Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
					
					// Coincident nodes get a purely vertical offset here.
					if(d < 0.014142) {
						dx = 0d;
						dy = 0.01d;
						d = .014142;
						System.err.println("D = " + d);
					}
					
					double t = Math.atan2(dy, dx);
					
					// Example: d = 0.5 with optimalDistance 2.5 gives f = -6.25 / 0.5 = -12.5,
					// whose components enforceBounds later caps at 0.9 in size.
					double f = (-Math.pow(optimalDistance, 2)) / d;
			
					double dfx = Math.cos(t) * f;
					double dfy = Math.sin(t) * f;
					
					sourceEntity.setDx(sourceEntity.getDx() + dfx);
					sourceEntity.setDy(sourceEntity.getDy() + dfy);
					destEntity.setDx(destEntity.getDx() - dfx);
					destEntity.setDy(destEntity.getDy() - dfy);
				}
			}
		}
		
		// Reset so that only this iteration's largest move is compared with the threshold.
		lastMove = 0d;
		
		for(InternalNode n : entitiesToLayout) {
			enforceBounds(n);
			double dx = n.getDx();
			// Displacement is zeroed after reading, so the next iteration accumulates from
			// nothing.
			n.setDx(0);
			double dy = n.getDy();
			n.setDy(0);
			
			// Nodes with a preferred location keep their position and do not count toward
			// lastMove.
			if(!n.hasPreferredLocation()) {
				double x = n.getInternalX();
				double y = n.getInternalY();
				n.setInternalLocation(x + dx, y + dy);	
				
				double d = Math.sqrt((Math.pow(dx, 2)) + (Math.pow(dy, 2)));
				
				if (d > lastMove) {
					lastMove = d;
				}		
				
				Log.debug(n + " moves " + d + " from (" + x + "," + y + ") to (" + (x + dx) + "," + (y + dy) + ")");
			}			
		}
	}

	@Override
	protected boolean isValidConfiguration(boolean asynchronous,
			boolean continuous) {
		// Only the synchronous continuous combination is refused.
		if (asynchronous && continuous) {
            return true;
		} else if (asynchronous && !continuous) {
			return true;
		} else if (!asynchronous && continuous) {
			return false;
		} else if (!asynchronous && !continuous) {
			return true;
		}
		
		return false;
	}

	@Override
	protected void preLayoutAlgorithm(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider,
			double x,
			double y,
			double width,
			double height) {
		this.iterations = 0;
		this.lastMove = Double.POSITIVE_INFINITY;
		
		// Example: x 0 and width 1000 give an offset of 50 and a width of 900, so the usable area
		// runs from 50 to 950.
		this.bounds = new PrecisionRectangle();
		bounds.preciseHeight = height;
		bounds.preciseWidth = width;
		bounds.preciseX = x;
		bounds.preciseY = y;
		
		double xOffset = (bounds.preciseWidth * BUFFER_PERCENT)/2d;
		double yOffset = (bounds.preciseHeight * BUFFER_PERCENT)/2d;
		
		bounds.preciseX += xOffset;
		bounds.preciseY += yOffset;
		
		bounds.preciseHeight *= (1d - BUFFER_PERCENT);
		bounds.preciseWidth *= (1d - BUFFER_PERCENT);
		
		
		// The distance constant shrinks with the node count: 4 nodes give 5 * sqrt(1/4) = 2.5.
		this.optimalDistance = optimalDistanceConstant * Math.sqrt(1d/entitiesToLayout.length);
		
		for(InternalNode n : entitiesToLayout) {
			// Sizes become fractions of the bounds so they match the unit coordinates.
			n.setInternalSize((n.getWidthInLayout() / bounds.preciseWidth), (n.getHeightInLayout() / bounds.preciseHeight));
			// Each node starts at a random point between 0.45 and 0.55 on each axis, so pairs get
			// distinct positions and nonzero distances for the forces.
			double fx = 0.5d + (Math.random() * BUFFER_PERCENT - (BUFFER_PERCENT/2d));
			double fy = 0.5d + (Math.random() * BUFFER_PERCENT - (BUFFER_PERCENT/2d));
			n.setInternalLocation(fx, fy);
			
			if(n.hasPreferredLocation()) {
				// Preferred positions are divided by the bounds size to bring them into unit
				// coordinates.
				n.setInternalLocation(n.getPreferredX() / bounds.preciseWidth, n.getPreferredY() / bounds.preciseHeight);
			}
		}
		
		this.startTime = System.currentTimeMillis();
	}
	
	/**
	 * Each displacement component beyond ±1 is first cut to ±0.9. If the target position would
	 * then leave the range 0 to 1 minus the node size, the displacement becomes a tenth of the
	 * overshoot, pointing back inside: at x 0.8, width 0.1 and dx 0.3 the target 1.1 exceeds 0.9,
	 * so dx becomes (0.9 - 1.1) * 0.1 = -0.02.
	 */
	protected void enforceBounds(InternalNode n) {
		if(n.getDx() > 1d) {
			n.setDx(0.9d);
		}
		
		if(n.getDx() < -1d) {
			n.setDx(-0.9d);
		}
		
		if(n.getDy() > 1d) {
			n.setDy(0.9d);
		}
		
		if(n.getDy() < -1d) {
			n.setDy(-0.9d);
		}
		
		// Both edge checks on each axis test this one target, computed before either replacement.
		double internalX = n.getInternalX() + n.getDx();
		double internalY = n.getInternalY() + n.getDy();
		
		if(internalX > 1d - n.getInternalWidth()) {
			n.setDx(((1d - n.getInternalWidth() - internalX) * 0.1));
		}
		
		if(internalX < 0) {
			n.setDx(-(internalX) * 0.1);
		}
		
		if(internalY > 1d - n.getInternalHeight()) {
			n.setDy(((1d - n.getInternalHeight() - internalY) * 0.1));
		}
		
		if(internalY < 0) {
			n.setDy(-(internalY) * 0.1);
		}
	}

	@Override
	protected void postLayoutAlgorithm(InternalNode[] entitiesToLayout,
			InternalRelationship[] relationshipsToConsider) {
		// Apply computed locations
		for (InternalNode n : entitiesToLayout) {
			
			// Nodes with a preferred location are placed there directly in pixels, with no
			// scaling.
			if(n.hasPreferredLocation()) {
				n.setLocation(n.getPreferredX(), n.getPreferredY());
				continue;
			}
			
			// Example: bounds x 50 and width 900 with unit x 0.5 give 50 + 450 = 500.
			double x = bounds.preciseX + (n.getInternalX() * bounds.preciseWidth);
			double y = bounds.preciseY + (n.getInternalY() * bounds.preciseHeight);
			
			if(x < 0) {
				x = 0;
			}
			
			if(y < 0) {
				y = 0;
			}
			
			// The right and bottom limits compare against the bounds width and height rather than
			// the far edges, and they never push a position below 0.
			if(x + n.getWidthInLayout() > bounds.preciseWidth) {
				x = Math.max(0, bounds.preciseWidth - n.getWidthInLayout());
			}
			
			if(y + n.getHeightInLayout() > bounds.preciseHeight) {
				y = Math.max(0, bounds.preciseHeight - n.getHeightInLayout());
			}
			
			n.setLocation(x, y);
		}
	}
	
	@Override
	protected int getTotalNumberOfLayoutSteps() {
		// Reported as the total for progress, with steps counted as iterations.
		return MAX_ITERATIONS;
	}
	
	@Override
	protected int getCurrentLayoutStep() {
		long currentTime = System.currentTimeMillis();
		double fractionComplete =  (currentTime - startTime) / (double) MAX_RUN_TIME_MS;
		// Example: 3000 ms elapsed with 200 iterations gives 1.5 * 200 = 300, so iterations jumps
		// to 300; before 2000 ms the product stays below iterations and nothing changes. Repeated
		// calls after that keep raising the count until MAX_ITERATIONS ends the run, and a count
		// of 0 stays 0.
		int currentIteration = (int) (fractionComplete * iterations);
		
		// past the run time the step count is pushed forward
		if(currentIteration > iterations) {
			iterations = currentIteration;
		}
		
		return iterations;
	}
}
