package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An entity structure held as name sets and relation tables: entities have aspects, multi-aspects,
 * specializations and variables; aspects, multi-aspects and specializations have entities.
 * Every entity has an entry, possibly empty, in each entity table, and likewise for aspects,
 * multi-aspects and specializations. The tables returned by the accessors are the live ones.
 * Couplings of an aspect are Hashtables with the keys source, outport, destination and inport.
 * Ranges of variables are kept under "Entity.var".
 */
public class sesRelation {

	protected String rootEntityName = "";

	protected HashSet<Object> entityNames = new HashSet<Object>();
	protected HashSet<Object> aspectNames = new HashSet<Object>();
	protected HashSet<Object> multiAspectNames = new HashSet<Object>();
	protected HashSet<Object> specNames = new HashSet<Object>();
	protected HashSet<Object> varNames = new HashSet<Object>();
	/**
	 * Gathers entity, aspect, multi-aspect, specialization and variable names in one set, so a
	 * name used for two kinds appears once.
	 */
	protected HashSet<Object> allNames = new HashSet<Object>();

	protected Hashtable<Object, HashSet<Object>> entityHasAspect = new Hashtable<Object, HashSet<Object>>();
	protected Hashtable<Object, HashSet<Object>> entityHasMultiAspect = new Hashtable<Object, HashSet<Object>>();
	protected Hashtable<Object, HashSet<Object>> entityHasSpec = new Hashtable<Object, HashSet<Object>>();
	protected Hashtable<Object, HashSet<Object>> entityHasVar = new Hashtable<Object, HashSet<Object>>();
	protected Hashtable<Object, HashSet<Object>> aspectHasEntity = new Hashtable<Object, HashSet<Object>>();
	/**
	 * Keyed by aspect and multi-aspect names alike; each value is a set of Hashtables, one per
	 * coupling.
	 */
	protected Hashtable<Object, HashSet<Object>> aspectHasCoupling = new Hashtable<Object, HashSet<Object>>();
	protected Hashtable<Object, HashSet<Object>> multiAspectHasEntity = new Hashtable<Object, HashSet<Object>>();
	/**
	 * Normally holds a single count variable per multi-aspect: the default from
	 * addMultiAspectToEntity, or the name read from a numberComponentsVar element.
	 */
	protected Hashtable<Object, HashSet<Object>> multiAspectHasVar = new Hashtable<Object, HashSet<Object>>();
	protected Hashtable<Object, HashSet<Object>> specHasEntity = new Hashtable<Object, HashSet<Object>>();
	/**
	 * Keys qualify the variable with its entity, e.g. "Engine.state", so equal variable names in
	 * different entities keep separate ranges.
	 */
	protected Hashtable<Object, HashSet<Object>> varHasRange = new Hashtable<Object, HashSet<Object>>();

	/** min and max of the count variable of each multi-aspect, as read from the SES XML */
	protected Hashtable<Object, String[]> multiAspectBounds = new Hashtable<Object, String[]>();

	/** the SES XML of this relation, built by toDOM */
	protected Document sesDoc;
	/**
	 * The "entity" element under the "ses" wrapper, not the document element.
	 */
	protected Element sesRoot;

	/**
	 * Leaves the root as "" and every table empty.
	 */
	public sesRelation() {
	}

	/** Reads an SES XML file (top entity, or a wrapper element around it). */
	public sesRelation(String sesXmlFile) {
		Document doc = XMLToDom.getDocument(sesXmlFile);
		// When no document comes back, the relation stays empty with root "".
		if (doc == null) {
			return;
		}
		Element top = doc.getDocumentElement();
		if (!top.getNodeName().equals("entity")) {
			top = (Element) doc.getElementsByTagName("entity").item(0);
		}
		// With no entity element at all, nothing is read.
		if (top != null) {
			setRoot(top.getAttribute("name"));
			readEntity(top);
		}
	}

