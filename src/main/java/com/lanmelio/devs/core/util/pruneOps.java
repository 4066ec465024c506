package com.lanmelio.devs.core.util;

import java.util.Hashtable;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The current PES document: one element per name, the root element named after the root entity,
 * aspectsOfE holding the aspects and multi-aspects of E, specializations directly under their
 * entity, variables as attributes.
 */
public class pruneOps extends SESOps {

	public static Document pruneDoc;
	public static Element pruneRoot;

	public static void restorePruneDoc(String xmlFile) {
		pruneDoc = XMLToDom.getDocument(xmlFile);
		pruneRoot = pruneDoc == null ? null : pruneDoc.getDocumentElement();
	}

	public static Document getPruneDoc() {
		return pruneDoc;
	}

	public static void createPesDoc(String rootName) {
		try {
			pruneDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		}
		pruneRoot = pruneDoc.createElement(rootName);
		pruneDoc.appendChild(pruneRoot);
	}

	/** Writes pruneRoot with a DOCTYPE naming the DTD file. */
	public static void writePruneDoc(String xmlFile, String dtdFile) {
		fileHandler.writeToFile(xmlFile, DomToXML.write(pruneRoot, pruneRoot.getNodeName(), dtdFile));
	}

	/** Writes pruneRoot referring to the schema file. */
	public static void writePruneSchemaDoc(String xmlFile, String xsdFile) {
		fileHandler.writeToFile(xmlFile, DomToXML.writeSchema(pruneRoot, pruneRoot.getNodeName(), xsdFile));
	}

	/** The element children of el, in order. */
	public static LinkedList<Object> getActualChildren(Element el) {
		return XMLToDom.getElementDescendentsAtLevel(el, 1);
	}

	/** The first element of pruneDoc with that tag, or null. */
	public static Element getElementOccurrence(String tag) {
		return (Element) pruneDoc.getElementsByTagName(tag).item(0);
	}

	public static Element getPruneElement(String tag) {
		return getElementOccurrence(tag);
	}

	/** The first tag element named name that has element children, else the first so named. */
	public static Element firstInstWithChildren(Document doc, String tag, String name) {
		NodeList nl = doc.getElementsByTagName(tag);
		Element first = null;
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			if (el.getAttribute("name").equals(name)) {
				if (!getActualChildren(el).isEmpty()) {
					return el;
				}
				if (first == null) {
					first = el;
				}
			}
		}
		return first;
	}

	/** The first element with that tag that has element children, else the first one. */
	public static Element firstInstWithChildren(Document doc, String tag) {
		NodeList nl = doc.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			if (!getActualChildren((Element) nl.item(i)).isEmpty()) {
				return (Element) nl.item(i);
			}
		}
		return (Element) nl.item(0);
	}

	/** Parents of the child elements whose attribute attr contains keyword ("" matches all). */
	public static LinkedList<Object> getParentsOf(String child, String attr, String keyword) {
		LinkedList<Object> res = new LinkedList<Object>();
		NodeList nl = pruneDoc.getElementsByTagName(child);
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element) nl.item(i);
			if (el.getAttribute(attr).contains(keyword)) {
				res.add(el.getParentNode());
			}
		}
		return res;
	}

	/** Name of each element child of el mapped to its attribute attr. */
	public static Hashtable<Object, Object> getAttrValsOfChildren(Element el, String attr) {
		Hashtable<Object, Object> f = new Hashtable<Object, Object>();
		for (Object o : getActualChildren(el)) {
			Element ch = (Element) o;
			f.put(ch.getNodeName(), ch.getAttribute(attr));
		}
		return f;
	}
}
