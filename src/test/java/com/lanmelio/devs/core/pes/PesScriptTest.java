/*
 * Checks the pruned-entity-structure helpers: a list of choices is sorted and written as a .pes
 * script, the SES file name is read back from that script, and the entities that hold a
 * specialization are picked out of a hand-built SES relation.
 */
package com.lanmelio.devs.core.pes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanmelio.devs.core.pes.GeneratePrunedFile.PESChoice;
import com.lanmelio.devs.core.util.sesRelation;

public class PesScriptTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenScriptNamesItsSesFile() {
		String dir = folder.getRoot().getPath() + "/";
		List<PESChoice> choices = new ArrayList<PESChoice>();
		choices.add(new PESChoice("Electric", "EngineSpec", "Engine", Arrays.asList("CarDec"), 2));
		choices.add(new PESChoice("CarDec", "Car", null, 1));
		// Sorting puts the CarDec aspect choice ahead of the Electric choice, matching the order
		// of the select lines in the expected script.
		Collections.sort(choices);
		// The script is written as CarPruned.pes in dir.
		GeneratePrunedFile.writePrunedScript(choices, "", "CarPruned", "Car.ses", dir);
		assertEquals("set name of model as CarPruned !\npruned from Car.ses !\nmergeAll from Car.ses !\n"
				+ "select CarDec from aspects for Car !\nselect Electric from EngineSpec for Engine under CarDec !\n"
				+ "write class files !\n", com.lanmelio.devs.core.util.fileHandler.readFromFile(dir + "CarPruned.pes"));
		assertEquals("Car.ses", GetInfoFromPES.getSESFileNameFromNL("CarPruned.pes", dir));
		// An empty file name gives an empty string, while a name with no file behind it gives
		// null.
		assertEquals("", GetInfoFromPES.getSESFileNameFromNL("", dir));
		assertNull(GetInfoFromPES.getSESFileNameFromNL("missing.pes", dir));
	}

	@Test
	public void inheritanceEntitiesAreThoseWithSpecializations() {
		sesRelation ses = new sesRelation();
		ses.setRoot("Car");
		ses.addAspectToEntity("CarDec", "Car");
		ses.addEntityToAspect("Engine", "CarDec");
		ses.addSpecToEntity("EngineSpec", "Engine");
		ses.addEntityToSpec("Diesel", "EngineSpec");
		// Car and Diesel hold no specialization, so only Engine is listed.
		assertEquals(Collections.singletonList("Engine"), GeneratePrunedFile.getListForInheritanceEntites(ses));
	}
}
