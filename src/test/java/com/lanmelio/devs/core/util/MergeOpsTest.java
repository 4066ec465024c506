/*
 * Tests for mergeOps, which combines SES documents and pruned entity structures. The first test
 * merges two SES files under a new root whose name joins both roots. The second merges several SES
 * files into the first aspect of a named one. The third loads each SES through
 * SESOps.restoreSesDoc, writes a generic PES for it, and merges the two PES files. It then edits
 * the prune document held by pruneOps, so restorePruneDoc must come before mergePruneDoc and the
 * later edits.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeOpsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static final String TRUCK = "<ses><entity name=\"Truck\"><aspect name=\"TruckDec\"><entity name=\"Cabin\"/>"
			+ "<entity name=\"Trailer\"><var name=\"load\"/></entity></aspect></entity></ses>";

	@Test
	public void mergeTwoSesPutsBothUnderANewRoot() {
		File dir = folder.getRoot();
		String car = SesSamples.write(dir, "car.xml", SesSamples.CAR);
		String truck = SesSamples.write(dir, "truck.xml", TRUCK);
		// The new root, CarTruck, gets one aspect, CarTruckasp, that holds both old roots with
		// their subtrees.
		mergeOps.mergeTwoSes(car, truck, new File(dir, "both.xml").getPath());
		sesRelation ses = new sesRelation(new File(dir, "both.xml").getPath());
		assertEquals("CarTruck", ses.getRootEntityName());
		assertEquals(2, ses.aspectHasEntity().get("CarTruckasp").size());
		assertTrue(ses.aspectHasEntity().get("TruckDec").contains("Trailer"));
		assertTrue(ses.specHasEntity().get("EngineSpec").contains("Electric"));
	}

	@Test
	public void mergeMultipleSesAddsEachEntityUnderTheFirstAspect() {
		File dir = folder.getRoot();
		SesSamples.write(dir, "Fleet.xml", "<ses><entity name=\"Fleet\"><var name=\"size\"/>"
				+ "<aspect name=\"FleetDec\"><entity name=\"Depot\"/></aspect></entity></ses>");
		SesSamples.write(dir, "sesForCar.xml", SesSamples.CAR);
		SesSamples.write(dir, "sesForTruck.xml", TRUCK);
		// Files are found as sesFor plus the entity name in the given folder, and the result
		// replaces sesForFleet.xml.
		mergeOps.mergeMultipleSes("Fleet", new String[] { "Car", "Truck" }, dir.getPath() + "/");
		sesRelation ses = new sesRelation(new File(dir, "sesForFleet.xml").getPath());
		// FleetDec had Depot and gains Car and Truck, which makes three entities.
		assertEquals(3, ses.aspectHasEntity().get("FleetDec").size());
		assertTrue(ses.entityHasAspect().get("Car").contains("CarFunctions"));
	}

	@Test
	public void mergeTwoPesAndPruneDocEdits() {
		File dir = folder.getRoot();
		SESOps.restoreSesDoc(SesSamples.write(dir, "car.xml", SesSamples.CAR));
		// writeGenericPES reads the SES loaded just before it, so each restoreSesDoc must come
		// before its write.
		generatePrunings.writeGenericPES(new File(dir, "carPes.xml").getPath(), "car.dtd");
		SESOps.restoreSesDoc(SesSamples.write(dir, "truck.xml", TRUCK));
		generatePrunings.writeGenericPES(new File(dir, "truckPes.xml").getPath(), "truck.dtd");
		mergeOps.mergeTwoPes(new File(dir, "carPes.xml").getPath(), new File(dir, "truckPes.xml").getPath(),
				new File(dir, "both.xml").getPath());
		pes both = new pes(new File(dir, "both.xml").getPath());
		assertEquals("CarTruck", both.pruneRoot.getNodeName());
		// The generic PES carries each variable with an empty value, so Trailer's load reads "".
		assertEquals("", both.getValueOfAttributeOfFirst("Trailer", "load"));
		assertEquals(1, both.getPruneDoc().getElementsByTagName("Electric").getLength());

		String pruned = SesSamples.write(dir, "pruned.xml", SesSamples.PRUNED);
		pruneOps.restorePruneDoc(new File(dir, "carPes.xml").getPath());
		// The Engine subtree from the pruned file, with power 100 and Electric, replaces the one
		// in the loaded prune doc, so no Diesel remains.
		mergeOps.mergePruneDoc(pruned, "Engine");
		// Adds Wheel from the pruned file to the multi-aspect, which leaves two Wheel elements in
		// the merged result.
		mergeOps.addEntityToMultiAspectPruneDoc(pruned, "Wheel", "Wheels-multMultiAsp");
		mergeOps.writeMergedPruneDoc(new File(dir, "merged.xml").getPath(), "car.dtd");
		pes merged = new pes(new File(dir, "merged.xml").getPath());
		assertEquals("100", merged.getValueOfAttributeOfFirst("Engine", "power"));
		assertEquals(0, merged.getPruneDoc().getElementsByTagName("Diesel").getLength());
		assertEquals(2, merged.getPruneDoc().getElementsByTagName("Wheel").getLength());
		// DomToXML.write starts the text with a DOCTYPE that names the root and the DTD.
		assertTrue(DomToXML.write(merged.pruneRoot, "Car", "car.dtd").contains("<!DOCTYPE Car SYSTEM \"car.dtd\">"));
	}
}
