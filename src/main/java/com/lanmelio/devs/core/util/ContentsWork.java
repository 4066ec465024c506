package com.lanmelio.devs.core.util;

import java.io.File;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Project folders of a modelling project and the making of a pruned entity structure (PES) from a
 * natural-language SES file and a natural-language pruning script.
 * 
 * A project "P" lives in the workspace (the system property "workspace", else the working
 * directory) as P/src/Models/txt, xml, ses, pes, java and animation.
 */
public class ContentsWork extends BasicWork {

	String folderXml;
	String folderPes;
	String folderAnimation;
	String packageNm = "Models.java.";

	public ContentsWork() {
	}

	public ContentsWork(String projectName) {
		projectNm = projectName;
		workspace = System.getProperty("workspace", System.getProperty("user.dir")) + File.separator;
		String folderModels = workspace + projectName + File.separator + "src" + File.separator + "Models" + File.separator;
		folderTxt = folderModels + "txt" + File.separator;
		folderXml = folderModels + "xml" + File.separator;
		folderSes = folderModels + "ses" + File.separator;
		folderPes = folderModels + "pes" + File.separator;
		folderJava = folderModels + "java" + File.separator;
		folderAnimation = folderModels + "animation" + File.separator;
	}

	/**
	 * Reads the SES sesFile and the pruning script pruneFile from folderTxt, writes the SES, its
	 * schema and the pruned PES to folderXml and returns the PES file. The PES stays in
	 * pruneOps.pruneDoc.
	 */
	public String createNewXMLInst(String projectName, String sesFile, String pruneFile) {
		return createNewXMLInst(projectName, sesFile, pruneFile, false);
	}

	/**
	 * With pruneLater the generic PES is written, keeping every choice open.
	 */
	public String createNewXMLInst(String projectName, String sesFile, String pruneFile, boolean pruneLater) {
		sesRelationExtend ses = new sesRelationExtend(folderTxt, sesFile);
		String xmlFile = folderXml + pruneFile.replaceFirst("\\.[^.]*$", "") + ".xml";
		String schemaFile = makeGenericPES(ses, xmlFile);
		if (!pruneLater)
			prune(ses, getPruneInfoNL(pruneFile, ses));
		pruneOps.writePruneSchemaDoc(xmlFile, schemaFile);
		return xmlFile;
	}

	/**
	 * Writes the SES and its schema beside xmlFile and leaves the generic PES in pruneOps.pruneDoc.
	 * Returns the schema file.
	 */
	String makeGenericPES(sesRelation ses, String xmlFile) {
		String folder = new File(xmlFile).getParent() + File.separator;
		String root = ses.getRootEntityName();
		ses.writeSesDoc(folder + root + "SES.xml");
		sesToGenericSchema.writeSchemaToXML(folder + root + "Schema");
		generatePruningsWInher.writeGenericPESForSchema(xmlFile, folder + root + "Schema.xsd");
		return folder + root + "Schema.xsd";
	}

	/**
	 * Applies the pruning table to pruneOps.pruneDoc from its root.
	 */
	void prune(sesRelationExtend ses, pruningTable pruningTable) {
		pruneOps.pruneRoot = pruneOps.pruneDoc.getDocumentElement();
		pruneEntity(ses, pruningTable, folderJava, packageNm, ses.getRootEntityName(), pruneOps.pruneRoot);
		accumulateAllCommonVars(ses, ses.getRootEntityName(), pruneOps.pruneRoot);
	}

	public pruningTable getPruneInfoNL(String pruneFile, sesRelationExtend ses) {
		return getPruneInfoFromText(fileHandler.readFromFile(folderTxt + pruneFile), ses);
	}

	/**
	 * Sentences end with "!". "select E from S for P [under C]* !" selects entity E of the
	 * specialization S of P, "select A from aspects for P [under C]* !" keeps aspect A of P. A spec
	 * or an aspect may be named by a part of its name. The other sentences are skipped.
	 */
	pruningTable getPruneInfoFromText(String text, sesRelation ses) {
		pruningTable pruningTable = new pruningTable();
		Pattern select = Pattern.compile("select\\s+(\\S+)\\s+from\\s+(\\S+)\\s+for\\s+(\\S+)(.*)", Pattern.DOTALL);
		for (String sentence : text.split("!")) {
			Matcher m = select.matcher(sentence.trim());
			if (!m.matches())
				continue;
			String left = m.group(1), from = m.group(2), parent = m.group(3);
			String context = toContext(m.group(4));
			String right = parent;
			if (from.equals("aspects"))
				left = fullName(ses.entityHasAspect().get(parent), left);
			else
				right = fullName(ses.entityHasSpec().get(parent), from);
			String pair = left + ", " + right;
			if (!context.equals(""))
				pair = context + ": " + pair;
			pruningTable.addPairs(parent, new String[] { pair });
		}
		return pruningTable;
	}

	/**
	 * The name among names that is part, or else that contains part.
	 */
	static String fullName(Set<Object> names, String part) {
		if (names != null && !names.contains(part))
			for (Object name : names)
				if (name.toString().contains(part))
					return name.toString();
		return part;
	}

