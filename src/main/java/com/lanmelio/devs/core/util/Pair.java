/*
 * Holds a key and a value whose equality and hash use their String.valueOf text. Two pairs whose
 * parts print alike are therefore equal, even when the objects differ.
 */
package com.lanmelio.devs.core.util;

/**
 * A key and a value held together.
 */
public class Pair implements PairInterface {

	protected Object key;
	protected Object value;

	public Pair(Object key, Object value) {
		this.key = key;
		this.value = value;
	}

	public Object getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair p = (Pair) obj;
		return String.valueOf(key).equals(String.valueOf(p.key))
				&& String.valueOf(value).equals(String.valueOf(p.value));
	}

	public int hashCode() {
		return String.valueOf(key).hashCode() + 31 * String.valueOf(value).hashCode();
	}

	public String toString() {
		return "key = " + key + " ,value = " + value;
	}

	/**
	 * Ignores the pair itself and orders its two arguments by their toString text.
	 */
	public int compare(Object first, Object second) {
		return first.toString().compareTo(second.toString());
	}
}
