package com.lanmelio.devs.core.util;

import java.io.File;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses XML files into DOM documents and finds elements in them.
 */
public class XMLToDom {

	/** The parsed file, or null when it cannot be read; a DTD named in its DOCTYPE is not loaded. */
	public static Document getDocument(String file) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			return b.parse(new File(file));
		} catch (Exception e) {
			System.out.println("Cannot parse " + file + ": " + e);
			return null;
		}
	}

	/** Element descendants of el at depth level (1 = its element children), in document order. */
	public static LinkedList<Object> getElementDescendentsAtLevel(Element el, int level) {
		LinkedList<Object> res = new LinkedList<Object>();
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				if (level <= 1) {
					res.add(n);
				} else {
					res.addAll(getElementDescendentsAtLevel((Element) n, level - 1));
				}
			}
		}
		return res;
	}

	/** All elements of the document with that tag, in document order. */
	public static LinkedList<Object> getElementOccurrences(Document doc, String tag) {
		LinkedList<Object> res = new LinkedList<Object>();
		NodeList nl = doc.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) {
			res.add(nl.item(i));
		}
		return res;
	}
}
