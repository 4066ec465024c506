/*
 * Tests pruning an SES into a pruned entity structure with pairedSES, pesRelation and
 * pruningTable, mostly on SesSamples.CAR, which is read fresh before each test. isValidPruning
 * writes a pruning to a file, loads both the SES and the pruning into the static state of SESOps
 * and pruneOps, and then asks validatePruning. Because that state is shared, the two restore calls
 * must come right before validate. Several tests prune a copy and then check that the original SES
 * still holds all its choices.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PairedSESTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String sesFile;
	private sesRelation ses;

	@Before
	public void readSes() {
		// Returns the file path, which isValidPruning reloads later as the SES to validate
		// against.
		sesFile = SesSamples.write(folder.getRoot(), "car.xml", SesSamples.CAR);
		ses = new sesRelation(sesFile);
	}

	/**
	 * Fills every multi-aspect first; unfilled, a multi-aspect is written with a count of 0, as
	 * pesPrunesAndWritesBeforeItsMultiAspectsAreFilled shows.
	 */
	private boolean isValidPruning(pesRelation pes) {
		pes.fillAllMultiAspects();
		pes.writePruneDoc(new File(folder.getRoot(), "pes.xml").getPath(), "car.dtd");
		SESOps.restoreSesDoc(sesFile);
		pruneOps.restorePruneDoc(new File(folder.getRoot(), "pes.xml").getPath());
		return validatePruning.validate();
	}

	@Test
	public void pruningScriptGivesAValidPes() {
		pairedSES ps = new pairedSES(ses);
		// Each script line reads "child, parent": Electric is kept under EngineSpec, and CarDec is
		// kept under Car.
		ps.pruningScript(new String[] { "Electric, EngineSpec", "CarDec, Car" });
		assertTrue(pairedSES.isPrunedEntityStructure(ps.getPES()));
		assertEquals(Collections.singleton("Electric"), ps.getPES().specHasEntity().get("EngineSpec"));
		// Pruning acts on the PES side of the pair, so the SES still lists both Diesel and
		// Electric.
		assertEquals(2, ps.getSES().specHasEntity().get("EngineSpec").size());
		assertTrue(isValidPruning(new pesRelation(ps.getPES())));
	}

	@Test
	public void randomPesPrunesTheEntityOfAMultiAspect() {
		sesRelation net = natLangToSes.transform(new String[] { "Net is made of many Host in hosts! Host can be Server or Client in kind!" });
		// Overwrites car.xml, so isValidPruning checks this pruning against the Net SES instead of
		// CAR.
		net.writeSesDoc(sesFile);
		pesRelation pes = new pesRelation(net);
		pes.pruneAllSpecs();
		pes.pruneAllAspectsFromEntities();
		assertTrue(isValidPruning(pes));
	}

	@Test
	public void pesPrunesAndWritesBeforeItsMultiAspectsAreFilled() {
		pesRelation pes = new pesRelation(ses);
		pes.pruneAspectFromEntity("CarDec", "Car");
		String xml = new File(folder.getRoot(), "unfilled.xml").getPath();
		pes.writePruneDoc(xml, "car.dtd");
		// Without filling, the multi-aspect keeps its count at 0 and has no Wheel children.
		assertTrue(fileHandler.readFromFile(xml).contains("<Wheels-multMultiAsp numWheels=\"0\"/>"));
		pesRelation fromFiles = new pesRelation(SesSamples.write(folder.getRoot(), "p.xml", SesSamples.PRUNED), sesFile);
		fromFiles.copyFrom(ses);
		fromFiles.pruneAllSpecs();
		// After pruneAllSpecs, EngineSpec keeps only one of its two entities.
		assertEquals(1, fromFiles.specHasEntity().get("EngineSpec").size());
	}

	@Test
	public void instanceChoiceKeepsTheChosenAspectInThePes() {
		pairedSES ps = new pairedSES(ses);
		ps.selectAspectFromEntity("CarFunctions", "Car");
		assertEquals(Collections.singleton("CarFunctions"), ps.getPES().entityHasAspect().get("Car"));
		assertEquals(Collections.singleton("CarDec"), ps.getSES().entityHasAspect().get("Car"));
	}

	@Test
	public void randomPruningCompletesAndPathsEndAtTheLeaves() {
		sesRelation copy = ses.makeCopy();
		pairedSES.pruneToCompletion(copy);
		assertTrue(pairedSES.isPrunedEntityStructure(copy));
		// pruneToCompletion changed only the copy, so the original Car still has both aspects.
		assertEquals(2, ses.entityHasAspect().get("Car").size());
		assertTrue(isValidPruning(new pesRelation(copy)));
		// A path joins names with dots from the root to a leaf, through entities, aspects and
		// multi-aspects.
		assertTrue(pairedSES.getPathsFromRoot(ses).contains("Car.CarDec.Wheels.Wheels-multMultiAsp.Wheel"));
		assertEquals(4, new pairedSES(ses.makeCopy()).generatePath().size());
	}

	@Test
	public void pruningTableDirectivesAllApply() {
		ses.addSpecToEntity("CarSpec", "Car");
		ses.addEntityToSpec("Sedan", "CarSpec");
		ses.addEntityToSpec("Van", "CarSpec");
		// Repeated four times so that a choice the table does not fix cannot make the assertions
		// pass by chance.
		for (int i = 0; i < 4; i++) {
			pruningTable pt = new pruningTable();
			pt.addPairs("Car", new String[] { "Sedan, CarSpec" });
			// Two directive forms: the plain "child, parent" pair picks Sedan in CarSpec, and the
			// form prefixed with "Car:" picks CarFunctions for Car.
			pt.addPairs("Car", new String[] { "Car: CarFunctions, Car" });
			sesRelation pruned = ses.makeCopy();
			pairedSES.pruneEntity(pruned, pt, "", "", "Car");
			assertEquals(Collections.singleton("CarFunctions"), pruned.entityHasAspect().get("Car"));
			assertEquals(Collections.singleton("Sedan"), pruned.specHasEntity().get("CarSpec"));
		}
		pruningTable pt = new pruningTable();
		pt.addPairs("Car", new String[] { "CarDec, Car" });
		pt.addPairs("Engine", new String[] { "Diesel, EngineSpec" });
		// The table also has an Engine entry; the result is rooted at "dummy", with the Engine
		// directive applied as well.
		sesRelation wrapped = pairedSES.pruneNewEntityIfNeeded(ses.makeCopy(), pt, "", "", "Car");
		assertEquals("dummy", wrapped.getRootEntityName());
		assertEquals(Collections.singleton("Diesel"), wrapped.specHasEntity().get("EngineSpec"));
	}

	@Test
	public void entityOutsideThePrunedBranchIsNotActive() {
		sesRelation p = natLangToSes.transform(new String[] { "Car can be Sedan or Van in kind! Sedan is made of FrontWheel in sp!"
				+ " Van is made of Wheel in vp! Wheel is made of Rim in a1! Wheel is made of Hub in a2!" });
		pairedSES.pruningScript(p, new String[] { "Sedan, Car-kindSpec" });
		assertTrue(!pairedSES.isActive(p, "Wheel"));
		assertTrue(pairedSES.isPrunedEntityStructure(p));
	}

	@Test
	public void replaceSubByEntityLeavesTheEntityBare() {
		// Returns a new relation in which Engine keeps its place in CarDec but loses its subtree;
		// the last assertion shows ses itself is left unchanged.
		sesRelation replaced = pairedSES.replaceSubByEntity(ses, "Engine");
		assertTrue(replaced.isLeaf("Engine"));
		assertTrue(replaced.aspectHasEntity().get("CarDec").contains("Engine"));
		assertTrue(!replaced.getEnsembleSet("entityNames").contains("Electric"));
		assertTrue(!ses.isLeaf("Engine"));
	}
}
