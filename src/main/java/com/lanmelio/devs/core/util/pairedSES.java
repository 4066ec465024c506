/*
 * Pairs a full entity structure (key, the SES) with a pruned one (value, the PES) and resolves
 * choices: one aspect per entity and one entity per specialization. Choices come at random, from a
 * script of pairs, or from a pruning table. Path helpers walk the aspect, multi-aspect and spec
 * relations from the root to build dot-separated paths, and an entity counts as active only if
 * some such path reaches it. Each instance select method narrows the PES, removes the chosen item
 * from the SES so that only untried alternatives remain there, and logs the choice in
 * historySequence. generatePath alternates pruneToCompletion and transition until the SES has no
 * choices left.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

/* Two Entity Structures (pair(es)) (Pair extension) - an "Es" and its
 * child created by restricting (pruning) through decisions at choice nodes
 * (aspects of entities and entities of specializations).
 * 
 * The choices that led to the child are recorded in the history sequence.
 * 
 * key is the es that will be pruned (choices narrowed) by the transitions and value 
 * is the child that keeps track of the restricted space
 * 
 * a child can be compared to the others on a path (checkIsIn)
 */
public class pairedSES extends Pair {
	/**
	 * Every selectFrom call, static or instance, draws from this one generator, so the choices
	 * made depend on the order of all pruning calls in the run.
	 */
	public static Random r = new Random(33291); // fixed seed, reproducible choices
	/**
	 * Holds strings such as "selectEntityFromSpec X S" or "selectAspectFromEntity A E", appended
	 * only by the instance select methods; transition does not clear it.
	 */
	public LinkedList<Object> historySequence = new LinkedList<Object>();

	/**
	 * Key is p itself, so instance pruning that edits the SES changes the caller's structure;
	 * value is p.makeCopy().
	 */
	public pairedSES(sesRelation p) {
		super(p, p.makeCopy());
	}

	public sesRelation getSES() {
		return (sesRelation)key;
	}

	public sesRelation getPES() {
		return (sesRelation)value;
	}

	/**
	 * Appends "." plus nm to each path, e.g. {"R"} with "A" gives {"R.A"}; an empty input gives an
	 * empty set.
	 */
	public static HashSet<Object> concatToPaths(HashSet<Object> es, String nm) {
		HashSet<Object> res = new HashSet<Object>();
		Iterator<Object> it = es.iterator();
		while (it.hasNext()) {
			res.add(it.next() + "." + nm);
		}
		return res;
	}

	/**
	 * True when item equals any dot-separated segment of path; for path "R.A.X" and item "A", "R"
	 * fails, the recursion on "A.X" matches "A".
	 */
	public static boolean isOnPath(sesRelation ses, String path, String item) {
		int inddot = path.indexOf(".");
		if (inddot>-1) {
			if (path.substring(0, inddot).equals(item)) {
				return true;
			} else {
				return isOnPath(ses, path.substring(inddot+1), item);
			}
		}
		return path.equals(item);
	}

	/**
	 * Returns false at the first item that is not a segment of path; an empty list gives true.
	 */
	public static boolean areOnPath(sesRelation ses, String path, LinkedList<Object> items) {
		Iterator iterator = items.iterator();
		Object o;
		do {
			if (!iterator.hasNext())
				return true;
			o = iterator.next();
		}
		while (isOnPath(ses, path, o.toString()));
		return false;
	}

	/**
	 * Returns the last element of items once some root path to item contains every element of
	 * items, otherwise null; items must be non-empty in that case because getLast is called.
	 */
	public static String getDesignatedParent(sesRelation ses,String item, LinkedList<Object> items) {
		HashSet<Object> paths = getPathsFromRootTo(ses, item);
		Iterator iterator = paths.iterator();
		Object o;
		do {
			if (!iterator.hasNext())
				return null;
			o = iterator.next();
		}
		while (!(areOnPath(ses, o.toString(), items)));
		return (String)items.getLast();
	}

