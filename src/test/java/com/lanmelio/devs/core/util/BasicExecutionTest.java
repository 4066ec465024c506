/*
 * Tests that build DEVS models from SES and PES text files in a throwaway workspace. Setup writes
 * a shared PES that names the model Gens and picks Generate_parameters for Gen, and each test adds
 * its own SES under P/src/Models/ses. BasicExecution then reads both files by project and file
 * name, and the tests check the built children, the couplings with their port types, a short
 * simulation run, and the animation classes that WriteAnimation writes. The workspace system
 * property has to be set before either class is constructed, and it is cleared after each test.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.core.simulation.impl.SimulationImpl;

import Models.java.Generate_jobs;
import Models.java.Generate_parameters;

public class BasicExecutionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Gen is a specialization, so the PES decides which model class is built for it. Every
	 * coupling names ports that the first test later expects to find, with their message types, on
	 * the built models.
	 */
	static final String SES = "Gens is made of Generate_jobs and Gen in parts!\n"
			+ "Gen can be Generate_parameters or Generate_jobs in kind!\n"
			+ "in parts, Gens sends inStop to Generate_jobs as inStop!\n"
			+ "in parts, Gens sends inStop to Gen as inStop!\n"
			+ "in parts, Generate_jobs sends outJob to Gens as outJob!\n"
			+ "in parts, Gen sends outparameters to Gens as outparameters!\n";

	@Before
	public void setWorkspace() {
		// Points the workspace property at the temporary folder, where the tests write the inputs
		// of project P and later read its outputs.
		System.setProperty("workspace", tmp.getRoot().getPath());
		// Creates the ses, pes, xml and animation folders up front, because the tests write inputs
		// into them and read outputs from them without making them first.
		for (String kind : new String[] { "ses", "pes", "xml", "animation" })
			new File(tmp.getRoot(), "P/src/Models/" + kind).mkdirs();
		// Besides naming the model and its SES source, this PES selects Generate_parameters for
		// Gen under Gens, which is why the first test finds a Generate_parameters instance under
		// the name Gen.
		write("pes/Gens.pes", "set name of model as Gens !\npruned from Gens.ses !\n"
				+ "select Generate_parameters from kind for Gen under Gens !\n");
	}

	@After
	public void clearWorkspace() {
		System.clearProperty("workspace");
	}

	/**
	 * Paths are relative to P/src/Models, so "ses/Gens.ses" lands in the ses folder that setup
	 * created.
	 */
	void write(String file, String text) {
		fileHandler.writeToFile(tmp.getRoot() + "/P/src/Models/" + file, text);
	}

	@Test
	public void modelFromSesAndPesSimulates() throws Exception {
		write("ses/Gens.ses", SES);
		BasicExecution model = new BasicExecution("P", "Gens.ses", "Gens.pes", true);
		assertEquals("Gens", model.getName());
		assertFalse(model.hasError);
		// Gen is an entity name, not a class name; the class it gets comes from the PES selection.
		AtomicModel gen = BasicExecution.findChild(model, "Gen");
		assertTrue(gen instanceof Generate_parameters);
		assertTrue(BasicExecution.findChild(model, "Generate_jobs") instanceof Generate_jobs);
		// The couplings are compared after sorting, so the order in which the model returns them
		// does not matter; each entry shows the source and target port with its message type.
		assertEquals("[Gen.outparameters (parameters) -> Gens.outparameters (parameters), "
				+ "Generate_jobs.outJob (Jobs) -> Gens.outJob (Jobs), Gens.inStop (StopGen) -> Gen.inStop (StopGen), "
				+ "Gens.inStop (StopGen) -> Generate_jobs.inStop (StopGen)]", sorted(model.getCouplings().toString()));
		Simulation sim = new SimulationImpl("Gens", model, null);
		sim.startSimulation(0);
		sim.simulateIterations(3);
		// After three iterations the clock must read exactly 40.0, with zero tolerance; the value
		// follows from the time advances of the two generator classes.
		assertEquals(40.0, sim.getCurrentSimulationTime(), 0);
	}

	/**
	 * Strips the brackets from a list's toString, splits on ", " and sorts, so "[b, a]" becomes
	 * "[a, b]"; an entry that itself contained ", " would be split apart.
	 */
	static String sorted(String list) {
		String[] items = list.substring(1, list.length() - 1).split(", ");
		java.util.Arrays.sort(items);
		return java.util.Arrays.toString(items);
	}

	@Test
	public void entityThatReusesAnAspectGetsItsCouplings() throws Exception {
		// LineB is like LineA, so it reuses LineA's cells aspect; the couplings declared with
		// LineA as the parent must then show up on LineB with LineB in LineA's place.
		write("ses/Gens.ses", "Gens is made of LineA and LineB in cells!\nLineA is made of Generate_jobs in cells!\n"
				+ "LineB is like LineA in cells!\nin cells, LineA sends inStop to Generate_jobs as inStop!\n"
				+ "in cells, Generate_jobs sends outJob to LineA as outJob!\nin cells, LineB sends outJob to Gens as outJob!\n");
		BasicExecution model = new BasicExecution("P", "Gens.ses", "Gens.pes", true);
		assertFalse(model.hasError);
		assertEquals("[Generate_jobs.outJob (Jobs) -> LineB.outJob (Jobs), LineB.inStop (StopGen) -> Generate_jobs.inStop (StopGen)]",
				sorted(((CoupledModelImpl) BasicExecution.findChild(model, "LineB")).getCouplings().toString()));
		// Only LineB is coupled to Gens at the top level, so this one-element list needs no
		// sorting.
		assertEquals("[LineB.outJob (Jobs) -> Gens.outJob (Jobs)]", model.getCouplings().toString());
	}

	@Test(expected = ClassNotFoundException.class)
	public void entityWithoutClassThrows() throws Exception {
		// Nowhere matches no model class, so construction fails with ClassNotFoundException
		// instead of building a partial model.
		write("ses/Gens.ses", "Gens is made of Generate_jobs and Nowhere in parts!\n");
		new BasicExecution("P", "Gens.ses", "Gens.pes", true);
	}

	@Test
	public void writeAnimationWritesAClassPerAtomicModelDespiteACouplingError() throws Exception {
		// the coupling error keeps the viewer window closed
		write("ses/Gens.ses", SES + "in parts, Generate_jobs sends outNothing to Gen as inStop!\n");
		// Generate_jobs has no outNothing port, so hasError is set, yet the animation sources are
		// still written.
		assertTrue(new WriteAnimation("P", "Gens.ses", "Gens.pes").hasError);
		String gen = fileHandler.readFromFile(tmp.getRoot() + "/P/src/Models/animation/Gen.java");
		assertTrue(gen, gen.contains("public class Gen extends WriteAnimation.GenericInputOutput"));
		// The generated Gen class wires its inStop input to its outparameters output, the two
		// ports its couplings use.
		assertTrue(gen, gen.contains("addInPortToOutPort(getInputPort(\"inStop\"),getOutputPort(\"outparameters\"));"));
		assertTrue(new File(tmp.getRoot(), "P/src/Models/animation/Generate_jobs.java").exists());
	}
}
