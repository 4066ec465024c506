/*
 * Keeps one SES document at a time in static fields that all callers share. restoreSesDoc or
 * createSesDoc sets sesDoc and sesRoot, and restoreSesDoc also rebuilds the name sets through
 * refreshNames; createSesDoc leaves the sets as they were. writeDTDToXML walks the tree from
 * sesRoot through collectDTD, declaring each element and attribute of the PES documents. printTree
 * and writeSesDoc render the current tree.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The current SES document (SES XML: entity, aspect, specialization, multiAspect and var elements,
 * each with a name) and the names it uses.
 */
public class SESOps {

	public static Document sesDoc;
	/** the top entity element */
	public static Element sesRoot;

	public static HashSet<Object> entityNames = new HashSet<Object>();
	public static HashSet<Object> aspectNames = new HashSet<Object>();
	public static HashSet<Object> specNames = new HashSet<Object>();
	public static HashSet<Object> multiAspectNames = new HashSet<Object>();
	public static HashSet<Object> varNames = new HashSet<Object>();
	public static HashSet<Object> allNames = new HashSet<Object>();

	public static void restoreSesDoc(String xmlFile) {
		sesDoc = XMLToDom.getDocument(xmlFile);
		// Resets sesRoot before the checks, so a failed parse leaves no root from an earlier
		// document and isLoaded then reports false.
		sesRoot = null;
		if (sesDoc != null) {
			sesRoot = sesDoc.getDocumentElement();
			// When the top element is a wrapper, as createSesDoc makes, the first entity element
			// in document order becomes the root; if there is none, sesRoot stays null.
			if (!sesRoot.getNodeName().equals("entity")) {
				sesRoot = (Element) sesDoc.getElementsByTagName("entity").item(0);
			}
		}
		refreshNames();
	}

	static void refreshNames() {
		// Starts a fresh set so names from an earlier document do not linger; variable names are
		// never added to allNames.
		allNames = new HashSet<Object>();
		entityNames = getNames("entity");
		allNames.addAll(entityNames);
		aspectNames = getNames("aspect");
		allNames.addAll(aspectNames);
		specNames = getNames("specialization");
		allNames.addAll(specNames);
		multiAspectNames = getNames("multiAspect");
		allNames.addAll(multiAspectNames);
		varNames = getNames("var");
	}

	/** False, with a message, when no SES document is loaded. */
	static boolean isLoaded() {
		if (sesRoot == null) {
			System.out.println("No SES is loaded");
		}
		return sesRoot != null;
	}

	public static void writeSesDoc(String xmlFile) {
		// Writes from the document element, so a wrapper made by createSesDoc is written too; no
		// DOCTYPE is added.
		fileHandler.writeToFile(xmlFile,
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + DomToXML.writeElement(sesDoc.getDocumentElement(), "", ""));
	}

	/** A new document: a wrapper element holding the top entity, which the caller names. */
	public static void createSesDoc() {
		try {
			sesDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		}
		Element wrapper = sesDoc.createElement("ses");
		sesDoc.appendChild(wrapper);
		sesRoot = sesDoc.createElement("entity");
		wrapper.appendChild(sesRoot);
	}