	/**
	 * The "." prefix in the suffix test stops "R.A.XY" from matching entity "Y"; the bare equality
	 * case covers the root, whose path has no dot.
	 */
	public static HashSet<Object> getPathsFromRootTo(sesRelation ses,String entity) {
		HashSet<Object> res = new HashSet<Object>();
		HashSet<Object> es = getPathsFromRoot(ses); 
		Iterator it = es.iterator();
		while (it.hasNext()) {
			String path = (String) it.next();
			if (path.equals(entity) || path.endsWith("." + entity)) {
				res.add(path);
			}
		}
		return res;
	}
	
	/**
	 * Seeding with the root name alone puts the root's own path in the result.
	 */
	public static HashSet<Object> getPathsFromRoot(sesRelation ses) {
		HashSet<Object> es = new HashSet<Object>();
		es.add(ses.getRootEntityName());
		return getPathsFromEntity(ses, ses.getRootEntityName(), es);
	}
	
	/**
	 * Result keeps entityPaths and adds every deeper entity path; for root R with aspect A over X
	 * and Y it is {"R","R.A.X","R.A.Y"}, since aspect and spec names appear only inside paths,
	 * never at their end. Each relation must hold a set for this entity, because a missing key
	 * returns null and iterating it throws.
	 */
	public static HashSet<Object> getPathsFromEntity (sesRelation ses, String entity, HashSet<Object> entityPaths) {

	    HashSet<Object> res = new HashSet<Object>(entityPaths);
	    
		Set<Object> aspects = ses.getRelation("entityHasAspect").get(entity);
		Iterator<Object> ia = aspects.iterator();
		while (ia.hasNext()) {
			String aspNm = (String)ia.next();
			res.addAll(getPathsFromAspect(ses, aspNm, concatToPaths(entityPaths,aspNm)));
		}
		
		Set<Object> multiAspects = ses.getRelation("entityHasMultiAspect").get(entity);
		ia = multiAspects.iterator();
		while (ia.hasNext()) {
			String aspNm = (String)ia.next();
			res.addAll(getPathsFromMultiAspect(ses, aspNm, concatToPaths(entityPaths,aspNm)));
		}
		
		Set<Object> specs = ses.getRelation("entityHasSpec").get(entity);		
		Iterator<Object> is = specs.iterator();
		while (is.hasNext()) {
			String specNm = (String)is.next();
			res.addAll(getPathsFromSpec(ses, specNm, concatToPaths(entityPaths,specNm)));
		}
		return res;
	}
	

	/**
	 * Extends the paths with each entity of the aspect and recurses; the aspect-level paths
	 * themselves are not returned.
	 */
	public static HashSet<Object> getPathsFromAspect(sesRelation ses, String aspect,HashSet<Object> aspectPaths) {
		HashSet<Object> res = new HashSet<Object>();
		Set<Object> entities = ses.getRelation("aspectHasEntity").get(aspect);
		Iterator<Object> ie = entities.iterator();
		while (ie.hasNext()) {
			String entNm = (String)ie.next();
			res.addAll(getPathsFromEntity(ses, entNm, concatToPaths(aspectPaths,entNm)));
		}
		
		return res;
	}

	/**
	 * Same walk as for aspects, through the multiAspectHasEntity relation.
	 */
	public static HashSet<Object> getPathsFromMultiAspect(sesRelation ses, String aspect,HashSet<Object> aspectPaths) {
		HashSet<Object> res = new HashSet<Object>();
		Set<Object> entities = ses.getRelation("multiAspectHasEntity").get(aspect);
		Iterator<Object> ie = entities.iterator();
		while (ie.hasNext()) {
			String entNm = (String)ie.next();
			res.addAll(getPathsFromEntity(ses, entNm, concatToPaths(aspectPaths,entNm)));
		}
		
		return res;
	}

	/**
	 * Every entity still listed under the spec is followed, so an unpruned spec yields paths to
	 * all its alternatives.
	 */
	public static HashSet<Object> getPathsFromSpec(sesRelation ses, String spec,HashSet<Object> specPaths) {
		HashSet<Object> res = new HashSet<Object>();
		Set<Object> entities = ses.getRelation("specHasEntity").get(spec);		
		Iterator<Object> ie = entities.iterator();
		while (ie.hasNext()) {
			String entNm = (String)ie.next();
			res.addAll(getPathsFromEntity(ses, entNm, concatToPaths(specPaths,entNm)));
		}
		
		return res;
	}

