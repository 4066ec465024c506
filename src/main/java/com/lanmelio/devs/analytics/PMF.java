package com.lanmelio.devs.analytics;

import java.util.Map;
import java.util.TreeMap;

/**
 * A discrete distribution: each value, in ascending order, with its frequency (a count or a
 * probability). Values of frequency 0 are kept.
 */
public class PMF {

	protected TreeMap<Double, Double> freqs = new TreeMap<Double, Double>();

	public void put(double value, double freq) {
		freqs.put(value, freq);
	}

	public double getTotalOfFreqs() {
		double total = 0;
		for (double f : freqs.values()) {
			total += f;
		}
		return total;
	}

	/** the sum of value times frequency **/
	public double getFreqWeightedSum() {
		double sum = 0;
		for (Map.Entry<Double, Double> e : freqs.entrySet()) {
			sum += e.getKey() * e.getValue();
		}
		return sum;
	}

	public double getMean() {
		return getFreqWeightedSum() / getTotalOfFreqs();
	}

	/** the standard deviation of the values weighted by their frequencies **/
	public double getStd() {
		double mean = getMean();
		double sumsq = 0;
		for (Map.Entry<Double, Double> e : freqs.entrySet()) {
			double d = e.getKey() - mean;
			sumsq += d * d * e.getValue();
		}
		return Math.sqrt(sumsq / getTotalOfFreqs());
	}

	/** the smallest value with a frequency above 0; NaN when there is none **/
	public double getLowestNonZero() {
		for (Map.Entry<Double, Double> e : freqs.entrySet()) {
			if (e.getValue() > 0) {
				return e.getKey();
			}
		}
		return Double.NaN;
	}

	/** the largest value with a frequency above 0; NaN when there is none **/
	public double getHighestNonZero() {
		for (Map.Entry<Double, Double> e : freqs.descendingMap().entrySet()) {
			if (e.getValue() > 0) {
				return e.getKey();
			}
		}
		return Double.NaN;
	}

	/** prints one value and its frequency a line **/
	public void print() {
		for (Map.Entry<Double, Double> e : freqs.entrySet()) {
			System.out.println(e.getKey() + " " + e.getValue());
		}
	}

	public String toString() {
		return freqs.toString();
	}
}
