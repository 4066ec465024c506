package com.lanmelio.devs.core.util;

/**
 * This class can be used to log debugging information in Non-Eclipse mode
 * In order to properly report errors in this class logger should be used
 * 
 * 
 */

public class Logging {
	
	public static final int none = 0;
	public static final int errorsOnly = 10;
	public static final int inputViolations = 20;
	public static final int full = 100; 
	/** Default setting is errorsOnly */
	public static final int level = errorsOnly;  

	public static void log(String s) {
		System.out.println(s);
	}
	
	public static void log(String s, int ifLevelAtLeast) {
		// level is fixed at errorsOnly (10), so only the thresholds none and errorsOnly print.
		// inputViolations (20) and full (100) never do.
		if (level >= ifLevelAtLeast)
			System.out.println(s);
		return;
	}
	

}
