package com.lanmelio.devs.core.util;

import java.util.HashSet;

import org.w3c.dom.Element;

/**
 * Checks that the current SES document is an SES: entities hold aspects, specializations,
 * multi-aspects and variables; aspects and specializations hold entities; a multi-aspect holds
 * one entity and at most one numberComponentsVar; everything has a name, and no two children of
 * an element share a name.
 */
public class validateSes extends SESOps {

	static String reason;

	/** Prints whether sesDoc is a valid SES. */
	public static boolean validate() {
		reason = "";
		boolean ok = sesRoot != null && checkEntity(sesRoot);
		if (sesRoot == null) {
			reason = "no entity found";
		}
		if (ok) {
			System.out.println("This SES is valid");
		} else {
			System.out.println("This SES is invalid: " + reason);
		}
		return ok;
	}

	static boolean isReference(String tag) {
		return tag.equals("complex") || tag.equals("complexReference") || tag.equals("simpleReference");
	}

	static boolean checkChildren(Element el, String[] allowed) {
		HashSet<String> names = new HashSet<String>();
		for (Object o : XMLToDom.getElementDescendentsAtLevel(el, 1)) {
			Element ch = (Element) o;
			String tag = ch.getNodeName();
			if (isReference(tag)) {
				continue;
			}
			boolean ok = false;
			for (String a : allowed) {
				ok = ok || a.equals(tag);
			}
			String nm = ch.getAttribute("name");
			if (!ok) {
				reason = tag + " is not allowed under " + el.getNodeName() + " " + el.getAttribute("name");
				return false;
			}
			if (nm.equals("")) {
				reason = "a " + tag + " under " + el.getAttribute("name") + " has no name";
				return false;
			}
			if (!names.add(nm)) {
				reason = el.getAttribute("name") + " has two children named " + nm;
				return false;
			}
			if (tag.equals("entity") && !checkEntity(ch)) {
				return false;
			}
			if ((tag.equals("aspect") || tag.equals("specialization"))
					&& !checkChildren(ch, new String[] { "entity" })) {
				return false;
			}
			if (tag.equals("multiAspect")) {
				if (getElementChildrenOfElement(ch, "entity").size() != 1
						|| getElementChildrenOfElement(ch, "numberComponentsVar").size() > 1) {
					reason = "multiAspect " + nm + " must hold one entity";
					return false;
				}
				if (!checkChildren(ch, new String[] { "entity", "numberComponentsVar" })) {
					return false;
				}
			}
		}
		return true;
	}

	static boolean checkEntity(Element ent) {
		if (!ent.getNodeName().equals("entity") || ent.getAttribute("name").equals("")) {
			reason = "the top element is not a named entity";
			return false;
		}
		return checkChildren(ent, new String[] { "aspect", "specialization", "multiAspect", "var" });
	}

	/** True when no entity has more than one aspect, multi-aspect or specialization. */
	public static boolean checkSingleAspOrSpec() {
		for (Object o : XMLToDom.getElementOccurrences(sesDoc, "entity")) {
			Element ent = (Element) o;
			int n = getElementChildrenOfElement(ent, "aspect").size()
					+ getElementChildrenOfElement(ent, "multiAspect").size()
					+ getElementChildrenOfElement(ent, "specialization").size();
			if (n > 1) {
				return false;
			}
		}
		return true;
	}
}