	public static HashSet<Object> getNames(String tag) {
		HashSet<Object> res = new HashSet<Object>();
		// With no document, every name set comes out empty.
		if (sesDoc == null) {
			return res;
		}
		NodeList nl = sesDoc.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			// Being a set, a name used by several elements appears once.
			res.add(((Element) nl.item(i)).getAttribute("name"));
		}
		return res;
	}

	public static LinkedList<Object> getElementChildrenOfElement(Element el, String tag) {
		LinkedList<Object> res = new LinkedList<Object>();
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			// Takes only direct children, unlike getElementsByTagName, which searches all
			// descendants.
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(tag)) {
				res.add(n);
			}
		}
		return res;
	}

	/** Prints the tree below sesRoot, one element a line, indented by depth. */
	public static void printTree() {
		System.out.print(treeString(sesRoot, ""));
	}

	static String treeString(Element el, String indent) {
		String s = indent + el.getNodeName();
		if (el.hasAttribute("name")) {
			s = s + " " + el.getAttribute("name");
		}
		s = s + "\n";
		// Level 1 yields the direct element children in document order.
		for (Object o : XMLToDom.getElementDescendentsAtLevel(el, 1)) {
			s = s + treeString((Element) o, indent + "  ");
		}
		return s;
	}

	/**
	 * Writes stem + ".dtd": the DTD of the PES documents of sesDoc. An entity E holds aspectsOfE
	 * (its aspects and multi-aspects) and its specializations; an aspect or specialization holds
	 * its entities; a multi-aspect holds copies of its entity and has its count variable as an
	 * attribute; variables are attributes of their entity.
	 */
	public static void writeDTDToXML(String stem) {
		if (!isLoaded()) {
			return;
		}
		// declare fills both tables together, so every name in order has an entry in each; order
		// keeps first-seen order, which lists elements from the root down.
		Hashtable<String, LinkedHashSet<String>> children = new Hashtable<String, LinkedHashSet<String>>();
		Hashtable<String, LinkedHashSet<String>> attributes = new Hashtable<String, LinkedHashSet<String>>();
		LinkedList<String> order = new LinkedList<String>();
		collectDTD(sesRoot, children, attributes, order);
		String s = "";
		for (String nm : order) {
			LinkedHashSet<String> chs = children.get(nm);
			// An entity with only variables gets, for example, "<!ELEMENT E EMPTY>" followed by an
			// ATTLIST of its variables.
			if (chs.isEmpty()) {
				s = s + "<!ELEMENT " + nm + " EMPTY>\n";
			} else {
				// Allows the listed children in any number and order, as in "(A|B)*".
				s = s + "<!ELEMENT " + nm + " (" + String.join("|", chs) + ")*>\n";
			}
			LinkedHashSet<String> atts = attributes.get(nm);
			if (!atts.isEmpty()) {
				s = s + "<!ATTLIST " + nm;
				for (String a : atts) {
					s = s + "\n  " + a + " CDATA #IMPLIED";
				}
				s = s + ">\n";
			}
		}
		fileHandler.writeToFile(stem + ".dtd", s);
	}

	static void declare(String nm, Hashtable<String, LinkedHashSet<String>> children,
			Hashtable<String, LinkedHashSet<String>> attributes, LinkedList<String> order) {
		// A name met again, such as an entity reused under two aspects, keeps its first sets, and
		// later children and attributes join those same sets.
		if (!children.containsKey(nm)) {
			children.put(nm, new LinkedHashSet<String>());
			attributes.put(nm, new LinkedHashSet<String>());
			order.add(nm);
		}
	}

	static void collectDTD(Element ent, Hashtable<String, LinkedHashSet<String>> children,
			Hashtable<String, LinkedHashSet<String>> attributes, LinkedList<String> order) {
		String entNm = ent.getAttribute("name");
		declare(entNm, children, attributes, order);
		for (Object o : XMLToDom.getElementDescendentsAtLevel(ent, 1)) {
			Element ch = (Element) o;
			String tag = ch.getNodeName();
			String nm = ch.getAttribute("name");
			if (tag.equals("var")) {
				attributes.get(entNm).add(nm);
				continue;
			}
			// Other tags, such as a numberComponentsVar placed directly under an entity, declare
			// nothing.
			if (!tag.equals("aspect") && !tag.equals("multiAspect") && !tag.equals("specialization")) {
				continue;
			}
			declare(nm, children, attributes, order);
			if (tag.equals("specialization")) {
				children.get(entNm).add(nm);
			} else {
				// Aspects and multi-aspects share one aspectsOf<entity> element. Every aspect gets
				// a coupling attribute, while a multi-aspect gets one only when its SES element
				// has one.
				declare("aspectsOf" + entNm, children, attributes, order);
				children.get(entNm).add("aspectsOf" + entNm);
				children.get("aspectsOf" + entNm).add(nm);
				if (ch.hasAttribute("coupling") || tag.equals("aspect")) {
					attributes.get(nm).add("coupling");
				}
			}
			for (Object oc : XMLToDom.getElementDescendentsAtLevel(ch, 1)) {
				Element sub = (Element) oc;
				if (sub.getNodeName().equals("entity")) {
					children.get(nm).add(sub.getAttribute("name"));
					collectDTD(sub, children, attributes, order);
				} else if (sub.getNodeName().equals("numberComponentsVar")) {
					attributes.get(nm).add(sub.getAttribute("name"));
				}
			}
		}
	}
}
