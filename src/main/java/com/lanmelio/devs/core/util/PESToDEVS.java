package com.lanmelio.devs.core.util;

/**
 * Base of the conversions between pruned entity structures and DEVS models.
 */
public class PESToDEVS {

	public PESToDEVS() {
	}
}