	/**
	 * Counts dots, e.g. "R.A.X" gives 2 and "R" gives 0, so an entity's depth in entity levels is
	 * half this length.
	 */
	public static int getLength(String path) {
		int ind = path.indexOf(".");
		if (ind>-1) {
			return 1+getLength(path.substring(ind+1));
		}
		return 0;
	}

	public static String getEndEntity(String path) {
		// Text after the last dot; a bare name without a dot, such as the root's path, is itself.
		int ind = path.lastIndexOf(".");
		if (ind>-1) {
			return path.substring(ind+1);
		}
		return path;
	}

	/**
	 * With level 2 this keeps the root and entities one aspect or spec below it; results are
	 * entity names because every path ends at an entity.
	 */
	public static HashSet<Object> getEntitiesLowerThanLevel(sesRelation ses,int level) {
		HashSet<Object> paths = getPathsFromRoot(ses);
		HashSet<Object> res = new HashSet<Object>();
		Iterator<Object> it = paths.iterator();
		while (it.hasNext()) {
			String path = (String)it.next();
			if(getLength(path)<=level) {
				res.add(getEndEntity(path));
			}
		}
		return res;
	}

	
	// below are methods for pruning (realizing choices) in either ses or pes in a pair 
	
	public static void selectEntityFromSpec(sesRelation ses,String entity, String spec) {
		
		// ents is the live set inside specHasEntity, which the loop below shrinks.
		Set<Object> ents = entitiesToPruneFromSpec(ses,spec);
		Set<Object> copyents = new HashSet<Object>(ents); // avoids ConcurrentModificationException while removing from the same set
		Hashtable<Object,HashSet<Object>> specHasEntity = ses.getRelation("specHasEntity");
		Iterator<Object> ie = copyents.iterator();

		while (ie.hasNext()) {
			String ent = (String)ie.next();
			// Removes every alternative except the chosen one; adding entity afterwards leaves the
			// spec holding exactly {entity} even if entity was not listed before.
			if (!ent.equals(entity)) {
				if (specHasEntity.containsKey(spec))
					specHasEntity.get(spec).remove(ent);
			}
		}
		if (specHasEntity.containsKey(spec)) // spec may be absent
			specHasEntity.get(spec).add(entity);
		else {
			HashSet<Object> valSet = new HashSet<Object>(); valSet.add(entity);
			specHasEntity.put(spec,valSet);
		}
	}
	
	/**
	 * E.g. spec S over {X,Y,Z} choosing Y leaves the PES with S={Y} and the SES with S={X,Z}, the
	 * alternatives not yet tried.
	 */
	public void selectEntityFromSpec(String entity, String spec) {
		sesRelation keySes = (sesRelation) getKey();
		sesRelation valSes = (sesRelation)getValue();

		selectEntityFromSpec(valSes, entity,spec);  // apply to pes
		
		if (keySes.getRelation("specHasEntity").containsKey(spec))
			keySes.getRelation("specHasEntity").get(spec).remove(entity);
		
		historySequence.add("selectEntityFromSpec "+entity+" "+spec);
	}

	// keeps only the given aspect under the entity
	public static void selectAspectFromEntity(sesRelation ses,String aspect, String entity) {
		
		// Removes every aspect other than aspect; unlike the spec version it never adds aspect, so
		// an unknown aspect leaves the entity with none of its old aspects.
		Hashtable<Object,HashSet<Object>> entityHasAspect = ses.getRelation("entityHasAspect");
		Set asps = aspectsToPruneFromEntity(ses,entity);
		Set copyasps = new HashSet<Object>(asps);

		
		Iterator<Object> ie = copyasps.iterator();
		while (ie.hasNext()) {
			String asp = (String)ie.next();
			if (!(asp.equals(aspect))) {
				if (entityHasAspect.containsKey(entity))
					entityHasAspect.get(entity).remove(asp);
			}
		}
	}
	
