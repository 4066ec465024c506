/*
 * Declares a key/value pairing contract with equality, hashing, a string form and a two-argument
 * compare.
 */
package com.lanmelio.devs.core.util;

/**
 * Interface to hold pairings.
 */
interface PairInterface {

	public abstract boolean equals(Object obj);

	public abstract Object getKey();

	public abstract Object getValue();

	public abstract int hashCode();

	public abstract String toString();
	
	public abstract int compare(Object first, Object second);
}