	/**
	 * Adds ent, then dispatches on each element child: var children add a variable and its range,
	 * while aspect, multiAspect and specialization children add the link, then link and recurse
	 * into their entity children.
	 */
	protected void readEntity(Element ent) {
		String entNm = ent.getAttribute("name");
		addEntity(entNm);
		for (Object o : XMLToDom.getElementDescendentsAtLevel(ent, 1)) {
			Element ch = (Element) o;
			String tag = ch.getNodeName();
			String nm = ch.getAttribute("name");
			if (tag.equals("var")) {
				addVarToEntity(nm, entNm);
				// getAttribute gives "" for a missing attribute, so a variable without rangeSpec
				// gets no range entry.
				if (!ch.getAttribute("rangeSpec").equals("")) {
					addRangeToVar(ch.getAttribute("rangeSpec"), entNm + "." + nm);
				}
				// Variables have nothing below them, so the inner child loop is skipped.
				continue;
			}
			if (tag.equals("aspect")) {
				addAspectToEntity(nm, entNm);
				readCouplings(ch, nm);
			} else if (tag.equals("multiAspect")) {
				addMultiAspectToEntity(nm, entNm);
				readCouplings(ch, nm);
			} else if (tag.equals("specialization")) {
				addSpecToEntity(nm, entNm);
			} else {
				// Children with any other tag are ignored together with their subtrees.
				continue;
			}
			for (Object oc : XMLToDom.getElementDescendentsAtLevel(ch, 1)) {
				Element sub = (Element) oc;
				String subNm = sub.getAttribute("name");
				if (sub.getNodeName().equals("entity")) {
					if (tag.equals("aspect")) {
						addEntityToAspect(subNm, nm);
					} else if (tag.equals("multiAspect")) {
						addEntityToMultiAspect(subNm, nm);
					} else {
						addEntityToSpec(subNm, nm);
					}
					readEntity(sub);
				} else if (sub.getNodeName().equals("numberComponentsVar")) {
					// Replaces the default count variable. For example, multi-aspect cars of Fleet
					// first gets numContainedInFleet; a numberComponentsVar named n leaves just
					// {n}.
					multiAspectHasVar.get(nm).clear();
					multiAspectHasVar.get(nm).add(subNm);
					// Bounds stay as the attribute strings, "" when an attribute is absent.
					multiAspectBounds.put(nm, new String[] { sub.getAttribute("min"), sub.getAttribute("max") });
				}
			}
		}
	}

	/** The coupling attribute holds one "{key=value, ...}" per line. */
	protected void readCouplings(Element asp, String aspNm) {
		// A missing coupling attribute gives "", a single empty line that the brace test below
		// skips.
		for (String line : asp.getAttribute("coupling").split("\n")) {
			line = line.trim();
			if (!line.startsWith("{") || !line.endsWith("}")) {
				continue;
			}
			Hashtable<Object, Object> f = new Hashtable<Object, Object>();
			// Splits on commas, so values cannot contain one. "{source=Engine, outport=Power}"
			// gives source to Engine and outport to Power; pieces without "=" are dropped.
			for (String kv : line.substring(1, line.length() - 1).split(",")) {
				int ind = kv.indexOf("=");
				if (ind > -1) {
					f.put(kv.substring(0, ind).trim(), kv.substring(ind + 1).trim());
				}
			}
			// The entry exists because addAspectToEntity or addMultiAspectToEntity ran before this
			// call. Hashtables compare by content, so repeated identical couplings collapse into
			// one.
			aspectHasCoupling.get(aspNm).add(f);
		}
	}

	public static sesRelation create(String root) {
		sesRelation ses = new sesRelation();
		ses.setRoot(root);
		return ses;
	}

	/**
	 * The static forms only forward to the instance methods.
	 */
	public static void addAspectToEntity(sesRelation ses, String asp, String ent) {
		ses.addAspectToEntity(asp, ent);
	}

	public static void addEntityToAspect(sesRelation ses, String ent, String asp) {
		ses.addEntityToAspect(ent, asp);
	}

	public static void addRangeToVar(sesRelation ses, String range, String entDotVar) {
		ses.addRangeToVar(range, entDotVar);
	}

	/** Adds everything of from into into; the root of into stays. */
	public static void merge(sesRelation into, sesRelation from) {
		into.mergeSeS(from);
	}

