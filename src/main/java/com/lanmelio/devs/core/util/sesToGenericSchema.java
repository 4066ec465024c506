package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes XML schemas for the PES documents of the current SES. The generic schema accepts the
 * generic PES and its prunings (see generatePrunings): aspectsOfE holds the aspects and
 * multi-aspects of E, the specializations of E sit under E, variables are attributes. The SES
 * may also hold complex elements (named complex types made of var attributes), complexReference
 * elements (an entity whose content is that named type) and simpleReference elements (a named
 * simple type restricting the XSD type given by base; in the typed schema, the content of the
 * entity that holds it).
 */
public class sesToGenericSchema extends SESOps {

	/** names of the aspects and specializations already written */
	static HashSet<Object> declared = new HashSet<Object>();
	/** declarations of the global entities */
	static String globals = "";
	/** global entities already declared */
	static Set<Object> globalSet = new HashSet<Object>();

	/** Writes stem + ".xsd"; every variable is typed xs:string, since the generic PES leaves them "". */
	public static void writeSimpleSchemaToXML(String stem) {
		if (!isLoaded()) {
			return;
		}
		fileHandler.writeToFile(stem + ".xsd", schemaHeader() + genericEntity(sesRoot, new LinkedHashSet<String>(), false)
				+ "\n</xs:schema>\n");
	}

	/** Writes stem + ".xsd" with the variables typed by their rangeSpec, and the named types. */
	public static void writeSchemaToXML(String stem) {
		if (!isLoaded()) {
			return;
		}
		String s = schemaHeader() + writeComplex(sesDoc.getElementsByTagName("complex"))
				+ writeComplexReference(sesDoc.getElementsByTagName("complexReference"))
				+ writeSimpleReference(sesDoc.getElementsByTagName("simpleReference"));
		fileHandler.writeToFile(stem + ".xsd", s + genericEntity(sesRoot, new LinkedHashSet<String>(), true) + "\n</xs:schema>\n");
	}

