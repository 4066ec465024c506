package com.lanmelio.devs.core.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * One PES document, held by this instance.
 */
public class pes {

	protected Document pruneDoc;
	protected Element pruneRoot;

	public pes(String pruneXmlFile) {
		this(XMLToDom.getDocument(pruneXmlFile));
	}

	public pes(Document doc) {
		pruneDoc = doc;
		pruneRoot = doc == null ? null : doc.getDocumentElement();
	}

	public Document getPruneDoc() {
		return pruneDoc;
	}

	/** The tree as indented text, one element a line with its attributes. */
	public String makePruneString() {
		return makePruneString(pruneRoot, "");
	}

	protected String makePruneString(Element el, String indent) {
		String s = indent + el.getNodeName();
		NamedNodeMap attrs = el.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			s = s + " " + attrs.item(i).getNodeName() + "=" + attrs.item(i).getNodeValue();
		}
		s = s + "\n";
		for (Object o : pruneOps.getActualChildren(el)) {
			s = s + makePruneString((Element) o, indent + "  ");
		}
		return s;
	}

	/** The attribute of the first element named entity, or null when there is none. */
	public String getValueOfAttributeOfFirst(String entity, String attr) {
		Element el = (Element) pruneDoc.getElementsByTagName(entity).item(0);
		return el == null ? null : el.getAttribute(attr);
	}

	/** Sets the attribute on every element named entity. */
	public void setValueOfAttribute(String entity, String attr, String val) {
		NodeList nl = pruneDoc.getElementsByTagName(entity);
		for (int i = 0; i < nl.getLength(); i++) {
			((Element) nl.item(i)).setAttribute(attr, val);
		}
	}
}
