/*
 * Draws exponential samples with a chosen mean; main estimates how the maximum of 1 to 99
 * independent unit-mean draws is distributed, using PMFForSurvival bins of width 0.01.
 */
package com.lanmelio.devs.analytics;

public class SampleFromExponential extends SampleFromDistribution {
	double mean=1;

	public SampleFromExponential(double mean) {
		this.mean = mean;
	}
	public SampleFromExponential () {
		this(1.);
	}
	public double getSample() {
		// Inverse transform: mean 2 and u 0.5 give 2*0.693 ≈ 1.386.
		return -mean*Math.log(rand.nextDouble());
	}
	
	public double getMean() {
		return mean;
	}

	public static void main (String [] args) {

		for (int numComponents=1; numComponents<100; numComponents++) {
			int numSamples = 1000;
			PMFForSurvival pmfMax = new PMFForSurvival();
			pmfMax.setBinsize(.01);
			PMFForSurvival pmfMin = new PMFForSurvival();
			pmfMin.setBinsize(.01);
			for (int j=0; j<numSamples; j++) {
				// Both start values lie beyond any sample, since draws are never negative.
				double max=-1;
				double min=Double.MAX_VALUE;
				for (int i=0; i<numComponents; i++) {
					SampleFromExponential x = new SampleFromExponential(1.0);
					double val = x.getSample();
					if (val > max) max=val;
					if (val<min) min=val;
				}
				pmfMax.putBinSample(max);
				pmfMin.putBinSample(min);
			}
			// print mean and range of the max distribution
			System.out.println(pmfMax.getMean()+ " "+pmfMax.getLowestNonZero()+" "+pmfMax.getHighestNonZero());

		}

	}
}