	/**
	 * The PES keeps only aspect under entity while the SES loses aspect, so the SES holds the
	 * remaining aspect alternatives.
	 */
	public void selectAspectFromEntity(String aspect, String entity) {
		sesRelation keySes = (sesRelation) getKey();
		sesRelation valSes = (sesRelation)getValue();

		selectAspectFromEntity(valSes,aspect,entity); // apply to pes
		
		Hashtable<Object,HashSet<Object>> entityHasAspect = keySes.getRelation("entityHasAspect");
		if (entityHasAspect.containsKey(entity))
			entityHasAspect.get(entity).remove(aspect);
		
		historySequence.add("selectAspectFromEntity "+aspect+" "+entity);
	}

	@Override
	public String toString() {
		sesRelation keySes = (sesRelation) getKey();
		sesRelation valSes = (sesRelation) getValue();
		// Prints the SES first, then a separator line, then the PES.
		return "SES " + keySes.toString()+"\n///////////////"+
		"PES " + valSes.toString();
	}

	public void printTree() {
		System.out.println("\n/////////////// history sequence "+historySequence); // shows the choices that led to this pair
		sesRelation keySes = (sesRelation) getKey();
		sesRelation valSes = (sesRelation) getValue();

		System.out.println("\n/////////////// SES");
		keySes.printTree();
		System.out.println("\n/////////////// PES");
		valSes.printTree();
	
	}


	
	
	/**
	 * Returns the live relation set, so callers that remove from it change the structure; an
	 * unknown spec gives null.
	 */
	public static Set<Object> entitiesToPruneFromSpec(sesRelation ses,String spec) {
		return ses.getRelation("specHasEntity").get(spec);
	}

	/**
	 * A spec still offers a choice only while it lists two or more entities.
	 */
	public static boolean specUnPruned(sesRelation ses,String spec) {
		if (entitiesToPruneFromSpec(ses,spec).size()>1) return true;
		return false;
	}

	/**
	 * Counts a spec only if it has a choice left and its first-iterated entity is reachable from
	 * the root, so specs under entities cut off by earlier pruning are skipped.
	 */
	public static Set<Object> specsUnPruned(sesRelation ses) {
		HashSet<Object> es = new HashSet<Object>();
		Set<Object> specs = ses.getEnsembleSet("specNames");
		Iterator<Object> is = specs.iterator();
		while (is.hasNext()) {
			Object spec = is.next();
			if (specUnPruned(ses, (String)spec)) {
				// Only one entity of the spec is tested for activity, the one picked first by set
				// iteration order.
				String firstent = (String)entitiesToPruneFromSpec(ses,(String)spec).iterator().next();
				if (isActive(ses, firstent)) // entity is active at its spec
					es.add(spec);
			}
		}
		return es;
	}

	public static boolean allSpecsPruned(sesRelation ses) {
		return specsUnPruned(ses).isEmpty();
	}
	/**
	 * Instance forms test the key (SES), not the PES.
	 */
	public Set specsUnPruned() {
		return specsUnPruned((sesRelation)getKey());
	}
	


	public boolean allSpecsPruned() {
		return allSpecsPruned((sesRelation)getKey());
	}
	


	public static Set<Object> aspectsToPruneFromEntity(sesRelation ses,String entity) {
		return ses.getRelation("entityHasAspect").get(entity);
	}

	/**
	 * An entity with two or more aspects still needs a choice.
	 */
	public static boolean aspectUnPruned(sesRelation ses,String entity) {
		if (aspectsToPruneFromEntity(ses,entity).size()>1) return true;
		return false;
	}

	/**
	 * Inactive entities are ignored, so aspects under pruned-away branches never block completion.
	 */
	public static Set<Object> aspectsUnPruned(sesRelation ses) {
		HashSet<Object> es = new HashSet<Object>();
		Set<Object> ents = ses.getEnsembleSet("entityNames");
		Iterator<Object> ie = ents.iterator();
		while (ie.hasNext()) {
			Object ent = ie.next();
			if (aspectUnPruned(ses, (String)ent) && isActive(ses, (String)ent)) {
				es.add(ent);
			}
		}
		return es;
	}

	public static boolean allAspectsPruned(sesRelation ses) {
		return aspectsUnPruned(ses).isEmpty();
	}

	/**
	 * Complete when no active entity has several aspects and no active spec has several entities.
	 */
	public static boolean isPrunedEntityStructure(sesRelation ses) {
		if (allSpecsPruned(ses) && allAspectsPruned(ses))
			return true;
		return false;
	}

