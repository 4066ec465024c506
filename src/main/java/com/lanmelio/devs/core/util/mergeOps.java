package com.lanmelio.devs.core.util;

import java.util.LinkedList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class mergeOps extends pruneOps {

	/** Merge a new subtree using the name as the root into doc
	 * The new subtree must have its own file 
	 * corresponding to the xmlFile.  The original must
	 * be a subtree within root with the same topic node.
	 */
	public static void mergeSesDoc(String xmlFile, String type, String name) {
		Document sesDoc1 = XMLToDom.getDocument(xmlFile);
		Element prime = firstInstWithChildren(sesDoc1, type, name);
		// importNode copies the subtree into sesDoc, since DOM refuses to insert a node owned by
		// another document.
		Element newNode = (Element)sesDoc.importNode(prime,true);
		Element curr = firstInstWithChildren(sesDoc, type, name);
		Node par = curr.getParentNode();
		// A matching node must exist in both documents; it is swapped in place, keeping its
		// position among its siblings.
		par.replaceChild(newNode, curr);
		//refresh the cached name sets after the merge
		refreshNames();
    	}
	
 	public static void mergePruneDoc(String xmlFile, String tagName) {
		Document pruneDoc1 = XMLToDom.getDocument(xmlFile);
		Element prime = firstInstWithChildren(pruneDoc1, tagName);
		Element newNode = (Element)pruneDoc.importNode(prime,true);
		Element curr = getPruneElement(tagName);
		Node par = curr.getParentNode();
		par.replaceChild(newNode, curr);
	}
	
	public static void writeMergedPruneDoc(String xmlFile, String dtdFile) {
		fileHandler.writeToFile(xmlFile,DomToXML.write(pruneDoc.getDocumentElement(),pruneDoc.getDocumentElement().getNodeName(),dtdFile));
	}

	public static void addEntityToMultiAspectPruneDoc(String xmlFile, 
		String entity, String multiAspect) {
		Document pruneDoc1 = XMLToDom.getDocument(xmlFile);
		Element entElem = firstInstWithChildren(pruneDoc1, entity);
		Element newNode = (Element)pruneDoc.importNode(entElem,true);
		Element multAsp = getPruneElement(multiAspect);
		// This appends rather than replaces, so each call adds another copy under the
		// multi-aspect.
		multAsp.appendChild(newNode);
	}
	/** The two files each have a single entity followed
	by the aspect(s). Create one file whose root is named
	Entity1Entity2 and whose single aspect, Entity1Entity2asp,
	holds both entities under their original names.
	*/
	public static void mergeTwoSes(String sesFile1, String sesFile2, String sesFile3) {
		restoreSesDoc(sesFile1);
		// Both names are read before createSesDoc, because each restore replaces sesRoot.
		String entity1 = sesRoot.getAttribute("name");
		restoreSesDoc(sesFile2);
		String entity2 = sesRoot.getAttribute("name");

		createSesDoc();
		// Names are joined with no separator; entities Car and Truck give root CarTruck and aspect
		// CarTruckasp.
		sesRoot.setAttribute("name", entity1 + entity2);
		
		Element asp = sesDoc.createElement("aspect");
		asp.setAttribute("name", entity1 + entity2 + "asp");
		sesRoot.appendChild(asp);
		Element ent1 = sesDoc.createElement("entity");
		ent1.setAttribute("name", entity1);
		asp.appendChild(ent1);
		Element ent2 = sesDoc.createElement("entity");
		ent2.setAttribute("name", entity2);
		asp.appendChild(ent2);
		
		//just add the two entities below the respective ent tags
		mergeSesDoc(sesFile1, "entity", entity1);
		mergeSesDoc(sesFile2, "entity", entity2);
		writeSesDoc(sesFile3);
	}
	
		public static void mergeMultipleSes(String topname, String[] entNames, String folder) {
		// Paths are built by plain concatenation, so folder must end with a separator.
		restoreSesDoc(folder + topname + ".xml");
		//add the entities to the first aspect of the root
		LinkedList q = SESOps.getElementChildrenOfElement(sesRoot, "aspect");
		// With no aspect under the root, nothing is merged or written.
		if (q.isEmpty())
			return;
		Element first = (Element) q.getFirst();
		
		for (int i=0; i<entNames.length; i++) {
			String entName = entNames[i];
			Element ent = sesDoc.createElement("entity");
			ent.setAttribute("name", entName);
			first.appendChild(ent);
			// Each entity is read from folder + "sesFor" + name + ".xml".
			mergeSesDoc(folder + "sesFor" + entName + ".xml", "entity", entName);
		}
		writeSesDoc(folder + "sesFor" +topname + ".xml");
	}

/** The two files each have a single entity followed
by the aspect(s). Create one file whose root is named
Entity1Entity2, holding aspectsOfEntity1Entity2 with the
aspect Entity1Entity2asp that contains both entities.
*/
	public static void mergeTwoPes(String pesFile1, String pesFile2, String pesFile3) {
		restorePruneDoc(pesFile1);
		// In prune documents the element tag is the entity name, so Car and Truck give
		// aspectsOfCarTruck and CarTruckasp.
		String entity1 = pruneRoot.getNodeName();
		restorePruneDoc(pesFile2);
		String entity2 = pruneRoot.getNodeName();
		createPesDoc(entity1 + entity2);
		Element aspectsOf = pruneDoc.createElement("aspectsOf"+ entity1 + entity2);
		pruneRoot.appendChild(aspectsOf);
		Element asp = pruneDoc.createElement(entity1 + entity2 +"asp");
		aspectsOf.appendChild(asp);
		Element ent1 = pruneDoc.createElement(entity1);
		asp.appendChild(ent1);
		Element ent2 = pruneDoc.createElement(entity2);
		asp.appendChild(ent2);
		
		//just add the two entities below the respective ent tags
		mergePruneDoc(pesFile1, entity1);
		mergePruneDoc(pesFile2, entity2);
		writePruneSchemaDoc(pesFile3,"");
	}
	
	
	
	public static void main(String[] argv) {
		String folder = "C:/DEVSJAVA30-Apps/src/XML/SES/";
		restoreSesDoc(folder+"sesForUsers.xml");
		mergeSesDoc(folder+"sesForUsersTrans.xml","aspect", "usersDec");
		writeDTDToXML(folder+"sesForUsersTransDTD");
		System.exit(3);
	}
}
