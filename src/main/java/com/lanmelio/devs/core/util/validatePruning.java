/*
 * Walks the PES and the SES side by side from their roots, reading the static sesRoot, pruneRoot
 * and sesDoc state, which must be loaded first. validate and conformsTo share check; its pruned
 * flag adds the choice rules on top of conformance. checkEntity dispatches each child to
 * checkAspect, checkMultiAspect or itself, and those recurse back into checkEntity. The first
 * failure prints one reason and returns false up the whole walk, so only one problem is reported
 * per call.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Checks the current PES (pruneDoc) against the current SES (sesDoc). It conforms when every
 * element sits where the SES allows it: aspects and multi-aspects of E under aspectsOfE, the
 * specializations of E under E, the entities of an aspect all present, variables as attributes
 * (the entities of a specialization may also carry the variables of their parent). It is a valid
 * pruning when it also conforms and every choice is made: one aspect for an entity that has
 * aspects, one entity for each specialization.
 */
public class validatePruning extends pruneOps {

	/** True when pruneDoc is a complete pruning of sesDoc. */
	public static boolean validate() {
		return check(true);
	}

	/** Prints whether pruneDoc conforms to sesDoc. */
	public static boolean conformsTo() {
		boolean ok = check(false);
		if (ok) {
			System.out.println("The PES conforms to the SES");
		} else {
			System.out.println("The PES does not conform to the SES");
		}
		return ok;
	}

	static boolean check(boolean pruned) {
		if (sesRoot == null || pruneRoot == null) {
			System.out.println("SES or PES could not be read");
			return false;
		}
		// PES elements are named by SES entity names, so the root's tag is compared with the SES
		// root's name attribute.
		if (!pruneRoot.getNodeName().equals(sesRoot.getAttribute("name"))) {
			System.out.println("the PES root " + pruneRoot.getNodeName() + " is not the SES root "
					+ sesRoot.getAttribute("name"));
			return false;
		}
		return checkEntity(sesRoot, pruneRoot, new HashSet<String>(), pruned);
	}

	static HashSet<String> namesOf(Element el, String tag) {
		HashSet<String> res = new HashSet<String>();
		for (Object o : getElementChildrenOfElement(el, tag)) {
			res.add(((Element) o).getAttribute("name"));
		}
		return res;
	}

	/**
	 * Returns the first child with that name, or null; callers treat null as "not allowed by the
	 * SES".
	 */
	static Element childNamed(Element el, String tag, String name) {
		for (Object o : getElementChildrenOfElement(el, tag)) {
			if (((Element) o).getAttribute("name").equals(name)) {
				return (Element) o;
			}
		}
		return null;
	}

