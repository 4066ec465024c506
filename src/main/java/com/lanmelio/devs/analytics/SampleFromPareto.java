/*
 * Draws Pareto samples with minimum 1 by inverse transform; alpha 2 and u 0.25 give 1/0.25^0.5 =
 * 2.
 */
package com.lanmelio.devs.analytics;

public class SampleFromPareto extends SampleFromDistribution {
	double alpha=1;

	public SampleFromPareto(double alpha) {
		this.alpha = alpha;
	}
	public SampleFromPareto () {
		this(1.);
	}
	public double getSample() {
		return 1/(Math.pow(rand.nextDouble(), 1/alpha));
	}

	public double getMean() {
		// alpha/(alpha-1), infinite for alpha at most 1
		return alpha > 1 ? alpha/(alpha-1) : Double.POSITIVE_INFINITY;
	}
}
