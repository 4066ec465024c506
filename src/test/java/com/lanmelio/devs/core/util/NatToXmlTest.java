/*
 * One set of sentences is turned into SES XML and read back through sesRelation. The test then
 * checks its aspect, multi-aspect, specialization, variable range and coupling, derives a DTD from
 * the XML, and traces the parse sentence by sentence with showParse.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** NatToXml and XmlToSes work in ./temp/ and ./Repository/; the test removes what it adds there. */
public class NatToXmlTest {

	/**
	 * Relation names are built from the parent and the word after "in": "many Car in cars" under
	 * Fleet gives Fleet-carsMultiAsp, and "in kind" under Engine gives Engine-kindSpec. The last
	 * sentence fits no pattern and shows as not recognised in the trace.
	 */
	static final String SES = "Garage is made of Fleet, Mechanic and Truck in site!\n"
			+ "Fleet is made of many Car in cars!\n"
			+ "Car is made of Engine, Body and Wheel in parts!\n"
			+ "Engine can be Diesel or Electric in kind!\n"
			+ "Engine has variables power and state!\n"
			+ "the range of Engine.power is double!\n"
			+ "in parts, Engine sends Power to Wheel!\n"
			+ "Car flies over the moon!\n";

	private final File temp = new File("temp");
	private final File repository = new File("Repository");
	/**
	 * mkdir returns false when the folder already exists, so these flags record which folders this
	 * test made; teardown removes only those, and a folder that was already there survives.
	 */
	private boolean madeTemp, madeRepository;

	@Before
	public void makeFolders() {
		madeTemp = temp.mkdir();
		madeRepository = repository.mkdir();
	}

	@After
	public void removeFiles() {
		// Deletes the files the converters leave behind; delete on a missing file just returns
		// false.
		for (String f : new String[] { "userinput.txt", "userinput1.txt", "xmloutput.xml" })
			new File(temp, f).delete();
		for (String f : new String[] { "xmlin.xml", "xmlinDTD.dtd" })
			new File(repository, f).delete();
		if (madeTemp)
			temp.delete();
		if (madeRepository)
			repository.delete();
	}

	@Test
	public void sentencesGiveSesXmlAndParseTrace() throws Exception {
		String xml = NatToXml.getXML(SES);
		File f = new File(temp, "read.xml");
		fileHandler.writeToFile(f.getPath(), xml);
		sesRelation ses = new sesRelation(f.getPath());
		// The XML only reaches sesRelation through a file, which is deleted at once because
		// teardown does not list it.
		f.delete();
		assertEquals("Garage", ses.getRootEntityName());
		assertEquals(new HashSet<Object>(Arrays.asList("Fleet", "Mechanic", "Truck")),
				ses.aspectHasEntity().get("Garage-site"));
		assertEquals(new HashSet<Object>(Arrays.asList("Car")), ses.multiAspectHasEntity().get("Fleet-carsMultiAsp"));
		assertEquals(new HashSet<Object>(Arrays.asList("Diesel", "Electric")), ses.specHasEntity().get("Engine-kindSpec"));
		assertEquals(new HashSet<Object>(Arrays.asList("double")), ses.getRelation("varHasRange").get("Engine.power"));
		assertEquals(1, ses.aspectHasCoupling.get("Car-parts").size());

		String dtd = XmlToSes.getDTD(xml);
		assertTrue(dtd, dtd.contains("<!ELEMENT Car-parts (") && dtd.contains("<!ELEMENT Engine-kindSpec ("));

		String trace = NatToXml.showParse(SES);
		assertTrue(trace, trace.contains("Engine has variables power and state!\n    {entity=Engine, vars=[power, state]}"));
		assertTrue(trace, trace.contains("Car flies over the moon!\n    not recognised"));
	}
}
