package com.lanmelio.devs.core.util;

/**
 * A sesRelation that can be read from a natural-language SES text file.
 */
public class sesRelationExtend extends sesRelation {

	public sesRelationExtend() {
	}

	/** Reads the natural-language SES of the file folder+sesFile. */
	public sesRelationExtend(String folder, String sesFile) {
		copyFrom(natLangToSes.transform2(folder + sesFile));
	}

	/** The part of this SES below the entity ent, as a sesRelationExtend. */
	public sesRelationExtend substructureExtend(String ent) {
		sesRelationExtend ses = new sesRelationExtend();
		ses.copyFrom(substructure(ent));
		return ses;
	}
}
