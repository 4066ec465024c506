/*
 * Maps elements of a source SES/PES pair onto a target pair. It pairs occurrences of an entity in
 * the two trees, either by position or by matching Surface/Interior against a set of range
 * entities. It then copies attribute values, with "MAPPED" appended, and spec choices from each
 * source element to its partner. The target is written out through printXMLFile. The range-based
 * pairing also detaches from the target DOM every range element left unpaired, so the order of
 * calls changes what the target contains.
 */
package com.lanmelio.devs.core.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MapSesPesPairToSesPesPair extends ContentsWork {
	/**
	 * The source pair; it is only read from.
	 */
	public SesPesPair fromSp;
	/**
	 * The target pair, which the transfer methods and removeAllNotHit modify.
	 */
	public SesPesPair toSp;
	/**
	 * Set only by the createMap overloads; the transfer methods compute their own pairing and
	 * never read it.
	 */
	public Hashtable<Object, Object> map;
	
	
	public MapSesPesPairToSesPesPair(String projectName, String sesfile, String pesfile, String projectName1, String sesfile1, String pesfile1) {
		fromSp = new SesPesPair(projectName, sesfile, pesfile);
		// The target pair is built with the extra true flag, unlike the source pair.
		toSp = new SesPesPair(projectName1, sesfile1, pesfile1, true);
	}
	
	/**
	 * Same as the first constructor, except that the source pair is also given xmlFile.
	 */
	public MapSesPesPairToSesPesPair(String xmlFile,String projectName, String sesfile, String pesfile, String projectName1, String sesfile1, String pesfile1) {
		fromSp = new SesPesPair(xmlFile,projectName, sesfile, pesfile);
		toSp = new SesPesPair(projectName1, sesfile1, pesfile1, true);
	}
	
	public void printXMLFile() {
		fromSp.printXMLFile();
		toSp.printXMLFile();
	}
	
	public void finishPruning() {
		toSp.finishPruning();
	}
	
	public void receiveSourceXML(String xmlPes) {
		fromSp.receiveXML(xmlPes);
		
	}
	
	public void createMap() {
		map = pairUp();

	}
	
	public void createMap(String entity) {
		map = pairUp(entity);
	}
	
	
	public void createMap(String entity, String[] ranges) {
		map = pairUp(entity, ranges);
	}
	
	public Hashtable<Object, Object> pairUp() {
		return new Hashtable<Object, Object>();
	}
	
	/**
	 * Pairs by position: the i-th source occurrence maps to the i-th target occurrence. For
	 * example, with 3 source and 2 target occurrences, only the first two source elements get a
	 * partner. Keys are source Elements.
	 */
	public Hashtable<Object, Object> pairUp(String entity) {
		LinkedList<Object> esf = fromSp.getAllOccurrences(entity);
		LinkedList<Object> est = toSp.getAllOccurrences(entity);
		Element elf;
		Object elt = null;
		Hashtable<Object, Object> f = new Hashtable<Object, Object>();
		for (int i=0; i<esf.size(); i++) {
			elf = (Element) esf.get(i);
			if (i < est.size()) {
				elt = est.get(i);
				f.put(elf, elt);
			}
		}
		return f;
	}
	
	
	/**
	 * Matches when the source element has a Surface entity under it and the target node name
	 * starts with "Surface", or the same holds for Interior. Any other combination fails.
	 */
	public boolean match(Element elf, Element elt) {
		boolean surfacePresent = entityPresentUnderElement("Surface", elf);
		boolean interiorPresent = entityPresentUnderElement("Interior", elf);
		if(surfacePresent && elt.getNodeName().startsWith("Surface"))
			return true;
		if(interiorPresent && elt.getNodeName().startsWith("Interior"))
			return true;

		return false;
	}
	
	
	/**
	 * Gathers the target occurrences of every range entity into one queue, in the order the ranges
	 * are given. Each source element takes the first unused target in the queue that matches it.
	 * Example: sources A and B both contain Surface, and the queue is [Surface1, Interior1,
	 * Surface2]; A gets Surface1, B gets Surface2, and Interior1 is then removed from the tree.
	 */
	public Hashtable<Object, Object> pairUp(String entity, String[] ranges) {
		LinkedList<Object> esf = fromSp.getAllOccurrences(entity);
		LinkedList<Object> rangeQueue = new LinkedList<Object>();
		for (String range: ranges) {
			LinkedList<Object> rq = toSp.getAllOccurrences(range);
			rangeQueue.addAll(rq);
		}

		Element elf;
		Element elt = null;
		Hashtable<Object, Object> f = new Hashtable<Object, Object>();
		// Keeps a target from going to two source elements, since f only stops duplicate keys, not
		// duplicate values.
		HashSet<Object> used = new HashSet<Object>();
		for (int i=0; i<esf.size(); i++) {
			elf = (Element) esf.get(i);
			for (int ii=0; ii<rangeQueue.size(); ii++) {
				elt = (Element) rangeQueue.get(ii);
				if (match(elf, elt) && !used.contains(elt)) {
					f.put(elf, elt);
					used.add(elt);
					break;
				}
			}
		}
		// Changes the target DOM before returning, so callers get a pruned target tree along with
		// the pairing.
		removeAllNotHit(f, rangeQueue);
		return f;
	}
	
	
	/**
	 * Detaches from its parent node every queued element that is not a value in f. A HashSet of
	 * those values makes each membership check a hash lookup.
	 */
	public void removeAllNotHit(Hashtable<Object, Object> f, LinkedList<Object> rangeQueue) {
		HashSet<Object> range = new HashSet<Object>(f.values());
	
		for(Object o : rangeQueue) {
			if (range.contains(o))
				continue;
			Element el = (Element) o;
			Node par = el.getParentNode();
			par.removeChild(el);

		}
	}
	

	public void transferAttributeFromTo(String from, String fromUnderString,String attr, String to, String toUnderString, String toAttr) {
		// Reads attr of the source entity under fromUnderString and writes it to toAttr of the
		// target entity with "MAPPED" appended, so a value of 5 is stored as "5MAPPED".
		String val =  fromSp.getAtributeValueOfEntityInContext(attr, from, fromUnderString);
		toSp.setAtributeValueOfEntityInContext(toAttr, to, toUnderString, val + "MAPPED");		
	}
	
	public void transferAttributeFromTo(String from, String attr, String to, String toAttr) {
		// Same transfer with an empty context string on both sides.
		String val =  fromSp.getAtributeValueOfEntityInContext(attr, from, "");
		toSp.setAtributeValueOfEntityInContext(toAttr, to, "", val + "MAPPED");		
	}
	
	public void transferSpecChoiceFromTo(String from, String spec, String to, String toSpec) {
		// The source spec name is built as from-specSpec, so Point and Kind give Point-KindSpec.
		// toSpec is passed through as given.
		String choice = fromSp.getChoiceFromSpecInContext(from + "-" + spec + "Spec" , from, "");
		toSp.setChoiceElementToSpecInContext(toSpec, to, "", choice);
	}
	
	//given a mapping and an entity, transfer all choice specs from first to second
	public void transferAllChoiceFromSpecs(String entity) {
		// For each positionally paired element, collects the choices of the source element's
		// specs. Every spec that the target's entityHasSpec relation lists for the entity is then
		// set on the partner element from the source choice of the same name.
		Hashtable<Object, Object> prf = pairUp(entity);
		Enumeration<Object> e = prf.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = prf.get(key);
			Element elf = (Element) key;
			Element elt = (Element) value;
			Hashtable<Object, Object> fc = fromSp.getAllChoiceFromSpecsInContext(entity, "", elf);

			Hashtable<Object, HashSet<Object>> entityHasSpec = toSp.ses.getRelation("entityHasSpec");

			Set<Object> specs = entityHasSpec.get(entity);
			for ( Object o: specs) {
				String spec = o.toString();
				toSp.setChoiceElementToSpecInContexNRemove(spec, entity, "", elt, fc.get(spec).toString());
			}

		}
		// Prints the target once, after all pairs have been handled.
		toSp.printXMLFile();
	}
	
	public void transferAllAttributeValues(String entity) {
		// Pairs the elements by position, then copies every attribute of each source element to
		// its partner with "MAPPED" appended.
		Hashtable<Object, Object> prf = pairUp(entity);
		Enumeration<Object> e = prf.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = prf.get(key);
			Element elf = (Element) key;
			Element elt = (Element) value;
			Hashtable<Object, Object> fa = fromSp.getAttributeValuesInContext(entity, "", elf);
			Enumeration<Object> itFa = fa.keys();
			while (itFa.hasMoreElements()) {
				Object faKey = itFa.nextElement();
				Object faValue = fa.get(faKey);

				toSp.setAtributeValueOfEntityInContext(faKey.toString(), entity, "", elt, faValue.toString() + "MAPPED");
			}
		}
		toSp.printXMLFile();
	}
	
	
	public void transferAllAttributeValues(String entity, String[] ranges) {
		// Range-based pairing, which has already removed unpaired range elements. Each source
		// attribute is then written against the partner element once for every range entity name.
		Hashtable<Object, Object> prf = pairUp(entity, ranges);
		Enumeration<Object> e = prf.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = prf.get(key);
			Element elf = (Element) key;
			Element elt = (Element) value;
			Hashtable<Object, Object> fa = fromSp.getAttributeValuesInContext(entity, "", elf);
			Enumeration<Object> itFa = fa.keys();
			while (itFa.hasMoreElements()) {
				Object faKey = itFa.nextElement();
				Object faValue = fa.get(faKey);
				for (String range: ranges) {
					toSp.setAtributeValueOfEntityInContext(faKey.toString(), range, "", elt, faValue.toString() + "MAPPED");
				}
			}
		}
		toSp.printXMLFile();
	}
	
	
	public static void main(String[] args) {
		// Fixed example run on the DataHandling project: it maps the full-grid pair onto the
		// surface-grid pair. Choices are transferred first and attribute values second, and each
		// call pairs the elements again and prints the target.
		MapSesPesPairToSesPesPair mp = new MapSesPesPairToSesPesPair("DataHandling", "FullGridSeS.txt", "FullGridPrune.txt", "DataHandling", "SurfaceGridSeS.txt", "SurfaceGridPrune.txt");
		mp.transferAllChoiceFromSpecs("Point");
		mp.transferAllAttributeValues("Point");
	}

}
