/*
 * Tests WriteFDDEVS, which turns the couplings of an SES sentence file into one .dnl file per
 * atomic entity, and its getFunctionsFromTxt coupling list. The first test builds the
 * src/Models/ses and src/Models/dnl layout under a temporary project root, writes Car.ses and
 * checks the generated text of each .dnl. The second test checks how couplings written in an
 * entity's second aspect are redirected to "parent" and how their port names are formed.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;
import java.util.LinkedList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WriteFDDEVSTest {

	@Rule
	public TemporaryFolder project = new TemporaryFolder();

	@Test
	public void couplingsGiveOneDnlFilePerAtomicEntity() throws Exception {
		// Both folders must exist beforehand, since analyzeCouplings reads from ses and writes
		// into dnl.
		new File(project.getRoot(), "src/Models/ses").mkdirs();
		new File(project.getRoot(), "src/Models/dnl").mkdirs();
		fileHandler.writeToFile(project.getRoot() + "/src/Models/ses/Car.ses",
				"Car is made of Engine, Body and Wheel in parts!\n"
				+ "Truck is like Car in parts!\n"
				+ "Engine has variables power!\n"
				+ "the range of Engine.power is double!\n"
				+ "in parts, Car sends Start to Engine!\n"
				+ "in parts, Engine sends Power to Wheel!\n"
				+ "in parts, Wheel sends Grip to Body!\n"
				+ "in parts, Wheel sends Speed to Car!\n");

		new WriteFDDEVS(project.getRoot().getPath()).analyzeCouplings("Car.ses");

		String dnl = project.getRoot() + "/src/Models/dnl/";
		String engine = fileHandler.readFromFile(dnl + "Engine.dnl");
		// The range sentence for Engine.power becomes a typed variable line in Engine's file.
		assertTrue(engine, engine.contains("use power with type double !\n"));
		assertTrue(engine, engine.contains("accepts input on Start !\ngenerates output on Power !\n"));
		// An input named Start gives a waiting phase waitforStart, and receiving Start moves
		// Engine to sendPower.
		assertTrue(engine, engine.contains("to start, passivate in waitforStart !"
				+ "\nwhen in waitforStart and receive Start go to sendPower!"));
		// Each output phase holds for time 1, emits its message and then goes passive.
		assertTrue(engine, engine.contains("hold in sendPower for time 1!\nafter sendPower output Power!"
				+ "\nfrom sendPower go to passive!"));
		String wheel = fileHandler.readFromFile(dnl + "Wheel.dnl");
		// Wheel sends two messages, Grip and Speed, so its output phases are chained: sendGrip
		// leads to sendSpeed, and only sendSpeed goes to passive.
		assertTrue(wheel, wheel.contains("from sendGrip go to sendSpeed!\noutput event for sendGrip\n"));
		assertTrue(wheel, wheel.contains("from sendSpeed go to passive!"));
		assertTrue(new File(dnl + "Body.dnl").exists());
		// Car is made of parts and Truck is like Car, so neither one gets a .dnl file, unlike the
		// leaf entities Engine, Wheel and Body.
		assertFalse(new File(dnl + "Car.dnl").exists());
		assertFalse(new File(dnl + "Truck.dnl").exists());
	}

	@Test
	public void couplingInTheSecondAspectOfAnEntityReachesItsParent() {
		LinkedList<Object> q = WriteFDDEVS.getFunctionsFromTxt(
				"Car is made of Engine and Wheel in parts! Car is made of Driver in crew!"
				+ " in crew, Car sends Route to Driver! in crew, Driver sends Turn to Car!"
				+ " in parts, Engine sends outPower to Wheel as inDrive!");
		// The crew couplings come first in the list, then the parts coupling, following their
		// order in the text.
		assertEquals(3, q.size());
		Hashtable<Object, Object> f = (Hashtable<Object, Object>) q.get(0);
		// Car owns the crew aspect, so Car sending Route becomes "parent", and both ports become
		// inRoute.
		assertEquals("parent", f.get("source"));
		assertEquals("inRoute", f.get("outport"));
		assertEquals("inRoute", f.get("inport"));
		f = (Hashtable<Object, Object>) q.get(1);
		// Turn going to Car becomes "parent" as destination, and both ports become outTurn.
		assertEquals("parent", f.get("destination"));
		assertEquals("outTurn", f.get("outport"));
		assertEquals("outTurn", f.get("inport"));
		f = (Hashtable<Object, Object>) q.get(2);
		// Ports written explicitly, outPower and "as inDrive", are kept unchanged.
		assertEquals("outPower", f.get("outport"));
		assertEquals("inDrive", f.get("inport"));
	}
}
