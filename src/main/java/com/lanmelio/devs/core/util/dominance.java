/*
 * Builds, for each key of the given table, the set of everything reachable through its
 * dominations. dominates then answers with a single lookup.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * A dominance relation given by the direct dominations; dominatesTrans is its transitive
 * closure.
 */
public class dominance<T> {

	protected Hashtable<Object, HashSet<Object>> dominatesTrans = new Hashtable<Object, HashSet<Object>>();

	public dominance() {
	}

	public dominance(Hashtable<Object, HashSet<Object>> dominates) {
		for (Object a : dominates.keySet()) {
			HashSet<Object> reached = new HashSet<Object>();
			HashSet<Object> next = new HashSet<Object>(dominates.get(a));
			while (!next.isEmpty()) {
				Object b = next.iterator().next();
				next.remove(b);
				// A false add means b was already reached, which ends cycles. For example, a→b and
				// b→c give a the set {b, c}.
				if (reached.add(b) && dominates.containsKey(b)) {
					next.addAll(dominates.get(b));
				}
			}
			dominatesTrans.put(a, reached);
		}
	}

	public boolean dominates(T a, T b) {
		return dominatesTrans.containsKey(a) && dominatesTrans.get(a).contains(b);
	}
}
