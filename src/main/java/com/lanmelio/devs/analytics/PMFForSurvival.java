package com.lanmelio.devs.analytics;

/**
 * A PMF filled from samples: each sample adds 1 to the bin at its lower edge.
 */
public class PMFForSurvival extends PMF {

	protected double binsize = 1;

	public void setBinsize(double binsize) {
		this.binsize = binsize;
	}

	/** adds 1 to the bin floor(x/binsize)*binsize; with binsize 0.01, 0.437 counts at 0.43 **/
	public void putBinSample(double x) {
		double bin = Math.floor(x / binsize) * binsize;
		Double f = freqs.get(bin);
		put(bin, f == null ? 1 : f + 1);
	}
}
