package com.lanmelio.devs.analytics;

public class SampleFromLogNormal extends SampleFromDistribution {
	double mean=1;
	double sigma = 1;

	public SampleFromLogNormal(double mean, double sigma) {
		this.mean = mean;
		this.sigma = sigma;
	}
	/** mean and sigma **/
	public SampleFromLogNormal () {
		this(1., 1.);
	}
	/** given coeff of variation, set mean =0, and set sigma **/
	public SampleFromLogNormal (double coef) {
		// Inverse of computeCoeff. For example, coef 1 gives sigma sqrt(ln 2) ≈ 0.833.
		this(0., Math.sqrt(Math.log(coef+1)));
	}
	public double getSample() {
		return Math.exp(mean + sigma * rand.nextGaussian());
	}

	public double getMean() {
		return mean;
	}
	/** compute the coeeff of variation given sigma **/
	public double computeCoeff() {
		// For example, sigma 3 gives e^9 - 1 ≈ 8102.
		return Math.exp(sigma*sigma)-1;
	}
	/** compute the sigma given coeff of variation: must be positive **/
	public double computeSigma(double coef) {
		return Math.sqrt(Math.log(coef+1));
	}

	public static void main(String[] args) {
		SampleFromLogNormal x = new SampleFromLogNormal (0,3);
		System.out.println(x.computeCoeff());
		System.out.println(x.computeSigma(x.computeCoeff()));
	}
}
