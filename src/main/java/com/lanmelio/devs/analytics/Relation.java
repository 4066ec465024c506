package com.lanmelio.devs.analytics;

import com.lanmelio.devs.core.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A relation: each key is paired with a set of values, so a repeated (key, value) pair is held
 * once. Keys and values keep the order in which they were put, and the relation iterates over its
 * pairs as Pair(key, value).
 */
public class Relation {

	protected LinkedHashMap<Object, Set<Object>> table = new LinkedHashMap<Object, Set<Object>>();

	public Relation() {
	}

	/** takes every key of m with each value of its collection **/
	public Relation(Map m) {
		for (Object k : m.keySet()) {
			valuesOf(k).addAll((Collection) m.get(k));
		}
	}

	private Set<Object> valuesOf(Object key) {
		Set<Object> vals = table.get(key);
		if (vals == null) {
			vals = new LinkedHashSet<Object>();
			table.put(key, vals);
		}
		return vals;
	}

	public void put(Object key, Object value) {
		valuesOf(key).add(value);
	}

	/** the values paired with key; an empty set when there are none **/
	public Set getSet(Object key) {
		Set<Object> vals = table.get(key);
		if (vals == null) {
			return new LinkedHashSet<Object>();
		}
		return vals;
	}

	/** the first value paired with key, or null **/
	public Object get(Object key) {
		Set<Object> vals = table.get(key);
		if (vals == null || vals.isEmpty()) {
			return null;
		}
		return vals.iterator().next();
	}

	/** the keys; removing a key here removes its pairs **/
	public Set keySet() {
		return table.keySet();
	}

	/** all values of all keys **/
	public Set valueSet() {
		Set<Object> vals = new LinkedHashSet<Object>();
		for (Set<Object> s : table.values()) {
			vals.addAll(s);
		}
		return vals;
	}

	/** the number of (key, value) pairs **/
	public int size() {
		int n = 0;
		for (Set<Object> s : table.values()) {
			n += s.size();
		}
		return n;
	}

	public Iterator iterator() {
		ArrayList<Pair> pairs = new ArrayList<Pair>();
		for (Map.Entry<Object, Set<Object>> e : table.entrySet()) {
			for (Object v : e.getValue()) {
				pairs.add(new Pair(e.getKey(), v));
			}
		}
		return pairs.iterator();
	}

	public String toString() {
		return table.toString();
	}
}
