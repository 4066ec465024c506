/*
 * Turns a copy of a system entity structure into one pruned instance by random choice: each
 * specialization keeps one entity and each entity keeps one aspect, picked by a generator with a
 * fixed seed. Multi-aspects start empty and are filled by building a nested pruned copy from the
 * first entity that the kept original lists under them, and that copy is pruned and filled the
 * same way. convertEntity then walks aspects, multi-aspects, specializations and variables
 * recursively to write the pruned relations into a fresh DOM tree, and the multi-aspect copies
 * write into the same document. The tree is built on the first print or write and handed to SESOps
 * or pruneOps, which print or save it.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class pesRelation extends sesRelation {

	/**
	 * Shared by every random pick and seeded with 32 in the no-arg constructor, so the same input
	 * gives the same picks from run to run.
	 */
	protected Random r;
	
	/**
	 * Unpruned copy of the structure, kept so multi-aspects can still find their entities after
	 * this object's own relations are narrowed.
	 */
	protected sesRelation originalSes;

	protected Document pruneDoc;

	protected Element pruneRoot;

	/** Create a random generator with a fixed seed */
	
	public pesRelation() {
		r = new Random(32L);
	}

	/**
	 * The structure is copied twice, once into originalSes and once into this object's relations;
	 * the multi-aspect map is then emptied so every multi-aspect starts unfilled.
	 */
	public pesRelation(sesRelation ses) {
		this();
		originalSes = ses.makeCopy();
		copyFrom(ses);
		multiAspectHasEntity = new Hashtable();
	}
	
	/**
	 * Adds one pruned copy built from the first entity the original lists under the multi-aspect;
	 * an empty set adds nothing, and a name the original lacks makes get return null so the
	 * iterator call fails.
	 */
	public void addPesToMultiAspect(String multiAspect) {
		Set ents = originalSes.multiAspectHasEntity.get(multiAspect);
		Iterator it = ents.iterator();
		if (it.hasNext()) {
			String entity = (String)it.next();
			// The nested copy is rooted at that entity, and its constructor empties its own
			// multi-aspects, so fillAllMultiAspects below fills them recursively.
			sesRelation ses = originalSes.substructure(entity);
			pesRelation pes = new pesRelation(ses);
			// the copy is pruned as this one is
			pes.pruneAllSpecs();
			pes.pruneAllAspectsFromEntities();
			pes.fillAllMultiAspects();
			// Adds to the existing set or creates one, so copies already stored under the same key
			// are kept.
			if (multiAspectHasEntity.containsKey(multiAspect)) {
				multiAspectHasEntity.get(multiAspect).add(pes);
			} else {
				HashSet valSet = new HashSet();
				valSet.add(pes);
				multiAspectHasEntity.put(multiAspect,valSet);
			}
		} 
	}
	
	
	public void addPesToMultiAspect(pesRelation pes,String multiAspect) {
			if (multiAspectHasEntity.containsKey(multiAspect)) {
				multiAspectHasEntity.get(multiAspect).add(pes);
			} else {
				HashSet valSet = new HashSet();
				valSet.add(pes);
				multiAspectHasEntity.put(multiAspect,valSet);
			}
	}	
	
	/**
	 * Returns the first pesRelation found in the multi-aspect's set, or null if it holds none; an
	 * unknown name fails at ents.iterator().
	 */
	public pesRelation getPesAtMultiAspect(String multiAspect) {
		Set ents = multiAspectHasEntity.get(multiAspect);
		Iterator it = ents.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof pesRelation) {
				return (pesRelation) obj;
			}
		}
		return null;
	}
	
	/**
	 * Returns "" for a specialization with no entities, so the narrowing step that receives it
	 * changes nothing.
	 */
	public String pickFromSpec(String specIDNm) {
		HashSet es = new HashSet(specHasEntity.get(specIDNm));
		if (es.isEmpty()) return "";
		return selectFrom(es);
	}
	
	/**
	 * A single element is returned without drawing from r; otherwise an index is drawn, e.g. three
	 * entities give nextInt(3), which is 0 to 2. Callers pass only non-empty sets, since
	 * nextInt(0) throws.
	 */
	public String selectFrom(HashSet<Object> es) {
		String[] array = stringOps.toStringArray(es);
		LinkedList q = stringOps.toQueue(array);
		if (q.size() == 1) {
			return (String)(q.getFirst());
		} else {
			return (String)(q.get(r.nextInt(q.size())));
		}
	}
	
	public String pickFromEnt(String entIDNm) {
		HashSet es = new HashSet(entityHasAspect.get(entIDNm));
		if (es.isEmpty()) return "";
		return selectFrom(es);
	}
	
	/**
	 * Narrows a specialization to the single entity entNm when it is one of its choices; otherwise
	 * the map is left as is.
	 */
	public void pruneEntityFromSpec(String entNm,String specNm) {
		HashSet es = new HashSet(specHasEntity.get(specNm));
		if (es.contains(entNm)) {
			if (specHasEntity.containsKey(specNm)) {
				// Removing the key first makes the next check fail, so the spec is mapped to a
				// fresh set holding only entNm, e.g. {A,B,C} with B picked becomes {B}.
				specHasEntity.remove(specNm);
			}
			if (specHasEntity.containsKey(specNm)) {
				specHasEntity.get(specNm).add(entNm);
			} else {
				HashSet valSet = new HashSet();
				valSet.add(entNm);
				specHasEntity.put(specNm,valSet);
			}
		}
	}
	
	/**
	 * Only values in specHasEntity are replaced, never specNames itself, so iterating the shared
	 * set directly is not disturbed.
	 */
	public void pruneAllSpecs() {
		HashSet es = specNames;
		Iterator i = es.iterator();
		while (i.hasNext()) {
			String specIDNm = (String)i.next();
			pruneEntityFromSpec(pickFromSpec(specIDNm),specIDNm);
		}
	}	

	
	/**
	 * Same narrowing applied to an entity's aspects: {X,Y} with Y picked becomes {Y}, and a name
	 * that is not present leaves the set unchanged.
	 */
	public void pruneAspectFromEntity(String aspIDNm,String entIDNm) {
		HashSet es = new HashSet(entityHasAspect.get(entIDNm));
		if (es.contains(aspIDNm)) {
			if (entityHasAspect.containsKey(entIDNm)) {
				entityHasAspect.remove(entIDNm);
			}
			if (entityHasAspect.containsKey(entIDNm)) {
				entityHasAspect.get(entIDNm).add(aspIDNm);
			} else {
				HashSet valSet = new HashSet();
				valSet.add(aspIDNm);
				entityHasAspect.put(entIDNm,valSet);
			}
		}
	}
	
	public void pruneAllAspectsFromEntities() {
		Iterator i = entityNames.iterator();
		while (i.hasNext()) {
			String entIDNm = (String)i.next();
			pruneAspectFromEntity(pickFromEnt(entIDNm),entIDNm);
		}
	}

	/**
	 * If the factory fails, the trace is printed and pruneDoc and pruneRoot keep their previous
	 * values.
	 */
	public void createPruneDoc() {
		DocumentBuilderFactory factory =
			DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", null);
		try {
		  DocumentBuilder builder = factory.newDocumentBuilder();
		  pruneDoc = builder.newDocument();
		  pruneRoot = pruneDoc.createElement(rootEntityName);
		  pruneDoc.appendChild(pruneRoot);
		}
		catch (ParserConfigurationException pce) {
		  pce.printStackTrace();
		}
	}
	
	/**
	 * A new document is made on each call, so repeated calls rebuild the tree from the current
	 * relations.
	 */
	@Override
	public void toDOM() {
		createPruneDoc();
		convertEntity(pruneRoot,rootEntityName);
	}
	
	/**
	 * Children are appended in order: an aspectsOf element (e.g. "aspectsOfcar" for entity car), a
	 * second element of the same name for multi-aspects, then specializations, then variables as
	 * empty attributes. Empty aspect sets are skipped, but specs and vars are iterated without a
	 * check, so each entity needs entries in those maps.
	 */
	@Override
	public void convertEntity(Element el,String entity) {
		Set aspects = entityHasAspect.get(entity);
		if (!aspects.isEmpty()) {
		String chNm = "aspectsOf"+entity;
		Element aspof = pruneDoc.createElement(chNm);
		el.appendChild(aspof);
		Iterator ia = aspects.iterator();
		while (ia.hasNext()) {
			String aspNm = (String)ia.next();
			Element aspect = pruneDoc.createElement(aspNm);
			aspof.appendChild(aspect);
			convertAspect(aspect,aspNm);
		}
		}
		Set multiAspects = entityHasMultiAspect.get(entity);
		if (!multiAspects.isEmpty()) {
		String chNm = "aspectsOf"+entity;
		Element aspof = pruneDoc.createElement(chNm);
		el.appendChild(aspof);
		Iterator im = multiAspects.iterator();
		while (im.hasNext()) {
			String aspNm = (String)im.next();
			Element aspect = pruneDoc.createElement(aspNm);
			aspof.appendChild(aspect);
			convertMultiAspect(aspect,aspNm);
		}
		}
		Set specs = entityHasSpec.get(entity);
		Iterator is = specs.iterator();
		while (is.hasNext()) {
			String specNm = (String)is.next();
			Element spec = pruneDoc.createElement(specNm);
			el.appendChild(spec);
			convertSpec(spec,specNm);
		}
		Set vars = entityHasVar.get(entity);
		Iterator iv = vars.iterator();
		while (iv.hasNext()) {
			Object varNmOrAtt = iv.next();
			if (varNmOrAtt instanceof String) {
				el.setAttribute((String)varNmOrAtt,"");
			} else {
				// variables may be given as a NamedNodeMap of attributes;
				// the value of its "name" attribute becomes the attribute name
				NamedNodeMap attributes = (NamedNodeMap)varNmOrAtt;
				if (attributes == null) {
					continue;
				}
				for (int i=0;i<attributes.getLength();i++) {
					Attr attr = (Attr)attributes.item(i);
					String name = attr.getName();
					if (name.equals("name")) {
						String val = attr.getValue();
						el.setAttribute(val,"");
					}
				}
			}
				
		}
	}
	
	/**
	 * getAttribute returns "" when unset, so two couplings give "\n{...}\n{...}" with a leading
	 * line break; each entity of the aspect is then written recursively.
	 */
	@Override
	public void convertAspect(Element el,String aspect) {
		HashSet es = new HashSet(aspectHasCoupling.get(aspect));
		Iterator it = es.iterator();
		while (it.hasNext()) {
			Hashtable f = (Hashtable)it.next();
			String coupling = el.getAttribute("coupling");
			el.setAttribute("coupling",coupling+"\n"+f.toString());
		}
		Set entities = aspectHasEntity.get(aspect);
		Iterator ia = entities.iterator();
		while (ia.hasNext()) {
			String entNm = (String)ia.next();
			Element entity = pruneDoc.createElement(entNm);
			el.appendChild(entity);
			convertEntity(entity,entNm);
		}	
	}
	
	@Override
	public void convertMultiAspect(Element el,String aspect) {
		HashSet es = new HashSet(aspectHasCoupling.get(aspect));
		Iterator it = es.iterator();
		while (it.hasNext()) {
			Hashtable f = (Hashtable)it.next();
			String coupling = el.getAttribute("coupling");
			el.setAttribute("coupling",coupling+"\n"+f.toString());
		}
		// an unfilled multi-aspect is written with no copies
		Set pess = multiAspectHasEntity.containsKey(aspect) ? multiAspectHasEntity.get(aspect) : new HashSet();
		// the first variable of the multi-aspect holds the count
		String numVar = (String) ((new LinkedList(multiAspectHasVar.get(aspect))).getFirst());
		// E.g. two copies write "2" and an unfilled multi-aspect writes "0".
		el.setAttribute(numVar,""+pess.size());
		Iterator ip = pess.iterator();
		while (ip.hasNext()) {
			pesRelation pes = (pesRelation)ip.next();
			Element entity = pruneDoc.createElement(pes.rootEntityName);
			el.appendChild(entity);
			// the copy writes into this document
			pes.pruneDoc = pruneDoc;
			pes.convertEntity(entity,pes.rootEntityName);		
		}	
	}
	
	/**
	 * After pruneAllSpecs, a specialization that had choices has one child here.
	 */
	@Override
	public void convertSpec(Element el,String spec) {
		Set entities = specHasEntity.get(spec);
		Iterator ia = entities.iterator();
		while (ia.hasNext()) {
			String entNm = (String)ia.next();
			Element entity = pruneDoc.createElement(entNm);
			el.appendChild(entity);
			convertEntity(entity,entNm);
		}	
	}
	
	/**
	 * Points SESOps at this tree before printing, replacing the document it held.
	 */
	@Override
	public void printTree() {
		if (pruneDoc == null) toDOM();
		SESOps.sesDoc = pruneDoc;
		SESOps.sesRoot = pruneRoot;
		SESOps.printTree();
	}
	
	/**
	 * pruneOps gets this object's name sets by reference, along with the tree, before writing
	 * xmlFile against dtdFile.
	 */
	public void writePruneDoc(String xmlFile,String dtdFile) {
		if (pruneDoc == null) toDOM();
		pruneOps.pruneDoc = pruneDoc;
		pruneOps.pruneRoot = pruneRoot;
		// copy database
		pruneOps.entityNames = entityNames;
		pruneOps.aspectNames = aspectNames;
		pruneOps.multiAspectNames = multiAspectNames;
		pruneOps.specNames = specNames;
		pruneOps.varNames = varNames;
		pruneOps.allNames = allNames;
		pruneOps.writePruneDoc(xmlFile,dtdFile);
	}
	
	/**
	 * A multi-aspect counts as unfilled when it has no entry or an empty set.
	 */
	public HashSet<Object> unfilledMultiAspects() {
		HashSet es = new HashSet();
		Iterator it = multiAspectNames.iterator();
		while (it.hasNext()) {
			String multiAsp = (String)it.next();
			Set pes = multiAspectHasEntity.get(multiAsp);
			if (pes == null || pes.isEmpty()) es.add(multiAsp);
		}
		return es;
	}
	
	/**
	 * Each copy fills its own multi-aspects while it is built, so one call fills the whole nested
	 * structure.
	 */
	public void fillAllMultiAspects() {
		HashSet es = unfilledMultiAspects();
		Iterator it = es.iterator();
		while (it.hasNext()) {
			String multiAsp = (String)it.next();
			addPesToMultiAspect(multiAsp);
		}
	}
 		
	@Override
	public String toString() {
		String s = "\n ===============================================";
		s = s + "\n Relations for " + rootEntityName;
		s = s + "\n ===============================================";
		s = s + "\n entityHasAspect \n" + entityHasAspect();
		s = s + "\n entityHasMultiAspect \n" + entityHasMultiAspect();
		s = s + "\n entityHasSpec \n" + entityHasSpec();
		s = s + "\n entityHasVar \n" + entityHasVar();
		s = s + "\n aspectHasEntity \n" + aspectHasEntity();
		s = s + "\n multiAspectHasEntity \n" + multiAspectHasEntity();
		s = s + "\n multiAspectHasVar \n" + multiAspectHasVar();
		s = s + "\n specHasEntity \n" + specHasEntity();
		return s;
	}

	/**
	 * Only originalSes is set, read from sesFile; this object's own relations stay as the no-arg
	 * constructor leaves them.
	 */
	public pesRelation(pes prune,String sesFile) {
		this();
		originalSes = new sesRelation(sesFile);
	}

	public pesRelation(String pruneFile,String sesFile) {
		this(new pes(pruneFile),sesFile);
	}
	
	/**
	 * Exits at once with status 3.
	 */
	public static void main(String[] argv) {
		System.exit(3);
	}
	
}
