/*
 * Subclass of pesRelation declaring entity-to-aspect and spec-to-entity tables; main exits with
 * status 3.
 */
package com.lanmelio.devs.core.util;

import java.util.Hashtable;

public class pesFunction extends pesRelation {

  protected Hashtable<Object, Object> entityToAspect;
  protected Hashtable<Object, Object> specToEntity;

  public static void main(String[] argv) {
	  System.exit(3);
  }

}
