/*
 * Tests thesaurus equivalence classes through a store and restore, table translation and matching,
 * and dictionary lookups over a word file. The equivalence maps are static and shared by every
 * test, so clear() empties them after each test to keep one test's classes from leaking into the
 * next. dictionaryLookups writes its dictionary under a relative "C:" folder, and clear() deletes
 * that folder only when the test created it.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThesaurusTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** the dictionary folder the thesaurus reads, relative to the working directory */
	private final File drive = new File("C:");
	/**
	 * True only when dictionaryLookups created the folder itself, so a folder that already existed
	 * is never deleted.
	 */
	private boolean madeDrive;

	@After
	public void clear() {
		thesaurus.equivClasses.clear();
		thesaurus.representatives.clear();
		if (madeDrive) {
			deleteAll(drive);
		}
	}

	/**
	 * Works depth first, deleting children before their directory, because File.delete fails on a
	 * directory that is not empty.
	 */
	static void deleteAll(File f) {
		if (f.isDirectory()) {
			for (File c : f.listFiles()) {
				deleteAll(c);
			}
		}
		f.delete();
	}

	@Test
	public void equivalenceClassesSurviveStoreAndRestore() {
		thesaurus.addEquivalence("car", "auto");
		// Linking auto to automobile joins the class that already holds car, so all three share a
		// representative once car is chosen.
		thesaurus.addEquivalence("auto", "automobile");
		thesaurus.setAsRepresentative("car");
		thesaurus.addEquivalence("truck", "lorry");
		assertEquals("car", thesaurus.getRepresentative("automobile"));
		String xml = new File(folder.getRoot(), "th.xml").getPath();
		thesaurus.storeThesaurus(xml, "ThesaurusDTD.dtd");
		// Emptying both maps makes the assertions below read only what restoreThesaurus loaded
		// back from the file.
		thesaurus.equivClasses.clear();
		thesaurus.representatives.clear();
		thesaurus.restoreThesaurus(xml);
		assertEquals(new HashSet<Object>(Arrays.asList("car", "auto", "automobile")), thesaurus.findEquivClass("auto"));
		// computeRename maps each word to its class representative: auto gives car, while truck's
		// class has none, just as lorry gives null below.
		assertEquals("car", thesaurus.computeRename(new HashSet<Object>(Arrays.asList("auto", "truck"))).get("auto"));
		assertEquals(null, thesaurus.getRepresentative("lorry"));
	}

	@Test
	public void tablesTranslateAndMatch() {
		// Rows are split on "!" and fields on "=", the separators passed to makeTable below.
		fileHandler.writeToFile(new File(folder.getRoot(), "table.txt").getPath(), "ID1=color=red=C1!ID2=color=blue=C2!");
		LinkedList<Object> table = thesaurus.makeTable("table.txt", folder.getRoot().getPath() + "/", "!", "=");
		// The expected ID1.C1 joins the first and last fields of the row that holds color and red.
		assertEquals("ID1.C1", thesaurus.translate(table, "B.C", "color.red", "A.D"));
		// The first Pair of the match holds the row's last field as its key and the matched word
		// as its value.
		Pair p = (Pair) thesaurus.matchInTablePair(table, "blue", "C", "D").getFirst();
		assertEquals("C2", p.getKey());
		assertEquals("blue", p.getValue());
	}

	@Test
	public void dictionaryLookups() {
		File v003 = new File(drive, "ACTGEN/src/XML/SES/v003");
		// mkdirs runs only when the folder was missing, because && stops early, so madeDrive is
		// false for a folder that already existed.
		madeDrive = !drive.exists() && v003.mkdirs();
		// The two Axle entries give axle an ambiguity of 2 in the assertion below.
		fileHandler.writeToFile(new File(v003, "wb1913_a.html").getPath(),
				"<P><B>Axle</B> (<I>n.</I>) A shaft on which wheels turn.</P>\n<P><B>Axle</B> (<I>n.</I>) An axletree.</P>\n");
		fileHandler.writeToFile(new File(drive, "ACTGEN/src/XML/SES/frequent.lst.txt").getPath(), "axle\n");
		assertEquals(2, thesaurus.getAmbiguityOf("axle"));
		assertEquals("axle", thesaurus.findWordStartWith("ax"));
		String story = new File(folder.getRoot(), "story.txt").getPath();
		fileHandler.writeToFile(story, "The axle turns! A wheel!");
		assertTrue(thesaurus.getKeyWordsInFile(story).containsAll(Arrays.asList("axle", "wheel")));
		// The expected average of 2.0 equals axle's ambiguity from the dictionary file written
		// above.
		assertEquals(2.0, thesaurus.avgAmbiguity(thesaurus.getAmbiguityDistributionInStory(story)), 0);
	}
}