	/**
	 * Creates an empty set for a missing key; with a null val this only guarantees the entry,
	 * which is how the add methods keep every name present in its tables.
	 */
	protected static void addTo(Hashtable<Object, HashSet<Object>> table, Object key, Object val) {
		HashSet<Object> es = table.get(key);
		if (es == null) {
			es = new HashSet<Object>();
			table.put(key, es);
		}
		if (val != null) {
			es.add(val);
		}
	}

	/**
	 * Guarantees the four entity tables have an entry for ent, so convertEntity, copyEntityFrom
	 * and isLeaf can iterate get(ent) directly.
	 */
	protected void addEntity(String ent) {
		entityNames.add(ent);
		allNames.add(ent);
		addTo(entityHasAspect, ent, null);
		addTo(entityHasMultiAspect, ent, null);
		addTo(entityHasSpec, ent, null);
		addTo(entityHasVar, ent, null);
	}

	protected void addAspect(String asp) {
		aspectNames.add(asp);
		allNames.add(asp);
		addTo(aspectHasEntity, asp, null);
		addTo(aspectHasCoupling, asp, null);
	}

	/**
	 * Registers the root as an entity; a previous root name stays in the sets.
	 */
	public void setRoot(String root) {
		rootEntityName = root;
		addEntity(root);
	}

	public String getRootEntityName() {
		return rootEntityName;
	}

	/**
	 * Only the entity-to-aspect direction is linked; aspectHasEntity needs addEntityToAspect.
	 */
	public void addAspectToEntity(String asp, String ent) {
		addEntity(ent);
		addAspect(asp);
		addTo(entityHasAspect, ent, asp);
	}

	public void addEntityToAspect(String ent, String asp) {
		addEntity(ent);
		addAspect(asp);
		addTo(aspectHasEntity, asp, ent);
	}

	/** The multi-aspect gets the count variable "numContainedIn" + ent unless it has one. */
	public void addMultiAspectToEntity(String masp, String ent) {
		// The default variable is added only while the set is empty. If cars is later added to
		// Depot, numContainedInFleet from the first call stays.
		addEntity(ent);
		multiAspectNames.add(masp);
		allNames.add(masp);
		addTo(multiAspectHasEntity, masp, null);
		addTo(aspectHasCoupling, masp, null);
		addTo(multiAspectHasVar, masp, null);
		if (multiAspectHasVar.get(masp).isEmpty()) {
			multiAspectHasVar.get(masp).add("numContainedIn" + ent);
		}
		addTo(entityHasMultiAspect, ent, masp);
	}

	/**
	 * Unlike addMultiAspectToEntity, this adds no default count variable.
	 */
	public void addEntityToMultiAspect(String ent, String masp) {
		addEntity(ent);
		multiAspectNames.add(masp);
		allNames.add(masp);
		addTo(multiAspectHasEntity, masp, ent);
		addTo(aspectHasCoupling, masp, null);
		addTo(multiAspectHasVar, masp, null);
	}

	public void addEntityToSpec(String ent, String spec) {
		addEntity(ent);
		specNames.add(spec);
		allNames.add(spec);
		addTo(specHasEntity, spec, ent);
	}

	/**
	 * The specialization gets its entry even when it has no entities yet.
	 */
	public void addSpecToEntity(String spec, String ent) {
		addEntity(ent);
		specNames.add(spec);
		allNames.add(spec);
		addTo(specHasEntity, spec, null);
		addTo(entityHasSpec, ent, spec);
	}

	public void addVarToEntity(String var, String ent) {
		addEntity(ent);
		varNames.add(var);
		allNames.add(var);
		addTo(entityHasVar, ent, var);
	}

	public void addRangeToVar(String range, String entDotVar) {
		// Does not register the variable or check that the entity has it.
		addTo(varHasRange, entDotVar, range);
	}