	/**
	 * Returns a uniformly chosen element via r; an empty set yields "".
	 */
	public static String selectFrom(Set es) {
		if (es.isEmpty()) return "";
		LinkedList<Object> q = new LinkedList<Object>(es);
		return (String) q.get(r.nextInt(q.size()));
	}

	public static void pruneToCompletion(sesRelation ses) {
		// Each pass settles at most one aspect choice and one spec choice; a choice can deactivate
		// other entities, which then stop counting.
		while  (!isPrunedEntityStructure(ses)) { // some aspects or specs not pruned on active paths
			if (!allAspectsPruned(ses)) {
				Set<Object> ents = aspectsUnPruned(ses); // active entities that have aspects to prune from them
				String ent = selectFrom(ents);
				Set<Object> asps = aspectsToPruneFromEntity(ses,ent);
				String aspect = selectFrom(asps);
				selectAspectFromEntity(ses,aspect,ent);
			}

			if (!allSpecsPruned(ses)) {
				Set<Object> sps = specsUnPruned(ses); // active specs that have entities to prune from them
				String spec = selectFrom(sps);
				Set<Object> ents = entitiesToPruneFromSpec(ses,spec);
				String entity = selectFrom(ents);
				selectEntityFromSpec(ses,entity,spec);
			}
		}
		
	}
	
	/**
	 * Same loop as the static version on the PES, but through the instance select methods, so each
	 * choice also strips the chosen item from the SES and is logged.
	 */
	public void pruneToCompletion() {
		sesRelation valSes = getPES();
		while  (!isPrunedEntityStructure(valSes)) {
			if (!allAspectsPruned(valSes)) {
				Set<Object> ents = aspectsUnPruned(valSes);
				String ent = selectFrom(ents);
				Set<Object> asps = aspectsToPruneFromEntity(valSes,ent);
				String aspect = selectFrom(asps);
				selectAspectFromEntity(aspect,ent);
			}

			if (!allSpecsPruned(valSes)) {
				Set<Object> sps = specsUnPruned(valSes);
				String spec = selectFrom(sps);
				Set<Object> ents = entitiesToPruneFromSpec(valSes,spec);
				String entity = selectFrom(ents);
				selectEntityFromSpec(entity,spec);
			}
		}
	}
	
	/**
	 * Terminal once the SES, from which every chosen item has been removed, has no choices left.
	 */
	public boolean isTerminal() {
		return isPrunedEntityStructure((sesRelation)key);
	}

	/**
	 * Both new key and new value are made from the old key, so the old PES is dropped and the next
	 * round chooses among the alternatives left in the SES.
	 */
	public void transition() {
		sesRelation keySeS = (sesRelation)key;
		key = keySeS.makeCopy(); // choices leading up to the old PES are in history
		value = keySeS.makeCopy();
	}

	public static boolean isActive (sesRelation ses,String ent) {
		return !getPathsFromRootTo(ses, ent).isEmpty();
	}
	
	/**
	 * Each round prunes the PES fully, adds this pair to q, then restarts from the SES; the final
	 * transition sets the PES from the terminal SES before this pair is added once more.
	 */
	public LinkedList<Object> generatePath() {
		LinkedList<Object> q = new LinkedList<Object>();
		q.add(this);
		while (!isTerminal()) {
			pruneToCompletion();
			System.out.println("Aspects left "+aspectsUnPruned(getSES()).size());
			System.out.println("Specs left "+specsUnPruned(getSES()).size());
			q.add(this);
			transition();  // from pes to a ses that still has choices to prune
		}
		transition();
		q.add(this);
		System.out.println("Aspects left "+aspectsUnPruned(getSES()).size());
		System.out.println("Specs left "+specsUnPruned(getSES()).size());
		return q;
		
	}

	/**
	 * The transition drops the PES at index i, so generation continues from the alternatives left
	 * in that pair's SES.
	 */
	public static LinkedList<Object> branchFrom (LinkedList<Object> pairedPath,int i) {
		pairedSES ps = (pairedSES)pairedPath.get(i);
		ps.transition();
		return ps.generatePath(); 
	}
	
