/*
 * Dominance over sets: s1 dominates s2 only when the inherited dominatesTrans table maps s1 to a
 * set containing s2. Sets absent from the table dominate nothing.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Hashtable;

public class subSetDominance extends dominance<HashSet<Object>> {

	public  subSetDominance(Hashtable<Object,HashSet<Object>>dominates) {
		super(dominates);
	}
        public  subSetDominance() {
            super();
	}

	@Override
	public boolean dominates(HashSet<Object> s1,HashSet<Object> s2) {
		if (dominatesTrans.containsKey(s1)) {
			return dominatesTrans.get(s1).contains(s2);
		}
		return false;
	}
	
	public static void main(String[] args) {
		
	}
}
