package com.lanmelio.devs.core.util;

import java.util.Hashtable;

/**
 * Pruning directives per entity. A directive is "[context:] left, right": the entity left chosen
 * from the specialization right, or the aspect left chosen for the entity right. An entity
 * without directives is pruned by random choices.
 */
public class pruningTable {

	protected Hashtable<String, String[]> pairs = new Hashtable<String, String[]>();

	public pruningTable() {
	}

	/** Appends the directives to those the entity already has. */
	public void addPairs(String entity, String[] newPairs) {
		String[] old = pairs.get(entity);
		if (old == null) {
			old = new String[0];
		}
		String[] all = new String[old.length + newPairs.length];
		System.arraycopy(old, 0, all, 0, old.length);
		System.arraycopy(newPairs, 0, all, old.length, newPairs.length);
		pairs.put(entity, all);
	}

	/** The entity's directives, or null when it has none. */
	public String[] getPairs(String entity) {
		return pairs.get(entity);
	}
}