	public static LinkedList<Object> branchFromFirst (LinkedList<Object> pairedPath) {
		return branchFrom(pairedPath,0);
	}

	/**
	 * Compares newPES with the PES of each pair on the path using sesRelation.equal.
	 */
	public static boolean checkIsIn(LinkedList<Object> pairedPath, sesRelation newPES) {
		Iterator<Object> iterator = pairedPath.iterator();
		while(iterator.hasNext()) {
			pairedSES ps = (pairedSES)iterator.next();
			sesRelation ses = ps.getPES();
			if (ses.equal(newPES)) {
				return true;
			}
		}
		return false;
		
	}
	
	
	
	public interface pairedSESInterface {

		public pairedSES getPs();
		public void make();

	}

	static int numIter = 30;
	/*
	 * applies a pruning script (pairs "left,right") to the pes
	 */
	public void pruningScript(String[] pairs) {
		sesRelation pes = getPES();
		pruningScript(pes, pairs);
	}

	/**
	 * Each entry is "left,right" and needs a comma, or substring throws; an entity-spec pair
	 * selects an entity and an aspect-entity pair selects an aspect, and both run if the names fit
	 * both kinds.
	 */
	public static void pruningScript(sesRelation pes,String[] pairs) {
		for (String str: pairs) {
			int ind = str.indexOf(",");
			String left = str.substring(0,ind).trim();
			String right = str.substring(ind+1).trim();
			if (pes.getEnsembleSet("entityNames").contains(left) && pes.getEnsembleSet("specNames").contains(right)) {
				selectEntityFromSpec(pes,left, right);
			}
			if (pes.getEnsembleSet("aspectNames").contains(left) && pes.getEnsembleSet("entityNames").contains(right)) {
				selectAspectFromEntity(pes,left,right);
			}
		}
		
	}

	/**
	 * Drops only the entity's own spec and aspect links; links from its parents to it stay.
	 */
	public static void removeSubstructure(sesRelation ses, String entity) {
		Hashtable<Object,HashSet<Object>> entityHasSpec = ses.getRelation("entityHasSpec");
		if (entityHasSpec.containsKey(entity)) {
			entityHasSpec.remove(entity);
		}
		Hashtable<Object,HashSet<Object>> entityHasAsp = ses.getRelation("entityHasAspect");
		if (entityHasAsp.containsKey(entity)) {
			entityHasAsp.remove(entity);
		}
	}

	/**
	 * Returns the structure actually pruned, which is a new one rooted at "dummy" when the
	 * wrapping applies, so callers must use the return value.
	 */
	public static sesRelation pruneNewEntityIfNeeded(sesRelation ses,pruningTable pruningTable, 
			String folder, String packageNm, String entity) {
		// if the entity is the root and has specs, it is placed under a dummy root before pruning
		Hashtable<Object,HashSet<Object>> rootHasSpec = ses.getRelation("entityHasSpec");
		Set<Object> specs = rootHasSpec.get(ses.getRootEntityName());
		if (ses.getRootEntityName().equals(entity) && !specs.isEmpty()) {
			sesRelation newses = new sesRelation();
			newses.setRoot("dummy");
			newses.addAspectToEntity("dumAsp", "dummy");
			newses.addEntityToAspect(entity, "dumAsp");
			newses.mergeSeS(ses);
			pruneEntity(newses,pruningTable,folder,packageNm,"dummy");
			return newses;
		} else { // pruning is in place
			pruneEntity(ses,pruningTable,folder,packageNm,entity);
			return ses;
		}
	}
	
