/*
 * Tests for comparing pruned entity structures, copying attribute values between them, and writing
 * XML Schemas from an SES. Each pruned document is SesSamples.PRUNED with one string replaced,
 * written to a temporary folder, and compared with the untouched original by comparePes.compare.
 * The schema tests first load an SES with SESOps.restoreSesDoc, and validateSes and the static
 * schema writers then read that loaded SES, so the load must come before each writer call. The
 * tests check generated schemas both as text and by compiling or validating them with the JDK
 * schema factory.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComparePesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * compare is true for an identical copy, and also when the root only adds schema attributes.
	 * It is false when an attribute value, the chosen specialization entity, or a whole subtree
	 * differs.
	 */
	@Test
	public void compareFindsDifferentValuesAndStructure() {
		File dir = folder.getRoot();
		String p1 = SesSamples.write(dir, "p1.xml", SesSamples.PRUNED);
		assertTrue(comparePes.compare(p1, SesSamples.write(dir, "same.xml", SesSamples.PRUNED)));
		// Adds a schema-instance namespace and a schema location to the root; compare ignores
		// them, so the result stays true.
		String withSchema = SesSamples.write(dir, "schema.xml", SesSamples.PRUNED.replace("<Car ",
				"<Car xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"car.xsd\" "));
		assertTrue(comparePes.compare(withSchema, p1));
		assertFalse(comparePes.compare(p1,
				SesSamples.write(dir, "value.xml", SesSamples.PRUNED.replace("battery=\"50\"", "battery=\"60\""))));
		assertFalse(comparePes.compare(p1,
				SesSamples.write(dir, "spec.xml", SesSamples.PRUNED.replace("Electric battery=\"50\"", "Diesel"))));
		// Removing EngineSpec from the second file checks that something only the first file has
		// counts as a difference.
		assertFalse(comparePes.compare(p1, SesSamples.write(dir, "fewer.xml",
				SesSamples.PRUNED.replace("<EngineSpec><Electric battery=\"50\"/></EngineSpec>", ""))));
	}

	@Test
	public void compareFindsWhatOnlyTheSecondHas() {
		File dir = folder.getRoot();
		String p1 = SesSamples.write(dir, "p1.xml", SesSamples.PRUNED);
		// Each pair replaces text in PRUNED so that the second file has something the first lacks:
		// an extra attribute, an extra child, a renamed specialization, an added aspect, or a
		// changed size on the last Wheel only. compare must be false for every pair, so it checks
		// both directions.
		String[][] seconds = { { "<Engine power=\"100\">", "<Engine power=\"100\" weight=\"5\">" },
				{ "</EngineSpec></Engine>", "</EngineSpec><FuelSpec><Gas/></FuelSpec></Engine>" },
				{ "<EngineSpec><Electric battery=\"50\"/></EngineSpec>", "<FuelSpec><Electric battery=\"50\"/></FuelSpec>" },
				{ "</CarDec></aspectsOfCar>", "</CarDec><CarFunctions><Driving/></CarFunctions></aspectsOfCar>" },
				{ "<Wheel size=\"16\"/></Wheels-", "<Wheel size=\"17\"/></Wheels-" } };
		for (String[] s : seconds) {
			// The replacement text is the assertion message, so a failure shows which case slipped
			// through.
			assertFalse(s[1], comparePes.compare(p1, SesSamples.write(dir, "second.xml", SesSamples.PRUNED.replace(s[0], s[1]))));
		}
	}

	@Test
	public void ruleFrameCopiesAValueIntoTheOtherPes() {
		File dir = folder.getRoot();
		String from = SesSamples.write(dir, "from.xml", SesSamples.PRUNED);
		// Both Wheels in the target have an empty size; after the transfer, the first Wheel of the
		// target must read 16, the value in the source.
		String to = SesSamples.write(dir, "to.xml", SesSamples.PRUNED.replace("size=\"16\"", "size=\"\""));
		ruleFrame rf = new ruleFrame(from, to);
		rf.transferValueOfAttribute("Wheel", "size", "Wheel", "size");
		assertEquals("16", rf.toPes.getValueOfAttributeOfFirst("Wheel", "size"));
		// makePruneString renders the target as indented text, and the Electric line shows the
		// rest of the target keeps its values.
		assertTrue(rf.toPes.makePruneString().contains("      Electric battery=50\n"));
	}

	@Test
	public void singleSchemaFollowsTheSesAndStopsAtGlobals() throws Exception {
		File dir = folder.getRoot();
		// Pump is global, Tank has a specialization, and Valves has a multi-aspect of 1 to 5
		// Valves, so no entity has more than one aspect or specialization.
		SESOps.restoreSesDoc(SesSamples.write(dir, "plant.xml", "<ses><entity name=\"Plant\"><aspect name=\"PlantDec\">"
				+ "<entity name=\"Pump\" scope=\"global\"><var name=\"rate\" rangeSpec=\"double\" use=\"required\"/></entity>"
				+ "<entity name=\"Tank\"><var name=\"volume\" rangeSpec=\"int\"/>"
				+ "<specialization name=\"TankSpec\"><entity name=\"Open\"/><entity name=\"Closed\"/></specialization></entity>"
				+ "<entity name=\"Valves\"><multiAspect name=\"Valves-multMultiAsp\">"
				+ "<numberComponentsVar name=\"numValves\" min=\"1\" max=\"5\"/><entity name=\"Valve\"/></multiAspect></entity>"
				+ "</aspect></entity></ses>"));
		// True here but false for CAR at the end, where Car has two aspects, CarDec and
		// CarFunctions.
		assertTrue(validateSes.checkSingleAspOrSpec());
		String stem = new File(dir, "plant").getPath();
		sesToSchemaSingle.writeSingleSchemaToXML(stem);
		String xsd = fileHandler.readFromFile(stem + ".xsd");
		assertTrue(xsd.contains("<xs:attribute name=\"rate\" type = \"xs:double\" use=\"required\"/>"));
		// A global entity is declared once and referenced by ref where it occurs.
		assertTrue(xsd.contains("<xs:element ref = \"Pump\"/>"));
		// The multi-aspect's min and max become the occurrence bounds of Valve.
		assertTrue(xsd.contains("minOccurs= \"1\"  maxOccurs= \"5\""));
		// newSchema throws if the written text is not a valid XSD, which fails the test.
		SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(stem + ".xsd"));
		sesToSchemaSingle.writeSingleSchemaToXML(stem + "Again");
		// A second write from the same loaded SES must give identical text, so one write leaves
		// nothing behind that changes the next.
		assertEquals(xsd, fileHandler.readFromFile(stem + "Again.xsd"));
		SESOps.restoreSesDoc(SesSamples.write(dir, "car.xml", SesSamples.CAR));
		assertFalse(validateSes.checkSingleAspOrSpec());
	}

	@Test
	public void entityOfASimpleTypeHoldsItsValueInBothSchemas() throws Exception {
		// Temp holds a simpleReference with base double, so both schemas should accept 21.5 and
		// reject warm as Temp's content.
		SESOps.restoreSesDoc(SesSamples.write(folder.getRoot(), "room.xml", "<ses><entity name=\"Room\"><aspect name=\"RoomDec\">"
				+ "<entity name=\"Temp\"><simpleReference name=\"Celsius\" base=\"double\"/></entity></aspect></entity></ses>"));
		String stem = new File(folder.getRoot(), "room").getPath();
		sesToGenericSchema.writeSchemaToXML(stem);
		sesToSchemaSingle.writeSingleSchemaToXML(stem + "Single");
		// The generic schema nests entities under aspectsOf and aspect elements, while the single
		// schema puts Temp directly under Room.
		String generic = "<Room><aspectsOfRoom><RoomDec><Temp>%s</Temp></RoomDec></aspectsOfRoom></Room>";
		assertTrue(valid(stem + ".xsd", String.format(generic, "21.5")));
		assertFalse(valid(stem + ".xsd", String.format(generic, "warm")));
		assertTrue(valid(stem + "Single.xsd", "<Room><Temp>21.5</Temp></Room>"));
		assertFalse(valid(stem + "Single.xsd", "<Room><Temp>warm</Temp></Room>"));
	}

	/**
	 * Compiles the schema file and validates the XML string against it. A SAXParseException gives
	 * false; any other exception propagates and fails the test.
	 */
	private static boolean valid(String xsd, String xml) throws Exception {
		try {
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File(xsd)).newValidator()
					.validate(new StreamSource(new StringReader(xml)));
			return true;
		} catch (org.xml.sax.SAXParseException e) {
			return false;
		}
	}
}
