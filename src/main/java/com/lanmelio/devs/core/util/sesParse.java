package com.lanmelio.devs.core.util;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses one sentence of a natural-language SES into a table of keys. The sentence kinds are
 * (names are single words; the trailing "!" is optional here):
 * <pre>
 * Car is made of Engine, Body and Wheel in parts!          entity, aspect, entities
 * Truck is like Car in parts!                              entity, aspect, isLike
 * Engine can be Diesel or Electric in kind!                entity, spec, entities
 * Fleet is made of many Car in cars!                       entity, multiAspect, entities
 * Engine has variables power and state!                    entity, vars
 * the range of Engine.state is string with values on, off! entity.var, rangeSpec, values
 * in parts, Engine sends Power to Wheel!                   aspect, source, outport, destination
 * in parts, Engine sends outPower to Wheel as inDrive!     ... and inport
 * </pre>
 * Lists are separated by "," and "and" ("or" for a specialization), or by whitespace alone; the
 * comma after a coupling's aspect is optional (spreadsheet cells lose their commas). Keywords
 * ignore case.
 */
public class sesParse {

	static final String NAME = "(\\w+)";

	static final Pattern multiAspect = Pattern.compile(
			NAME + " is made of many " + NAME + " in " + NAME, Pattern.CASE_INSENSITIVE);
	static final Pattern decomposition = Pattern.compile(
			NAME + " is made of (.+) in " + NAME, Pattern.CASE_INSENSITIVE);
	static final Pattern isLike = Pattern.compile(
			NAME + " is like " + NAME + " in " + NAME, Pattern.CASE_INSENSITIVE);
	static final Pattern specialization = Pattern.compile(
			NAME + " can be (.+) in " + NAME, Pattern.CASE_INSENSITIVE);
	static final Pattern variables = Pattern.compile(
			NAME + " has variables? (.+)", Pattern.CASE_INSENSITIVE);
	static final Pattern range = Pattern.compile(
			"the range of " + NAME + "\\." + NAME + " is " + NAME + "(?: with values (.+))?",
			Pattern.CASE_INSENSITIVE);
	static final Pattern coupling = Pattern.compile(
			"in " + NAME + "(?:, ?| )" + NAME + " sends " + NAME + " to " + NAME + "(?: as " + NAME + ")?",
			Pattern.CASE_INSENSITIVE);

	static final String AND_LIST = "(?i)\\s*,\\s*(?:and\\s+)?|\\s+and\\s+|\\s+";
	static final String OR_LIST = "(?i)\\s*,\\s*(?:or\\s+)?|\\s+or\\s+|\\s+";

	public sesParse() {
	}

	/**
	 * Returns the keys of the sentence, or null for a blank sentence and for one of no known kind;
	 * the latter is reported on the console.
	 */
	public Hashtable<Object, Object> parse(String sentence) {
		String s = sentence.replace("!", " ").trim().replaceAll("\\s+", " ");
		if (s.isEmpty())
			return null;
		Hashtable<Object, Object> f = new Hashtable<Object, Object>();
		Matcher m;
		if ((m = multiAspect.matcher(s)).matches()) {
			f.put("entity", m.group(1));
			f.put("multiAspect", m.group(3));
			f.put("entities", toList(m.group(2), AND_LIST));
		} else if ((m = decomposition.matcher(s)).matches() && toList(m.group(2), AND_LIST) != null) {
			f.put("entity", m.group(1));
			f.put("aspect", m.group(3));
			f.put("entities", toList(m.group(2), AND_LIST));
		} else if ((m = isLike.matcher(s)).matches()) {
			f.put("entity", m.group(1));
			f.put("isLike", m.group(2));
			f.put("aspect", m.group(3));
		} else if ((m = specialization.matcher(s)).matches() && toList(m.group(2), OR_LIST) != null) {
			f.put("entity", m.group(1));
			f.put("spec", m.group(3));
			f.put("entities", toList(m.group(2), OR_LIST));
		} else if ((m = variables.matcher(s)).matches() && toList(m.group(2), AND_LIST) != null) {
			f.put("entity", m.group(1));
			f.put("vars", toList(m.group(2), AND_LIST));
		} else if ((m = range.matcher(s)).matches()
				&& (m.group(4) == null || toList(m.group(4), AND_LIST) != null)) {
			f.put("entity.var", m.group(1) + "." + m.group(2));
			f.put("rangeSpec", m.group(3));
			if (m.group(4) != null)
				f.put("values", String.join(",", m.group(4).split(AND_LIST)));
		} else if ((m = coupling.matcher(s)).matches()) {
			f.put("aspect", m.group(1));
			f.put("source", m.group(2));
			f.put("outport", m.group(3));
			f.put("destination", m.group(4));
			if (m.group(5) != null)
				f.put("inport", m.group(5));
		} else {
			System.out.println("Warning: sentence not recognised: " + s);
			return null;
		}
		return f;
	}

	/** Splits a list of names, or returns null when an item is not a single name or is "and"/"or". */
	static LinkedList<Object> toList(String list, String separators) {
		LinkedList<Object> q = new LinkedList<Object>();
		for (String item : list.split(separators)) {
			if (!item.matches("\\w+") || item.matches("(?i)and|or"))
				return null;
			q.add(item);
		}
		return q;
	}
}