	/* prune entity structure using the pruning table where it has pairs for the entity,
	 * otherwise with random choices
	 */
	public static void pruneEntity(sesRelation ses,pruningTable pruningTable, 
			String folder, String packageNm,
			String entity) {
		// Null pairs means random pruning; an empty array does nothing at all, not even random
		// pruning.
		if (ses.isLeaf(entity)) return; // nothing to prune below a leaf
		String[] pairs = pruningTable.getPairs(entity);
		if (pairs==null) {
			continuePruning(ses,pruningTable,entity,folder,packageNm);
		} else if (pairs.length>0) { // apply pruning directives
			Set<Object> specs = ses.entityHasSpec().get(entity);
			Set<Object> asps = ses.entityHasAspect().get(entity);
			for (String str: pairs) {
				String context = "";
				String rem = "";
				// An entry "C:left,right" applies only when C is empty or names the root; a spec
				// pair has the chosen entity on the left, and an aspect pair needs right to equal
				// this entity.
				int indc = str.indexOf(":");
				if (indc>-1) {
					context = str.substring(0, indc).trim();
					rem = str.substring(indc+1).trim();
				} else {
					rem = str;
				}
				int ind = rem.indexOf(",");
				String left = rem.substring(0,ind).trim();
				String right = rem.substring(ind+1).trim();

				if (context.equals("") || context.equals(ses.getRootEntityName())) { // choice is specified consistent with the current context
					if (specs.contains(right)) {
						selectEntityFromSpec(ses, left, right); // prune spec entity
						pruneEntity(ses,pruningTable,folder,packageNm,left);
					}
					if (asps.contains(left) && right.equals(entity)) {
						selectAspectFromEntity(ses,left,right); // prune aspect
						Set<Object> ents = ses.aspectHasEntity().get(left); // prune the entities under the aspect
						for (Object o:ents) {
							pruneEntity(ses,pruningTable,folder,packageNm,o.toString());
						}
					}
				}
			}
			// After the directives, choices still open under this entity are settled at random.
			continuePruning(ses,pruningTable,entity,folder,packageNm);
		}
	}

	public static void continuePruning(sesRelation ses,pruningTable pruningTable, String entity,
			String folder, String packageNm)  {
		Set<Object> specs = ses.entityHasSpec().get(entity);
		Set<Object> asps = ses.entityHasAspect().get(entity);
		// An aspect is picked and applied even when only one exists, so the recursion always
		// descends into the entities of one aspect.
		if (!asps.isEmpty()) {
			String aspect = selectFrom(asps);
			selectAspectFromEntity(ses, aspect, entity);
			Set<Object> ents = ses.aspectHasEntity().get(aspect);
			for (Object o:ents) {
				pruneEntity(ses,pruningTable,folder,packageNm,o.toString());
			}

		}
		// Only specs that still list several entities are chosen from and descended into here.
		for (Object spec: specs) {
			if (specUnPruned(ses, (String)spec)) {
				Set<Object> ents = entitiesToPruneFromSpec(ses, (String)spec);
				String ent = selectFrom(ents);
				selectEntityFromSpec(ses,ent,(String)spec);
				pruneEntity(ses,pruningTable,folder,packageNm,ent);
			}
		}
	}

	/*
	 * Replace substructure below entity by the bare entity under its former parents
	 */
	public static void replaceSubByEntityOp(sesRelation ses,String entity) {
		// Parents are read before removeEntity so that the bare entity can be reattached under
		// each of them afterwards.
		Set<Object> asppars = ses.getAspectParents(entity);
		Set<Object> specpars = ses.getSpecParents(entity);
		ses.removeEntity(entity);
		Iterator<Object> pars = asppars.iterator();
		while (pars.hasNext()) {ses.addEntityToAspect(entity, (String)pars.next());}
		pars = specpars.iterator();
		while (pars.hasNext()) {ses.addEntityToSpec(entity, (String)pars.next());}
	}

	/**
	 * Works on a copyFrom result, so sesn itself is left unchanged.
	 */
	public static sesRelation replaceSubByEntity(sesRelation sesn, String entity){
		sesRelation ses = new sesRelation();
		ses.copyFrom(sesn);
		replaceSubByEntityOp(ses, entity);
		return ses;
	}

	/**
	 * Adds two three-element arrays under key "a" in a pruningTable and prints index 4 of the
	 * stored pairs.
	 */
	public static void main(String[] argv) {
		String[] a = {"aa","aaa","aaaa"};
		String[] b = {"b","bb","bbb"};

		String[] ab = new String[a.length+b.length];
		pruningTable pt = new pruningTable();
		pt.addPairs("a", a);

		pt.addPairs("a", b);
		ab = pt.getPairs("a");
		
		System.out.println(ab[4]);
	}
	
  }
