package com.lanmelio.devs.core.util;

import java.util.LinkedHashSet;

import org.w3c.dom.Element;

/**
 * Writes the generic PES of the current SES: every choice kept, one template entity under each
 * multi-aspect, variables as empty attributes. The PES stays in pruneDoc.
 */
public class generatePrunings extends pruneOps {

	/** Writes nothing when no SES is loaded. */
	public static void writeGenericPES(String xmlFile, String dtdFile) {
		if (makeGenericPES(false)) {
			writePruneDoc(xmlFile, dtdFile);
		}
	}

	public static void writeGenericPESForSchema(String xmlFile, String xsdFile) {
		if (makeGenericPES(false)) {
			writePruneSchemaDoc(xmlFile, xsdFile);
		}
	}

	/** With inheritance, the entities of a specialization also get the variables of its entity. */
	static boolean makeGenericPES(boolean inherit) {
		if (!isLoaded()) {
			return false;
		}
		createPesDoc(sesRoot.getAttribute("name"));
		convertEntity(sesRoot, pruneRoot, new LinkedHashSet<String>(), inherit);
		return true;
	}

	/** The element of the entity with the structure below it, when the SES names it more than once. */
	static Element definitionOf(Element ent) {
		if (!getActualChildren(ent).isEmpty()) {
			return ent;
		}
		return firstInstWithChildren(ent.getOwnerDocument(), "entity", ent.getAttribute("name"));
	}

	static void convertEntity(Element sesEnt, Element el, LinkedHashSet<String> inherited, boolean inherit) {
		Element def = definitionOf(sesEnt);
		LinkedHashSet<String> vars = new LinkedHashSet<String>(inherited);
		for (Object o : getElementChildrenOfElement(def, "var")) {
			vars.add(((Element) o).getAttribute("name"));
		}
		for (String v : vars) {
			el.setAttribute(v, "");
		}
		Element aspectsOf = null;
		for (Object o : getActualChildren(def)) {
			Element ch = (Element) o;
			String tag = ch.getNodeName();
			if (!tag.equals("aspect") && !tag.equals("multiAspect") && !tag.equals("specialization")) {
				continue;
			}
			Element chEl = pruneDoc.createElement(ch.getAttribute("name"));
			if (tag.equals("specialization")) {
				el.appendChild(chEl);
			} else {
				if (aspectsOf == null) {
					aspectsOf = pruneDoc.createElement("aspectsOf" + el.getNodeName());
					el.appendChild(aspectsOf);
				}
				aspectsOf.appendChild(chEl);
				if (ch.hasAttribute("coupling")) {
					chEl.setAttribute("coupling", ch.getAttribute("coupling"));
				}
			}
			for (Object oc : getActualChildren(ch)) {
				Element sub = (Element) oc;
				if (sub.getNodeName().equals("numberComponentsVar")) {
					chEl.setAttribute(sub.getAttribute("name"), "");
				} else if (sub.getNodeName().equals("entity")
						&& !(tag.equals("multiAspect") && chEl.hasChildNodes())) {
					Element subEl = pruneDoc.createElement(sub.getAttribute("name"));
					chEl.appendChild(subEl);
					boolean passOn = inherit && tag.equals("specialization");
					convertEntity(sub, subEl, passOn ? vars : new LinkedHashSet<String>(), inherit);
				}
			}
		}
	}
}
