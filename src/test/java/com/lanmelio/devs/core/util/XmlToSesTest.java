/*
 * Tests XmlToSes on the SesSamples.CAR entity structure: deriving a DTD, a generic PES with a DTD
 * and with a schema, validating prunings and SES nesting, merging two SES documents, and the empty
 * results for malformed input. XmlToSes writes files such as gpes.xml and xmlinSch.xsd into
 * ./Repository, which the tests then parse. makeFolder creates that folder before each test and
 * removeFolder deletes it afterwards only if this run created it. Some checks read static results
 * left by the previous call, such as validatePruning.conformsTo and validateSes.validate, so the
 * call order within a test matters.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/** XmlToSes works in ./Repository/; the test makes the folder and removes it if it made it. */
public class XmlToSesTest {

	private final File repository = new File("Repository");
	private boolean madeRepository;

	@Before
	public void makeFolder() {
		// mkdir returns false when Repository already exists, so an existing folder and its
		// contents are left in place.
		madeRepository = repository.mkdir();
	}

	@After
	public void removeFolder() {
		if (madeRepository) {
			// The files are deleted first because File.delete cannot remove a folder that still
			// has entries.
			for (File f : repository.listFiles()) {
				f.delete();
			}
			repository.delete();
		}
	}

	@Test
	public void genericPesIsValidAgainstTheDtdOfItsSes() throws Exception {
		String dtd = XmlToSes.getDTD(SesSamples.CAR);
		assertTrue(dtd.contains("<!ELEMENT aspectsOfCar (CarDec|CarFunctions)*>"));
		String gpes = XmlToSes.getGPES(SesSamples.CAR);
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// With validation on, the parser checks gpes.xml against the DTD it declares, and the
		// handler turns each error into an exception so an invalid file fails the test while
		// warnings are ignored.
		f.setValidating(true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new ErrorHandler() {
			public void warning(SAXParseException e) {
			}

			public void error(SAXParseException e) throws SAXParseException {
				throw e;
			}

			public void fatalError(SAXParseException e) throws SAXParseException {
				throw e;
			}
		});
		// This parses the gpes.xml file that getGPES wrote into Repository, not the returned
		// string.
		b.parse(new File(repository, "gpes.xml"));
		assertTrue(gpes.contains("<Electric battery=\"\"/>"));
	}

	@Test
	public void genericPesOfEachInputIsValidAgainstItsSchema() throws Exception {
		// These calls leave their files in Repository, among them the xmlinSch.xsd that the
		// validator below loads.
		XmlToSes.getGPES(SesSamples.CAR);
		XmlToSes.getSchema(SesSamples.CAR);
		String gpes = XmlToSes.getGPES_SCHEMA(SesSamples.CAR);
		assertTrue(gpes.contains("xsi:noNamespaceSchemaLocation=\"xmlinSch.xsd\""));
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(repository, "xmlinSch.xsd"))
				.newValidator().validate(new StreamSource(new StringReader(gpes)));
		// An entity with a variable and no aspect still produces its own element.
		String boat = XmlToSes.getGPES_SCHEMA("<ses><entity name=\"Boat\"><var name=\"length\"/></entity></ses>");
		assertTrue(boat.contains("<Boat "));
		String inher = XmlToSes.getGPES_SCHEMAWInher(SesSamples.CAR);
		// The inheriting variant gives Electric both battery and power, while the plain generic
		// PES has only battery.
		assertTrue(inher.contains("<Electric battery=\"\" power=\"\"/>"));
	}

	@Test
	public void validatePruningAcceptsOnlyCompletePrunings() {
		assertEquals("This PES is valid", XmlToSes.validatePruning(SesSamples.CAR, SesSamples.PRUNED));
		String generic = XmlToSes.getGPES(SesSamples.CAR);
		// A generic PES is not a complete pruning, so it is reported invalid.
		assertEquals("This PES is invalid", XmlToSes.validatePruning(SesSamples.CAR, generic));
		// conformsTo reads the static result left by the call just above, and it holds true there.
		assertTrue(validatePruning.conformsTo());
		// Each of the next cases breaks the pruned sample once: an extra Door entity, an unknown
		// rim attribute, a missing Wheels layer, a wrong root, and an empty document.
		assertEquals("This PES is invalid",
				XmlToSes.validatePruning(SesSamples.CAR, SesSamples.PRUNED.replace("<Wheels>", "<Wheels><Door/>")));
		assertEquals("This PES is invalid",
				XmlToSes.validatePruning(SesSamples.CAR, SesSamples.PRUNED.replace("<Wheel size=\"16\"/>", "<Wheel rim=\"1\"/>")));
		assertEquals("This PES is invalid", XmlToSes.validatePruning(SesSamples.CAR, SesSamples.PRUNED
				.replace("<Wheels>", "").replace("</Wheels-multMultiAsp></aspectsOfWheels></Wheels>", "")));
		assertEquals("This PES is invalid", XmlToSes.validatePruning(SesSamples.CAR, "<Truck/>"));
		assertEquals("This PES is invalid", XmlToSes.validatePruning(SesSamples.CAR, ""));
	}

	@Test
	public void validateSesRejectsWrongNesting() {
		// restoreSesDoc loads the written CAR file, and validateSes.validate then checks that
		// loaded document.
		SESOps.restoreSesDoc(SesSamples.write(repository, "ok.xml", SesSamples.CAR));
		assertTrue(validateSes.validate());
		// An aspect nested directly inside another aspect must fail validation.
		XmlToSes.validateSES("<ses><entity name=\"A\"><aspect name=\"x\"><aspect name=\"y\"/></aspect></entity></ses>");
		assertTrue(!validateSes.validate());
		// An aspect and a specialization with the same name under one entity must also fail.
		XmlToSes.validateSES("<ses><entity name=\"A\"><aspect name=\"x\"/><specialization name=\"x\"/></entity></ses>");
		assertTrue(!validateSes.validate());
	}

	@Test
	public void unreadableSesGivesTheEmptyAnswers() {
		// The tag is left unterminated, so none of the calls can parse it.
		String bad = "<ses><entity name=\"A\"";
		assertEquals("", XmlToSes.getDTD(bad));
		// getSchema on unreadable input still returns text, starting with "hello", rather than an
		// empty string.
		assertTrue(XmlToSes.getSchema(bad).startsWith("hello"));
		assertEquals("", XmlToSes.getGPES(bad));
		assertEquals("", XmlToSes.getGPES_SCHEMAWInher(bad));
		assertEquals("", XmlToSes.mergeSES(bad, bad));
	}

	@Test
	public void mergeSesJoinsTheSecondSesUnderItsEntity() {
		// The second SES's Engine aspect is joined under CAR's Engine, which keeps its own
		// EngineSpec, and CarDec keeps its single coupling.
		String merged = XmlToSes.mergeSES(SesSamples.CAR,
				"<ses><entity name=\"Engine\"><aspect name=\"EngineDec\"><entity name=\"Piston\"/></aspect></entity></ses>");
		sesRelation ses = new sesRelation(SesSamples.write(repository, "merged.xml", merged));
		assertEquals("Car", ses.getRootEntityName());
		assertTrue(ses.entityHasAspect().get("Engine").contains("EngineDec"));
		assertTrue(ses.entityHasSpec().get("Engine").contains("EngineSpec"));
		assertEquals(1, ses.aspectHasCoupling.get("CarDec").size());
	}
}
