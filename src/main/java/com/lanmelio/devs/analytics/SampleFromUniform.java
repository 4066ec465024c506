package com.lanmelio.devs.analytics;

public class SampleFromUniform extends SampleFromDistribution {
	double Lower=0;
	double Upper = 1;

	public SampleFromUniform(double Lower, double Upper) {
		this.Lower = Lower;
		this.Upper = Upper;
	}
	public SampleFromUniform () {
		this(0,1.);
	}
	// nextDouble gives num >=0 and <1.0
	public double getSample() {
		// Samples lie in [Lower, Upper) when Lower < Upper. For example, Lower 2 and Upper 6 give
		// a mean of 4.
		return Lower + ((Upper - Lower)*rand.nextDouble());
	}

	public double getMean () {
		double mean;
		mean = (Upper + Lower)/2;
		return mean;
	}
	public static void main(String[] args) {

	}
}
