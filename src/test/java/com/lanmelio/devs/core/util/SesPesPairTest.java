/*
 * Tests for SesPesPair, which reads an SES and a pruning script from a project's text files and
 * keeps the resulting prune document, and for MapSesPesPairToSesPesPair, which copies choices and
 * values from one pair to another. Inputs go under P/src/Models/txt of a temporary workspace named
 * by the workspace property, and outputs appear under P/src/Models/xml. Lookups take an entity
 * name and a context string of "under X" steps that climb from its parent upward; an empty context
 * puts no condition on the parents.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class SesPesPairTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setWorkspace() {
		new File(tmp.getRoot(), "P/src/Models/txt").mkdirs();
		new File(tmp.getRoot(), "P/src/Models/xml").mkdirs();
		System.setProperty("workspace", tmp.getRoot().getPath());
	}

	@After
	public void clearWorkspace() {
		System.clearProperty("workspace");
	}

	void writeTxt(String name, String text) {
		fileHandler.writeToFile(tmp.getRoot() + "/P/src/Models/txt/" + name, text);
	}

	@Test
	public void pairPrunesQueriesSetsAndWrites() {
		writeTxt("CarSeS.txt", "Car is made of Engine and Body in parts!\n"
				+ "Engine can be Diesel or Electric in kind!\nEngine has variables power!\n");
		// The script renames the model MyCar, yet the output file is named after the script,
		// CarPrune.xml.
		writeTxt("CarPrune.txt", "set name of model as MyCar !\nselect Electric from kind for Engine under Car !\n");
		SesPesPair sp = new SesPesPair("P", "CarSeS.txt", "CarPrune.txt");
		assertEquals("Electric", sp.getChoiceFromSpecInContext("kind", "Engine", "under Car"));
		// After the selection, the kind spec under Engine holds a single child.
		assertEquals(1, pruneOps.getActualChildren(sp.getSpecUnderEnt("kind", sp.getEntityOccurrenceInContext("Engine", ""))).size());
		sp.setAtributeValueOfEntityInContext("power", "Engine", "under Car", "100");
		sp.printXMLFile();
		String xml = fileHandler.readFromFile(tmp.getRoot() + "/P/src/Models/xml/CarPrune.xml");
		assertTrue(xml, xml.contains("<Engine power=\"100\">"));
		// printXMLFile also writes a schema, here CarSchema.xsd for CarSeS.txt.
		assertTrue(new File(tmp.getRoot(), "P/src/Models/xml/CarSchema.xsd").exists());
		// receiveXML takes a whole prune document as text and replaces the pair's state; no temp
		// entry is left in the xml folder afterwards.
		sp.receiveXML(xml.replace("Electric", "Diesel"));
		assertEquals("Diesel", sp.getChoiceFromSpecInContext("kind", "Engine", "under Car"));
		assertFalse(new File(tmp.getRoot(), "P/src/Models/xml/temp").exists());
	}

	@Test
	public void choicesApplyOnlyInTheirContext() {
		writeTxt("S.txt", "Car is made of Front and Rear in parts!\nCar is made of Shell in body!\n"
				+ "Front is made of Wheel in fparts!\nRear is made of Wheel in rparts!\n"
				+ "Wheel can be Small or Big in size!\n");
		// Only the Wheel under Rear gets Big, and choosing the parts aspect for Car drops the body
		// aspect and with it Shell.
		writeTxt("Pr.txt", "select Big from size for Wheel under Rear !\nselect parts from aspects for Car !\n");
		SesPesPair sp = new SesPesPair("P", "S.txt", "Pr.txt");
		assertEquals("Big", sp.getChoiceFromSpecInContext("size", "Wheel", "under Rear under Car"));
		Element frontWheel = sp.getEntityOccurrenceInContext("Wheel", "under Front");
		assertEquals(2, pruneOps.getActualChildren(sp.getSpecUnderEnt("size", frontWheel)).size());
		// The first step must name the direct parent; Wheel sits under Front or Rear, never
		// directly under Car, so the lookup gives null.
		assertNull(sp.getEntityOccurrenceInContext("Wheel", "under Car"));
		assertNull(sp.getEntityOccurrenceInContext("Shell", ""));
		assertNotNull(sp.getEntityOccurrenceInContext("Rear", "under Car"));
	}

	@Test
	public void mapTransfersChoicesAndValues() {
		writeTxt("FullSeS.txt", "Grid is made of Point and Line in parts!\n"
				+ "Point can be Red or Blue in color!\nPoint has variables x!\n");
		writeTxt("FullPrune.txt", "select Blue from color for Point !\n");
		writeTxt("SurfSeS.txt", "Surface is made of Point in parts!\n"
				+ "Point can be Red or Blue in color!\nPoint has variables x!\n");
		writeTxt("SurfPrune.txt", "select Red from color for Point !\n");
		// The from pair reads the Full files and the to pair reads the Surf files, both in project
		// P.
		MapSesPesPairToSesPesPair mp = new MapSesPesPairToSesPesPair("P", "FullSeS.txt", "FullPrune.txt", "P",
				"SurfSeS.txt", "SurfPrune.txt");
		// Before the transfer, the color spec under the target's Point still has two children.
		assertEquals(2, names(mp.toSp).split(" ").length);
		mp.fromSp.setAtributeValueOfEntityInContext("x", "Point", "", "5");
		mp.transferAllChoiceFromSpecs("Point");
		mp.transferAllAttributeValues("Point");
		assertEquals("Blue", names(mp.toSp));
		String xml = fileHandler.readFromFile(tmp.getRoot() + "/P/src/Models/xml/SurfPrune.xml");
		// Values copied by the map are written to the target file with MAPPED appended, so 5
		// becomes 5MAPPED; the source file written next keeps the plain 5.
		assertTrue(xml, xml.contains("<Point x=\"5MAPPED\">"));
		mp.printXMLFile();
		xml = fileHandler.readFromFile(tmp.getRoot() + "/P/src/Models/xml/FullPrune.xml");
		assertTrue(xml, xml.contains("<Point x=\"5\">"));
	}

	/**
	 * Joins the node names of the children kept in the color spec under Point with single spaces,
	 * e.g. "Red Blue". An empty spec gives "".
	 */
	static String names(SesPesPair sp) {
		String s = "";
		Element spec = sp.getSpecUnderEnt("color", sp.getEntityOccurrenceInContext("Point", ""));
		for (Object o : pruneOps.getActualChildren(spec))
			s += (s.equals("") ? "" : " ") + ((Element) o).getNodeName();
		return s;
	}
}
