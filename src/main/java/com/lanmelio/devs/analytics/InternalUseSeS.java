package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.sesRelationExtend;

/**
 * SES helpers for the spreadsheet interchange.
 */
public class InternalUseSeS {

	/** reads the natural-language SES text file sesfile **/
	public static sesRelationExtend getSesFromFile(String sesfile) {
		return new sesRelationExtend("", sesfile);
	}

	/** the spec label without its entity prefix: "Person-AgeSpec" gives "AgeSpec", and "AgeSpec" stays **/
	public static String extractSpec(String spec) {
		return spec.substring(spec.lastIndexOf('-') + 1);
	}
}
