/*
 * Tests natLangToSes, which builds an SES from natural-language sentences given as cells or as a
 * file. The first test checks the root entity, the variables and how coupling ports are named from
 * the aspect owner. The second test checks that a coupling whose entities or aspect do not match
 * is reported in the parse trace and left out. coupling builds the same Hashtable shape the
 * converter produces, so expected and actual sets compare by content.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class natLangToSesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Hashtable equality compares entries, so a set of these maps equals the converter's coupling
	 * set when every key and value match.
	 */
	private static Hashtable<Object, Object> coupling(String source, String outport, String destination, String inport) {
		Hashtable<Object, Object> f = new Hashtable<Object, Object>();
		f.put("source", source);
		f.put("outport", outport);
		f.put("destination", destination);
		f.put("inport", inport);
		return f;
	}

	@Test
	public void cellSentencesAndCouplingPortsFollowTheAspectOwner() {
		// A cell may hold several "!"-separated sentences, and it may lack a final "!" or start
		// with a space.
		sesRelation ses = natLangToSes.transform(new String[] {
				"Car is made of Engine and Wheel in parts!", " Engine has variables power",
				"in parts, Car sends Start to Engine!in parts, Engine sends Power to Wheel",
				"in parts, Wheel sends Speed to Car", "in parts, Wheel sends outSlip to Engine as inSlip" });
		assertEquals("Car", ses.getRootEntityName());
		assertEquals(new HashSet<Object>(Arrays.asList("power")), ses.entityHasVar().get("Engine"));
		// Port names depend on direction: owner Car to a child gives inStart on both sides, child
		// to child gives outPower to inPower, child to owner gives outSpeed on both sides, and an
		// "as" clause keeps the written names.
		assertEquals(new HashSet<Object>(Arrays.asList(
				coupling("Car", "inStart", "Engine", "inStart"),
				coupling("Engine", "outPower", "Wheel", "inPower"),
				coupling("Wheel", "outSpeed", "Car", "outSpeed"),
				coupling("Wheel", "outSlip", "Engine", "inSlip"))), ses.aspectHasCoupling.get("Car-parts"));
	}

	@Test
	public void couplingOutsideItsAspectIsReportedAndLeftOut() throws Exception {
		File f = folder.newFile("car.txt");
		fileHandler.writeToFile(f.getPath(), "Car is made of Engine and Wheel in parts!\n"
				+ "in parts, Engine sends Power to Pump!\nin crew, Engine sends Power to Wheel!\n");
		String trace = natLangToSes.showParseString(f.getPath());
		assertTrue(trace, trace.contains("    no aspect parts couples Engine and Pump\n"));
		assertTrue(trace, trace.contains("    no aspect crew couples Engine and Wheel\n"));
		// Neither coupling is kept, so the parts aspect, keyed as Car-parts, has an empty coupling
		// set.
		assertTrue(natLangToSes.transform2(f.getPath()).aspectHasCoupling.get("Car-parts").isEmpty());
	}
}
