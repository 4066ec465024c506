package com.lanmelio.devs.analytics;

import java.util.Hashtable;

/**
 * A function: each argument maps to one value.
 */
public class Function extends Hashtable<Object, Object> {
}