	/**
	 * Returns the live table, or null for an unknown name; aspectHasCoupling and multiAspectHasVar
	 * are not among the names.
	 */
	public Hashtable<Object, HashSet<Object>> getRelation(String name) {
		if (name.equals("entityHasAspect")) return entityHasAspect;
		if (name.equals("entityHasMultiAspect")) return entityHasMultiAspect;
		if (name.equals("entityHasSpec")) return entityHasSpec;
		if (name.equals("entityHasVar")) return entityHasVar;
		if (name.equals("aspectHasEntity")) return aspectHasEntity;
		if (name.equals("multiAspectHasEntity")) return multiAspectHasEntity;
		if (name.equals("specHasEntity")) return specHasEntity;
		if (name.equals("varHasRange")) return varHasRange;
		return null;
	}

	/**
	 * Only these three sets can be asked for; any other name gives null.
	 */
	public HashSet<Object> getEnsembleSet(String name) {
		if (name.equals("entityNames")) return entityNames;
		if (name.equals("aspectNames")) return aspectNames;
		if (name.equals("specNames")) return specNames;
		return null;
	}

	public Hashtable<Object, HashSet<Object>> entityHasAspect() {
		return entityHasAspect;
	}

	public Hashtable<Object, HashSet<Object>> entityHasMultiAspect() {
		return entityHasMultiAspect;
	}

	public Hashtable<Object, HashSet<Object>> entityHasSpec() {
		return entityHasSpec;
	}

	public Hashtable<Object, HashSet<Object>> entityHasVar() {
		return entityHasVar;
	}

	public Hashtable<Object, HashSet<Object>> aspectHasEntity() {
		return aspectHasEntity;
	}

	public Hashtable<Object, HashSet<Object>> multiAspectHasEntity() {
		return multiAspectHasEntity;
	}

	public Hashtable<Object, HashSet<Object>> multiAspectHasVar() {
		return multiAspectHasVar;
	}

	public Hashtable<Object, HashSet<Object>> specHasEntity() {
		return specHasEntity;
	}

	protected static Hashtable<Object, HashSet<Object>> copyTable(Hashtable<Object, HashSet<Object>> t) {
		Hashtable<Object, HashSet<Object>> res = new Hashtable<Object, HashSet<Object>>();
		for (Object key : t.keySet()) {
			// Each set is new, but its elements are shared, so coupling Hashtables belong to both
			// the copy and the source.
			res.put(key, new HashSet<Object>(t.get(key)));
		}
		return res;
	}

	public sesRelation makeCopy() {
		sesRelation ses = new sesRelation();
		ses.copyFrom(this);
		return ses;
	}

	/** Makes this a deep copy of ses (the tables and sets are new, the names shared). */
	public void copyFrom(sesRelation ses) {
		rootEntityName = ses.rootEntityName;
		entityNames = new HashSet<Object>(ses.entityNames);
		aspectNames = new HashSet<Object>(ses.aspectNames);
		multiAspectNames = new HashSet<Object>(ses.multiAspectNames);
		specNames = new HashSet<Object>(ses.specNames);
		varNames = new HashSet<Object>(ses.varNames);
		allNames = new HashSet<Object>(ses.allNames);
		entityHasAspect = copyTable(ses.entityHasAspect);
		entityHasMultiAspect = copyTable(ses.entityHasMultiAspect);
		entityHasSpec = copyTable(ses.entityHasSpec);
		entityHasVar = copyTable(ses.entityHasVar);
		aspectHasEntity = copyTable(ses.aspectHasEntity);
		aspectHasCoupling = copyTable(ses.aspectHasCoupling);
		multiAspectHasEntity = copyTable(ses.multiAspectHasEntity);
		multiAspectHasVar = copyTable(ses.multiAspectHasVar);
		specHasEntity = copyTable(ses.specHasEntity);
		varHasRange = copyTable(ses.varHasRange);
		// The table is new, but the bound arrays are shared with ses.
		multiAspectBounds = new Hashtable<Object, String[]>(ses.multiAspectBounds);
	}

	/** The structure below ent, with ent as its root. */
	public sesRelation substructure(String ent) {
		sesRelation ses = new sesRelation();
		// The root is set first so its entries exist before the recursive copy fills them.
		ses.setRoot(ent);
		ses.copyEntityFrom(this, ent);
		return ses;
	}

