/*
 * Turns a DOM element tree into indented XML text. Both public writers add an XML declaration and
 * hand the root to the recursive writeElement with an empty indent. write also adds a DOCTYPE that
 * names the DTD file. writeSchema passes the XML Schema instance attributes, which are added to
 * the root element only.
 */
package com.lanmelio.devs.core.util;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a DOM tree as indented XML text.
 */
public class DomToXML {

	/** XML text of root with a DOCTYPE naming the DTD file. */
	public static String write(Element root, String rootName, String dtdFile) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE " + rootName + " SYSTEM "
				+ quote(dtdFile) + ">\n" + writeElement(root, "", "");
	}

	/** XML text of root that refers to the schema file (no namespace). */
	public static String writeSchema(Element root, String rootName, String xsdFile) {
		String schemaAttrs = " xmlns:xsi=" + quote("http://www.w3.org/2001/XMLSchema-instance")
				+ " xsi:noNamespaceSchemaLocation=" + quote(xsdFile);
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + writeElement(root, "", schemaAttrs);
	}

	public static String quote(String s) {
		return "\"" + s + "\"";
	}

	static String writeElement(Element el, String indent, String extraAttrs) {
		String s = indent + "<" + el.getNodeName() + extraAttrs;
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			// Skips an attribute already given in extraAttrs, so writeSchema never writes
			// xmlns:xsi or the schema location twice on the root.
			if (extraAttrs.contains(" " + a.getNodeName() + "=")) {
				continue;
			}
			// Newlines become character references, so a reparse does not normalise them into
			// spaces.
			s += " " + a.getNodeName() + "=" + quote(escape(a.getNodeValue()).replace("\n", "&#10;"));
		}
		String body = "";
		boolean hasElements = false;
		NodeList nl = el.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node n = nl.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				hasElements = true;
				body += writeElement((Element) n, indent + "  ", "");
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				// Text is trimmed, so whitespace-only nodes left by indentation disappear.
				if (!n.getNodeValue().trim().equals("")) {
					body += escape(n.getNodeValue().trim());
				}
			}
		}
		// An element with neither child elements nor text closes itself, as in <a x="1"/>.
		if (body.equals("")) {
			return s + "/>\n";
		}
		// Child elements go on their own lines and the closing tag is indented to match, while
		// text-only content stays on one line.
		if (hasElements) {
			return s + ">\n" + body + indent + "</" + el.getNodeName() + ">\n";
		}
		return s + ">" + body + "</" + el.getNodeName() + ">\n";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
