/*
 * Base sampler whose getSample() draws uniformly from [0, 1); subclasses override getSample() and
 * getMean(), and getMeanNVariance calls getSample(), so it estimates moments for whichever
 * subclass it runs on.
 */
package com.lanmelio.devs.analytics;

import java.util.ArrayList;
import java.util.Random;

public class SampleFromDistribution {
	public Random rand = new Random();

	public SampleFromDistribution() {
		rand = new Random();
	}
	public double getMean () {
		return 1;
	}
	/**
	 * Inverse-transform exponential draw with rate lambda: u 0.5 and lambda 2 give -0.5*ln 0.5 ≈
	 * 0.347.
	 */
	public double getSample(double lambda) {
		double sample = rand.nextDouble();
		return - (1/lambda)*Math.log(sample);
	}
	public double getSample() {
		return rand.nextDouble();
	}

	/** draw numSamples samples and return their mean and variance **/
	public double[] getMeanNVariance(int numSamples){
		ArrayList <Double> samples = new ArrayList<Double> ();
		for (int j=0; j < numSamples; j++) {
			samples.add(getSample());
		}

		double avg=0;
		for (Double el : samples) {
			avg += el;
		}
		avg /= samples.size();

		double var=0;
		for (Double el : samples) {
			double delta = el - avg;
			var += delta*delta;
		}
		// Divides by n rather than n-1; with numSamples 0 both the average and the variance become
		// NaN.
		var /= samples.size();
		System.out.println(" avg sum, var, coeff of var " + numSamples + " " + avg + " " + var+ " " + var/(avg*avg));
		return new double[]{avg,var}; 
	}

	public static void main(String[] args) {
		SampleFromPareto x = new SampleFromPareto(1);
		System.out.println(x.getSample());
		x.getMeanNVariance(10000);
	}
}
