package com.lanmelio.devs.core.util;

/**
 * The generic PES with inheritance: the entities of a specialization also carry the variables of
 * the specialized entity.
 */
public class generatePruningsWInher extends generatePrunings {

	public static void writeGenericPESForSchema(String xmlFile, String xsdFile) {
		if (makeGenericPES(true)) {
			writePruneSchemaDoc(xmlFile, xsdFile);
		}
	}
}
