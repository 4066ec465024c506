/*
 * Tests sesParse.parse, which turns one sentence into a Hashtable keyed by the role of each part:
 * structure, likeness, specialization, multiple aspect, variables, ranges and couplings. A key
 * that does not fit the sentence kind is absent rather than empty, and a sentence that fits no
 * kind, or is blank, gives null. One parser instance is reused for every call in a test.
 */
package com.lanmelio.devs.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

public class sesParseTest {

	private final sesParse par = new sesParse();

	@Test
	public void structureSentences() {
		// Commas and "and" both separate list items, even together as in "Body, and".
		Hashtable<Object, Object> f = par.parse("Car is made of Engine, Body, and Wheel in parts!");
		assertEquals("Car", f.get("entity"));
		assertEquals("parts", f.get("aspect"));
		assertEquals(Arrays.asList("Engine", "Body", "Wheel"), f.get("entities"));

		// A leading newline and space, line breaks between words and a missing "!" are all
		// accepted.
		f = par.parse("\n Truck is like\nCar in parts");
		assertEquals("Truck", f.get("entity"));
		assertEquals("Car", f.get("isLike"));
		assertEquals("parts", f.get("aspect"));

		f = par.parse("Engine can be Diesel, Petrol or Electric in kind!");
		assertEquals("kind", f.get("spec"));
		assertEquals(Arrays.asList("Diesel", "Petrol", "Electric"), f.get("entities"));
		// A specialization name goes under "spec", and no "aspect" key is set.
		assertNull(f.get("aspect"));

		// "many" makes the aspect a multiple aspect, stored under "multiAspect" with the one
		// repeated entity in the list.
		f = par.parse("Fleet is made of many Car in cars!");
		assertEquals("cars", f.get("multiAspect"));
		assertEquals(Arrays.asList("Car"), f.get("entities"));
		assertNull(f.get("aspect"));
	}

	@Test
	public void variablesAndRanges() {
		Hashtable<Object, Object> f = par.parse("Engine has variables power and state!");
		assertEquals("Engine", f.get("entity"));
		assertEquals(Arrays.asList("power", "state"), f.get("vars"));

		// The dotted name is kept whole under "entity.var", with no separate "entity" key, and the
		// values come back joined by commas without spaces.
		f = par.parse("The range of Engine.state is string with values on, off and idle!");
		assertEquals("Engine.state", f.get("entity.var"));
		assertEquals("string", f.get("rangeSpec"));
		assertEquals("on,off,idle", f.get("values"));
		assertNull(f.get("entity"));

		f = par.parse("the range of Engine.power is double!");
		assertEquals("double", f.get("rangeSpec"));
		// A range without "with values" sets rangeSpec and no values key.
		assertNull(f.get("values"));
	}

	@Test
	public void couplings() {
		Hashtable<Object, Object> f = par.parse("in parts, Engine sends Power to Wheel!");
		assertEquals("parts", f.get("aspect"));
		assertEquals("Engine", f.get("source"));
		assertEquals("Power", f.get("outport"));
		assertEquals("Wheel", f.get("destination"));
		// Without an "as" clause no inport is set, and a coupling sets no "entity" key.
		assertNull(f.get("inport"));
		assertNull(f.get("entity"));

		// A capitalised "In" at the start is still read as a coupling.
		f = par.parse("In parts, Engine sends outPower to Wheel as inDrive!");
		assertEquals("outPower", f.get("outport"));
		assertEquals("inDrive", f.get("inport"));
	}

	@Test
	public void keywordsInAnyCase() {
		assertEquals(Arrays.asList("Engine", "Wheel"), par.parse("Car is made of Engine And Wheel in parts!").get("entities"));
		assertEquals(Arrays.asList("Diesel", "Electric"), par.parse("Engine can be Diesel Or Electric in kind!").get("entities"));
		assertEquals(Arrays.asList("power", "state"), par.parse("Engine HAS VARIABLES power AND state!").get("vars"));
	}

	@Test
	public void unknownAndBlankSentencesGiveNull() {
		assertNull(par.parse("Car goes fast!"));
		// A hyphenated name and a list ending in "or" fail the sentence, just like an unknown
		// verb.
		assertNull(par.parse("Car is made of big-Engine in parts!"));
		assertNull(par.parse("Engine can be Diesel or in kind!"));
		assertNull(par.parse("  \n"));
	}
}
