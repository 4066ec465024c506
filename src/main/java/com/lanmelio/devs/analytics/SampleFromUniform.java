package com.lanmelio.devs.analytics;

public class SampleFromUniform extends SampleFromDistribution {
	double lower=0;
	double upper = 1;

	public SampleFromUniform(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
	}
	public SampleFromUniform () {
		this(0,1.);
	}
	// nextDouble gives num >=0 and <1.0
	public double getSample() {
		// Samples lie in [lower, upper) when lower < upper. For example, lower 2 and upper 6 give
		// a mean of 4.
		return lower + ((upper - lower)*rand.nextDouble());
	}

	public double getMean () {
		return (upper + lower)/2;
	}
	public static void main(String[] args) {

	}
}
