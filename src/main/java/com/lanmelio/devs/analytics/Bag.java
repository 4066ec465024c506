package com.lanmelio.devs.analytics;

import java.util.HashMap;
import java.util.Set;

/**
 * A multiset: counts how many times each element was added.
 */
public class Bag {

	protected HashMap<Object, Integer> counts = new HashMap<Object, Integer>();

	public void add(Object o) {
		counts.put(o, numberOf(o) + 1);
	}

	/** how many times o was added; 0 when never **/
	public int numberOf(Object o) {
		Integer n = counts.get(o);
		return n == null ? 0 : n.intValue();
	}

	/** the distinct elements **/
	public Set keySet() {
		return counts.keySet();
	}

	/**
	 * Each distinct element, a number, with its share of all elements added. For example, 0, 0,
	 * 90 give 0.0 = 2/3 and 90.0 = 1/3.
	 */
	public PMF getProbMassDistribution() {
		PMF pmf = new PMF();
		int total = 0;
		for (Integer n : counts.values()) {
			total += n.intValue();
		}
		for (Object o : counts.keySet()) {
			pmf.put(((Number) o).doubleValue(), numberOf(o) / (double) total);
		}
		return pmf;
	}

	public String toString() {
		return counts.toString();
	}
}