	/** Adds ent and everything below it in from to this. */
	protected void copyEntityFrom(sesRelation from, String ent) {
		// ent must be an entity of from, because from's entries for it are iterated without a null
		// check.
		addEntity(ent);
		for (Object v : from.entityHasVar.get(ent)) {
			addVarToEntity(v.toString(), ent);
			String key = ent + "." + v;
			if (from.varHasRange.containsKey(key)) {
				for (Object r : from.varHasRange.get(key)) {
					addRangeToVar(r.toString(), key);
				}
			}
		}
		for (Object a : from.entityHasAspect.get(ent)) {
			addAspectToEntity(a.toString(), ent);
			// The coupling entry here was just created by addAspectToEntity, so couplings can be
			// copied before the aspect's entities.
			aspectHasCoupling.get(a).addAll(from.aspectHasCoupling.get(a));
			for (Object e : from.aspectHasEntity.get(a)) {
				addEntityToAspect(e.toString(), a.toString());
				// An entity reached through two parents is copied twice; the sets absorb the
				// duplicates.
				copyEntityFrom(from, e.toString());
			}
		}
		for (Object m : from.entityHasMultiAspect.get(ent)) {
			addMultiAspectToEntity(m.toString(), ent);
			// Clears the default that addMultiAspectToEntity just added, so only from's count
			// variable remains.
			multiAspectHasVar.get(m).clear();
			multiAspectHasVar.get(m).addAll(from.multiAspectHasVar.get(m));
			aspectHasCoupling.get(m).addAll(from.aspectHasCoupling.get(m));
			if (from.multiAspectBounds.containsKey(m)) {
				multiAspectBounds.put(m, from.multiAspectBounds.get(m));
			}
			for (Object e : from.multiAspectHasEntity.get(m)) {
				addEntityToMultiAspect(e.toString(), m.toString());
				copyEntityFrom(from, e.toString());
			}
		}
		for (Object s : from.entityHasSpec.get(ent)) {
			addSpecToEntity(s.toString(), ent);
			for (Object e : from.specHasEntity.get(s)) {
				addEntityToSpec(e.toString(), s.toString());
				copyEntityFrom(from, e.toString());
			}
		}
	}

	/** Adds all names and relations of ses to this; the root of this stays. */
	public void mergeSeS(sesRelation ses) {
		// The root of ses is ignored; names and links are only added, never removed.
		entityNames.addAll(ses.entityNames);
		aspectNames.addAll(ses.aspectNames);
		multiAspectNames.addAll(ses.multiAspectNames);
		specNames.addAll(ses.specNames);
		varNames.addAll(ses.varNames);
		allNames.addAll(ses.allNames);
		mergeTable(entityHasAspect, ses.entityHasAspect);
		mergeTable(entityHasMultiAspect, ses.entityHasMultiAspect);
		mergeTable(entityHasSpec, ses.entityHasSpec);
		mergeTable(entityHasVar, ses.entityHasVar);
		mergeTable(aspectHasEntity, ses.aspectHasEntity);
		mergeTable(aspectHasCoupling, ses.aspectHasCoupling);
		mergeTable(multiAspectHasEntity, ses.multiAspectHasEntity);
		mergeTable(multiAspectHasVar, ses.multiAspectHasVar);
		mergeTable(specHasEntity, ses.specHasEntity);
		mergeTable(varHasRange, ses.varHasRange);
		// On a conflict the bounds already in this relation win.
		for (Object m : ses.multiAspectBounds.keySet()) {
			if (!multiAspectBounds.containsKey(m)) {
				multiAspectBounds.put(m, ses.multiAspectBounds.get(m));
			}
		}
	}

	protected static void mergeTable(Hashtable<Object, HashSet<Object>> into, Hashtable<Object, HashSet<Object>> from) {
		for (Object key : from.keySet()) {
			addTo(into, key, null);
			// The existing sets of into are extended in place, so tables and sets handed out
			// earlier keep seeing the merged links.
			into.get(key).addAll(from.get(key));
		}
	}

	/** True when ent has no aspects, multi-aspects or specializations. */
	public boolean isLeaf(String ent) {
		// The null-tolerant isEmpty treats a name with no table entry as a leaf.
		return isEmpty(entityHasAspect.get(ent)) && isEmpty(entityHasMultiAspect.get(ent))
				&& isEmpty(entityHasSpec.get(ent));
	}