	static boolean checkEntity(Element sesEnt, Element el, HashSet<String> inherited, boolean pruned) {
		Element def = generatePrunings.definitionOf(sesEnt);
		String entNm = el.getNodeName();
		// The copy keeps the caller's inherited set unchanged, so sibling specialization branches
		// do not see each other's variables.
		HashSet<String> vars = new HashSet<String>(inherited);
		vars.addAll(namesOf(def, "var"));
		for (Object a : getAttributes(el)) {
			// The two schema-binding attributes are accepted on any element, not only on the root.
			if (!vars.contains(a) && !a.equals("xmlns:xsi") && !a.equals("xsi:noNamespaceSchemaLocation")) {
				System.out.println(a + " is not a variable of " + entNm);
				return false;
			}
		}
		int aspectsChosen = 0;
		HashSet<String> specsSeen = new HashSet<String>();
		for (Object o : getActualChildren(el)) {
			Element ch = (Element) o;
			String chNm = ch.getNodeName();
			Element spec = childNamed(def, "specialization", chNm);
			if (chNm.equals("aspectsOf" + entNm)) {
				for (Object oa : getActualChildren(ch)) {
					Element asp = (Element) oa;
					Element sesAsp = childNamed(def, "aspect", asp.getNodeName());
					Element sesMasp = childNamed(def, "multiAspect", asp.getNodeName());
					if (sesAsp != null) {
						// Only plain aspects are counted; multi-aspects may appear under
						// aspectsOfE without affecting the one-aspect rule.
						aspectsChosen++;
						if (!checkAspect(sesAsp, asp, pruned)) {
							return false;
						}
					} else if (sesMasp != null) {
						if (!checkMultiAspect(sesMasp, asp, pruned)) {
							return false;
						}
					} else {
						System.out.println(asp.getNodeName() + " is not an aspect of " + entNm);
						return false;
					}
				}
			} else if (spec != null) {
				specsSeen.add(chNm);
				LinkedList<Object> chosen = getActualChildren(ch);
				// Conformance alone allows zero or several chosen entities; a pruning needs
				// exactly one.
				if (pruned && chosen.size() != 1) {
					System.out.println(chNm + " of " + entNm + " has " + chosen.size() + " entities, not one");
					return false;
				}
				for (Object oe : chosen) {
					Element sesSub = childNamed(spec, "entity", ((Element) oe).getNodeName());
					if (sesSub == null) {
						System.out.println(((Element) oe).getNodeName() + " is not an entity of " + chNm);
						return false;
					}
					// vars carries both inherited and own variables down, e.g. parent var x and
					// child var y let the chosen entity carry x and y.
					if (!checkEntity(sesSub, (Element) oe, vars, pruned)) {
						return false;
					}
				}
			} else {
				System.out.println(chNm + " is not allowed under " + entNm);
				return false;
			}
		}
		if (pruned) {
			// The rule applies only when the SES declares at least one aspect; an entity with only
			// multi-aspects may choose none. Choosing two aspects gives aspectsChosen 2 and fails.
			if (!getElementChildrenOfElement(def, "aspect").isEmpty() && aspectsChosen != 1) {
				System.out.println(entNm + " has " + aspectsChosen + " aspects, not one");
				return false;
			}
			// Every specialization the SES declares must appear, e.g. SES color and size with only
			// color in the PES fails.
			if (!specsSeen.containsAll(namesOf(def, "specialization"))) {
				System.out.println("a specialization of " + entNm + " is not pruned");
				return false;
			}
		}
		return true;
	}

	static boolean checkAspect(Element sesAsp, Element asp, boolean pruned) {
		HashSet<String> needed = namesOf(sesAsp, "entity");
		HashSet<String> present = new HashSet<String>();
		for (Object o : getActualChildren(asp)) {
			Element ent = (Element) o;
			Element sesSub = childNamed(sesAsp, "entity", ent.getNodeName());
			// present.add returning false rejects the second copy of an entity.
			if (sesSub == null || !present.add(ent.getNodeName())) {
				System.out.println(ent.getNodeName() + " does not belong once to " + asp.getNodeName());
				return false;
			}
			// Aspect entities start with no inherited variables; only specializations pass them
			// on.
			if (!checkEntity(sesSub, ent, new HashSet<String>(), pruned)) {
				return false;
			}
		}
		// Every present name was already found in needed, so equality fails only when an entity is
		// missing.
		if (!present.equals(needed)) {
			System.out.println(asp.getNodeName() + " lacks some of " + needed);
			return false;
		}
		for (Object a : getAttributes(asp)) {
			if (!a.equals("coupling")) {
				System.out.println(a + " is not an attribute of " + asp.getNodeName());
				return false;
			}
		}
		return true;
	}

	static boolean checkMultiAspect(Element sesMasp, Element masp, boolean pruned) {
		// A multi-aspect accepts any number of entity children, including none and repeats.
		HashSet<String> allowed = namesOf(sesMasp, "numberComponentsVar");
		allowed.add("coupling");
		for (Object a : getAttributes(masp)) {
			if (!allowed.contains(a)) {
				System.out.println(a + " is not an attribute of " + masp.getNodeName());
				return false;
			}
		}
		for (Object o : getActualChildren(masp)) {
			Element ent = (Element) o;
			Element sesSub = childNamed(sesMasp, "entity", ent.getNodeName());
			if (sesSub == null) {
				System.out.println(ent.getNodeName() + " is not the entity of " + masp.getNodeName());
				return false;
			}
			if (!checkEntity(sesSub, ent, new HashSet<String>(), pruned)) {
				return false;
			}
		}
		return true;
	}

	/** The names of the element's attributes. */
	public static LinkedList<Object> getAttributes(Element el) {
		LinkedList<Object> res = new LinkedList<Object>();
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			res.add(attrs.item(i).getNodeName());
		}
		return res;
	}

	/**
	 * Case-insensitive: "TRUE" and "false" pass, "yes" does not.
	 */
	public static boolean isBoolean(String s) {
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false");
	}
}