	static String schemaHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xs:schema xmlns:xs="
				+ DomToXML.quote("http://www.w3.org/2001/XMLSchema") + " elementFormDefault="
				+ DomToXML.quote("qualified") + ">";
	}

	static String many() {
		return "\n<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">";
	}

	static String attribute(Element var, boolean typed) {
		String range = var.getAttribute("rangeSpec");
		String type = typed && !range.equals("") ? range : "string";
		return "\n<xs:attribute name=" + DomToXML.quote(var.getAttribute("name")) + " type="
				+ DomToXML.quote("xs:" + type) + handleUse(var);
	}

	/** The element declaration of a generic PES entity, with the variables it inherits. */
	static String genericEntity(Element entity, LinkedHashSet<String> inherited, boolean typed) {
		String entNm = entity.getAttribute("name");
		Element def = getElement("entity", entNm);
		// only the typed schema declares the simple types
		String simple = typed ? handleSimpleVar(def) : "";
		String s = "\n<xs:element name=" + DomToXML.quote(entNm) + handleComplexVar(def) + ">" + simple;
		if (!handleComplexVar(def).equals("") || !simple.equals("")) {
			return s + "\n</xs:element>";
		}
		String content = "";
		String aspects = "";
		for (Object o : XMLToDom.getElementDescendentsAtLevel(def, 1)) {
			Element ch = (Element) o;
			String tag = ch.getNodeName();
			String nm = ch.getAttribute("name");
			if (tag.equals("aspect") || tag.equals("multiAspect")) {
				aspects = aspects + "\n<xs:element name=" + DomToXML.quote(nm) + ">\n<xs:complexType>" + many();
				for (Object oe : getElementChildrenOfElement(ch, "entity")) {
					aspects = aspects + genericEntity((Element) oe, new LinkedHashSet<String>(), typed);
				}
				aspects = aspects + "\n</xs:choice>";
				for (Object ov : getElementChildrenOfElement(ch, "numberComponentsVar")) {
					aspects = aspects + "\n<xs:attribute name=" + DomToXML.quote(((Element) ov).getAttribute("name"))
							+ " type=\"xs:string\"/>";
				}
				aspects = aspects + "\n<xs:attribute name=\"coupling\" type=\"xs:string\"/>\n</xs:complexType>\n</xs:element>";
			} else if (tag.equals("specialization")) {
				LinkedHashSet<String> passOn = new LinkedHashSet<String>(inherited);
				passOn.addAll(getChildrenOfElement(def, "var").stream().map(Object::toString).toList());
				content = content + "\n<xs:element name=" + DomToXML.quote(nm) + ">\n<xs:complexType>" + many();
				for (Object oe : getElementChildrenOfElement(ch, "entity")) {
					content = content + genericEntity((Element) oe, passOn, typed);
				}
				content = content + "\n</xs:choice>\n</xs:complexType>\n</xs:element>";
			}
		}
		if (!aspects.equals("")) {
			content = "\n<xs:element name=" + DomToXML.quote("aspectsOf" + entNm) + ">\n<xs:complexType>" + many()
					+ aspects + "\n</xs:choice>\n</xs:complexType>\n</xs:element>" + content;
		}
		String vars = "";
		HashSet<String> written = new HashSet<String>();
		for (Object o : getElementChildrenOfElement(def, "var")) {
			if (written.add(((Element) o).getAttribute("name"))) {
				vars = vars + attribute((Element) o, typed);
			}
		}
		for (String v : inherited) {
			if (written.add(v)) {
				vars = vars + "\n<xs:attribute name=" + DomToXML.quote(v) + " type=\"xs:string\"/>";
			}
		}
		s = s + "\n<xs:complexType>";
		if (!content.equals("")) {
			s = s + many() + content + "\n</xs:choice>";
		}
		return s + vars + "\n</xs:complexType>\n</xs:element>";
	}

	/** Named complex types: the var children of each complex element as attributes. */
	public static String writeComplex(NodeList nl) {
		String s = "";
		for (int i = 0; i < nl.getLength(); i++) {
			Element c = (Element) nl.item(i);
			s = s + "\n<xs:complexType name=" + DomToXML.quote(c.getAttribute("name")) + ">";
			for (Object o : getElementChildrenOfElement(c, "var")) {
				s = s + attribute((Element) o, true);
			}
			s = s + "\n</xs:complexType>";
		}
		return s;
	}

	/** An empty complex type for each referenced name that no complex element defines. */
	public static String writeComplexReference(NodeList nl) {
		String s = "";
		HashSet<Object> defined = getNames("complex");
		for (int i = 0; i < nl.getLength(); i++) {
			String nm = ((Element) nl.item(i)).getAttribute("name");
			if (defined.add(nm)) {
				s = s + "\n<xs:complexType name=" + DomToXML.quote(nm) + "/>";
			}
		}
		return s;
	}

	/** A named simple type for each simpleReference: a restriction of xs:base. */
	public static String writeSimpleReference(NodeList nl) {
		String s = "";
		HashSet<Object> defined = new HashSet<Object>();
		for (int i = 0; i < nl.getLength(); i++) {
			Element r = (Element) nl.item(i);
			if (defined.add(r.getAttribute("name"))) {
				String base = r.getAttribute("base").equals("") ? "string" : r.getAttribute("base");
				s = s + "\n<xs:simpleType name=" + DomToXML.quote(r.getAttribute("name")) + ">\n<xs:restriction base="
						+ DomToXML.quote("xs:" + base) + "/>\n</xs:simpleType>";
			}
		}
		return s;
	}

	/** The attribute of el when el is a tag element, else "". */
	public static String getNodeNameAttrib(Element el, String tag, String attr) {
		if (el != null && el.getNodeName().equals(tag)) {
			return el.getAttribute(attr);
		}
		return "";
	}

	/** " type=.." when the entity's content is a referenced complex type, else "". */
	public static String handleComplexVar(Element entity) {
		LinkedList<Object> refs = getElementChildrenOfElement(entity, "complexReference");
		if (refs.isEmpty()) {
			return "";
		}
		return " type=" + DomToXML.quote(((Element) refs.getFirst()).getAttribute("name"));
	}

	/** The content of an entity's declaration: the simple type it references, if any. */
	public static String handleSimpleVar(Element entity) {
		LinkedList<Object> refs = getElementChildrenOfElement(entity, "simpleReference");
		if (refs.isEmpty()) {
			return "";
		}
		return "\n<xs:simpleType>\n<xs:restriction base=" + DomToXML.quote(((Element) refs.getFirst()).getAttribute("name"))
				+ "/>\n</xs:simpleType>";
	}

	/** The end of an attribute declaration: its use, if given, and "/>". */
	public static String handleUse(Element var) {
		String s = "";
		if (!var.getAttribute("use").equals("")) {
			s = s + " use=" + DomToXML.quote(var.getAttribute("use"));
		}
		return s + "/>";
	}

	/** Names of the entity's aspects and multi-aspects. */
	public static LinkedList<Object> collectAspectsOf(Element entity) {
		LinkedList<Object> res = getChildrenOfElement(entity, "aspect");
		res.addAll(getChildrenOfElement(entity, "multiAspect"));
		return res;
	}

	/** Names of the tag children of el. */
	public static LinkedList<Object> getChildrenOfElement(Element el, String tag) {
		LinkedList<Object> res = new LinkedList<Object>();
		if (el == null) {
			return res;
		}
		for (Object o : getElementChildrenOfElement(el, tag)) {
			res.add(((Element) o).getAttribute("name"));
		}
		return res;
	}

	public static LinkedList<Object> getEntityChildrenOf(Element el) {
		return getChildrenOfElement(el, "entity");
	}

	/** The tag element with that name in sesDoc, preferring one with children; null if none. */
	public static Element getElement(String tag, String name) {
		return pruneOps.firstInstWithChildren(sesDoc, tag, name);
	}

	/** True when the name was declared before; it counts as declared from now on. */
	public static boolean isDeclared(String name) {
		return !declared.add(name);
	}
}