	protected static boolean isEmpty(Set<Object> es) {
		return es == null || es.isEmpty();
	}

	/** Same root, names and relations. */
	public boolean equal(sesRelation ses) {
		// allNames and multiAspectBounds are not compared.
		return rootEntityName.equals(ses.rootEntityName) && entityNames.equals(ses.entityNames)
				&& aspectNames.equals(ses.aspectNames) && multiAspectNames.equals(ses.multiAspectNames)
				&& specNames.equals(ses.specNames) && varNames.equals(ses.varNames)
				&& entityHasAspect.equals(ses.entityHasAspect)
				&& entityHasMultiAspect.equals(ses.entityHasMultiAspect)
				&& entityHasSpec.equals(ses.entityHasSpec) && entityHasVar.equals(ses.entityHasVar)
				&& aspectHasEntity.equals(ses.aspectHasEntity)
				&& aspectHasCoupling.equals(ses.aspectHasCoupling)
				&& multiAspectHasEntity.equals(ses.multiAspectHasEntity)
				&& multiAspectHasVar.equals(ses.multiAspectHasVar) && specHasEntity.equals(ses.specHasEntity)
				&& varHasRange.equals(ses.varHasRange);
	}

	protected static Set<Object> parentsOf(Hashtable<Object, HashSet<Object>> table, String ent) {
		HashSet<Object> res = new HashSet<Object>();
		// Scans every key of the table, so the cost grows with the table size; the result is a new
		// set.
		for (Object key : table.keySet()) {
			if (table.get(key).contains(ent)) {
				res.add(key);
			}
		}
		return res;
	}

	public Set<Object> getAspectParents(String ent) {
		return parentsOf(aspectHasEntity, ent);
	}

	public Set<Object> getSpecParents(String ent) {
		return parentsOf(specHasEntity, ent);
	}

	/** Removes ent, its links from its parents and what is no longer reached from the root. */
	public void removeEntity(String ent) {
		// Only unlinks ent from its parents. The rebuild from the root then drops ent and
		// everything reached only through it, including its names, ranges and bounds.
		for (Hashtable<Object, HashSet<Object>> t : new Hashtable[] { aspectHasEntity, multiAspectHasEntity, specHasEntity }) {
			for (Object key : t.keySet()) {
				t.get(key).remove(ent);
			}
		}
		copyFrom(substructure(rootEntityName));
	}

	/** Builds the SES XML of this relation: a wrapper element "ses" around the root entity. */
	public void toDOM() {
		// Reset first so that any early return leaves both fields null, which toSESOps tests.
		sesDoc = null;
		sesRoot = null;
		if (!entityNames.contains(rootEntityName)) {
			System.out.println("The SES has no root entity");
			return;
		}
		try {
			sesDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		}
		// The "ses" wrapper is why the file constructor falls back to the first "entity" element.
		Element wrapper = sesDoc.createElement("ses");
		sesDoc.appendChild(wrapper);
		sesRoot = sesDoc.createElement("entity");
		wrapper.appendChild(sesRoot);
		convertEntity(sesRoot, rootEntityName);
	}

	/**
	 * Writes aspects, multi-aspects, specializations, then variables; within each group the order
	 * is HashSet iteration order, not insertion order.
	 */
	public void convertEntity(Element el, String entity) {
		el.setAttribute("name", entity);
		for (Object a : entityHasAspect.get(entity)) {
			Element asp = sesDoc.createElement("aspect");
			el.appendChild(asp);
			convertAspect(asp, a.toString());
		}
		for (Object m : entityHasMultiAspect.get(entity)) {
			Element masp = sesDoc.createElement("multiAspect");
			el.appendChild(masp);
			convertMultiAspect(masp, m.toString());
		}
		for (Object s : entityHasSpec.get(entity)) {
			Element spec = sesDoc.createElement("specialization");
			el.appendChild(spec);
			convertSpec(spec, s.toString());
		}
		for (Object v : entityHasVar.get(entity)) {
			Element var = sesDoc.createElement("var");
			var.setAttribute("name", v.toString());
			HashSet<Object> ranges = varHasRange.get(entity + "." + v);
			if (ranges != null && !ranges.isEmpty()) {
				// Only one range is written per variable, the first the set yields; any others are
				// left out of the XML.
				var.setAttribute("rangeSpec", ranges.iterator().next().toString());
			}
			el.appendChild(var);
		}
	}