	/**
	 * " under A under B" becomes "A.B"; no "under" gives "".
	 */
	static String toContext(String underString) {
		String context = "";
		String[] groups = underString.split("under ");
		for (int i = 1; i < groups.length; i++)
			context += (context.equals("") ? "" : ".") + groups[i].trim();
		return context;
	}

	/**
	 * Keeps the chosen entity of each specialization and the chosen aspect of the entity element
	 * el, as the pruning table directs for the entity, then goes on below. Choices without a
	 * directive stay open.
	 */
	public void pruneEntity(sesRelationExtend ses, pruningTable pruningTable, String folderJava, String packageNm,
			String entity, Element el) {
		String[] pairs = pruningTable.getPairs(entity);
		Set<Object> specs = ses.entityHasSpec().get(entity);
		Set<Object> asps = ses.entityHasAspect().get(entity);
		if (pairs != null)
			for (String str : pairs) {
				String context = "";
				String rem = str;
				int indc = str.indexOf(":");
				if (indc > -1) {
					context = str.substring(0, indc).trim();
					rem = str.substring(indc + 1).trim();
				}
				if (!context.equals("") && !isElementInContext(el, context + "."))
					continue;
				int ind = rem.indexOf(",");
				String left = rem.substring(0, ind).trim();
				String right = rem.substring(ind + 1).trim();
				if (specs != null && specs.contains(right))
					for (Object o : pruneOps.getActualChildren(el))
						if (((Element) o).getNodeName().equals(right))
							keepOnly((Element) o, left, null);
				if (asps != null && asps.contains(left) && right.equals(entity))
					for (Object o : pruneOps.getActualChildren(el))
						if (((Element) o).getNodeName().equals("aspectsOf" + entity))
							keepOnly((Element) o, left, asps);
			}
		for (Object o : pruneOps.getActualChildren(el))
			for (Object c : pruneOps.getActualChildren((Element) o)) {
				Element ch = (Element) c;
				if (isEntityElement(ch))
					pruneEntity(ses, pruningTable, folderJava, packageNm, ch.getNodeName(), ch);
				else // an aspect or multi-aspect under aspectsOf<entity>
					for (Object e : pruneOps.getActualChildren(ch))
						pruneEntity(ses, pruningTable, folderJava, packageNm, ((Element) e).getNodeName(), (Element) e);
			}
	}

	/**
	 * Removes the children of parent other than the one named name; with among, only those whose
	 * names are in it.
	 */
	static void keepOnly(Element parent, String name, Set<Object> among) {
		for (Object o : pruneOps.getActualChildren(parent)) {
			Element ch = (Element) o;
			if (!ch.getNodeName().equals(name) && (among == null || among.contains(ch.getNodeName())))
				parent.removeChild(ch);
		}
	}

	/**
	 * An entity chosen from a specialization gets the variables (attributes) of the general entity
	 * that it does not have itself, down the whole tree.
	 */
	public void accumulateAllCommonVars(sesRelationExtend ses, String entity, Element el) {
		Set<Object> specs = ses.entityHasSpec().get(entity);
		NamedNodeMap attrs = el.getAttributes();
		for (Object o : pruneOps.getActualChildren(el)) {
			Element ch = (Element) o;
			boolean isSpec = specs != null && specs.contains(ch.getNodeName());
			for (Object c : pruneOps.getActualChildren(ch)) {
				Element gc = (Element) c;
				if (isSpec)
					for (int i = 0; i < attrs.getLength(); i++)
						if (!gc.hasAttribute(attrs.item(i).getNodeName()))
							gc.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
				if (isEntityElement(gc))
					accumulateAllCommonVars(ses, gc.getNodeName(), gc);
				else
					for (Object e : pruneOps.getActualChildren(gc))
						accumulateAllCommonVars(ses, ((Element) e).getNodeName(), (Element) e);
			}
		}
	}

	/**
	 * The element and all its descendant elements, in document order.
	 */
	public LinkedList<Object> getAllChildrenAndSelf(Element el) {
		LinkedList<Object> q = new LinkedList<Object>();
		q.add(el);
		for (Object o : pruneOps.getActualChildren(el))
			q.addAll(getAllChildrenAndSelf((Element) o));
		return q;
	}

	/**
	 * underSeq "A.B." holds when the nearest entity above el is A and the next one is B; "" always
	 * holds.
	 */
	public boolean isElementInContext(Element el, String underSeq) {
		Node n = el.getParentNode();
		for (String name : underSeq.split("\\.")) {
			if (name.equals(""))
				continue;
			while (n instanceof Element && !isEntityElement((Element) n))
				n = n.getParentNode();
			if (!(n instanceof Element) || !n.getNodeName().equals(name))
				return false;
			n = n.getParentNode();
		}
		return true;
	}

	public boolean entityPresentUnderElement(String entity, Element el) {
		return el.getElementsByTagName(entity).getLength() > 0;
	}

	/**
	 * In a PES an entity holds aspectsOf<entity> and its specializations; aspectsOf<entity> holds
	 * aspects and multi-aspects; these and the specializations hold entities.
	 */
	static boolean isEntityElement(Element el) {
		Node par = el.getParentNode();
		if (!(par instanceof Element))
			return true;
		return !par.getNodeName().startsWith("aspectsOf") && !isEntityElement((Element) par);
	}
}
