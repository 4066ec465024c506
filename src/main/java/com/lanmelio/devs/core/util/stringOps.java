/*
 * Static helpers that copy a string array or any collection into a HashSet or LinkedList of
 * Object, or turn a collection back into a String array through each element's toString.
 */
package com.lanmelio.devs.core.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * Conversions between arrays of strings, sets and queues.
 */
public class stringOps {

	public static HashSet<Object> toEnsembleSet(String[] strings) {
		return new HashSet<Object>(Arrays.asList(strings));
	}

	public static HashSet<Object> toEnsembleSet(Collection<?> c) {
		return new HashSet<Object>(c);
	}

	public static String[] toStringArray(Collection<?> c) {
		String[] res = new String[c.size()];
		int i = 0;
		for (Object o : c) {
			// Each element goes through toString, so a null element throws NullPointerException.
			res[i++] = o.toString();
		}
		return res;
	}

	public static LinkedList<Object> toQueue(String[] strings) {
		return new LinkedList<Object>(Arrays.asList(strings));
	}
}