	protected void writeCouplings(Element el, String aspect) {
		String coupling = "";
		for (Object f : aspectHasCoupling.get(aspect)) {
			// Each Hashtable prints as "{key=value, ...}" after a newline, e.g. "\n{source=Engine,
			// outport=Power}", the line form readCouplings parses.
			coupling = coupling + "\n" + f;
		}
		// Aspects without couplings get no coupling attribute at all.
		if (!coupling.equals("")) {
			el.setAttribute("coupling", coupling);
		}
	}

	public void convertAspect(Element el, String aspect) {
		el.setAttribute("name", aspect);
		writeCouplings(el, aspect);
		for (Object e : aspectHasEntity.get(aspect)) {
			Element ent = sesDoc.createElement("entity");
			el.appendChild(ent);
			convertEntity(ent, e.toString());
		}
	}

	public void convertMultiAspect(Element el, String aspect) {
		el.setAttribute("name", aspect);
		writeCouplings(el, aspect);
		// Copied to a list only to take a first element; a single count variable is written.
		LinkedList<Object> vars = new LinkedList<Object>(multiAspectHasVar.get(aspect));
		if (!vars.isEmpty()) {
			Element ncv = sesDoc.createElement("numberComponentsVar");
			ncv.setAttribute("name", vars.getFirst().toString());
			String[] bounds = multiAspectBounds.get(aspect);
			// Without stored bounds the min and max attributes are written empty.
			ncv.setAttribute("min", bounds == null ? "" : bounds[0]);
			ncv.setAttribute("max", bounds == null ? "" : bounds[1]);
			el.appendChild(ncv);
		}
		for (Object e : multiAspectHasEntity.get(aspect)) {
			Element ent = sesDoc.createElement("entity");
			el.appendChild(ent);
			convertEntity(ent, e.toString());
		}
	}

	public void convertSpec(Element el, String spec) {
		el.setAttribute("name", spec);
		for (Object e : specHasEntity.get(spec)) {
			Element ent = sesDoc.createElement("entity");
			el.appendChild(ent);
			convertEntity(ent, e.toString());
		}
	}

	/** Makes this relation the current SES of SESOps; false when it has no root. */
	protected boolean toSESOps() {
		toDOM();
		if (sesRoot == null) {
			return false;
		}
		// These are shared static fields, so this relation replaces any SES that SESOps held;
		// refreshNames runs after both are set.
		SESOps.sesDoc = sesDoc;
		SESOps.sesRoot = sesRoot;
		SESOps.refreshNames();
		return true;
	}

	public void printTree() {
		if (toSESOps()) {
			SESOps.printTree();
		}
	}

	/** Writes nothing when the relation has no root. */
	public void writeSesDoc(String xmlFile) {
		if (toSESOps()) {
			SESOps.writeSesDoc(xmlFile);
		}
	}

	public String toString() {
		// Lists the relation tables only; the name sets and multi-aspect bounds are not shown.
		String s = "\n Relations for " + rootEntityName;
		s = s + "\n entityHasAspect " + entityHasAspect;
		s = s + "\n entityHasMultiAspect " + entityHasMultiAspect;
		s = s + "\n entityHasSpec " + entityHasSpec;
		s = s + "\n entityHasVar " + entityHasVar;
		s = s + "\n aspectHasEntity " + aspectHasEntity;
		s = s + "\n aspectHasCoupling " + aspectHasCoupling;
		s = s + "\n multiAspectHasEntity " + multiAspectHasEntity;
		s = s + "\n multiAspectHasVar " + multiAspectHasVar;
		s = s + "\n specHasEntity " + specHasEntity;
		s = s + "\n varHasRange " + varHasRange;
		return s;
	}
}
