package com.lanmelio.devs.analytics;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A PMF filled from samples: each sample adds 1 to the bin at its lower edge.
 */
public class PMFForSurvival extends PMF {

	protected double binsize = 1;

	public void setBinsize(double binsize) {
		this.binsize = binsize;
	}

	/** adds 1 to the bin floor(x/binsize)*binsize, in decimal; with binsize 0.01, 0.437 counts at 0.43 and 0.29 at 0.29 **/
	public void putBinSample(double x) {
		BigDecimal size = BigDecimal.valueOf(binsize);
		double bin = BigDecimal.valueOf(x).divide(size, 0, RoundingMode.FLOOR).multiply(size).doubleValue();
		Double f = freqs.get(bin);
		put(bin, f == null ? 1 : f + 1);
	}
}
