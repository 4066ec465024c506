/*
 * One static Random, seeded from Seed, shared by every caller of getNextDouble.
 */
package com.lanmelio.devs.fpdevs;

import java.util.Random;

public  class RandomGenerator {
	static public long Seed = 2349991;
	public static Random Rand = new Random(Seed);

	public static double getNextDouble() {
		return Rand.nextDouble();
	}
	
	/**
	 * Reseeding the existing instance restarts the same sequence for all callers, and Seed keeps
	 * the value for reference.
	 */
	public static void setSeed(long newSeed) {
		
		Seed = newSeed;
		Rand.setSeed(newSeed);
	}

}
