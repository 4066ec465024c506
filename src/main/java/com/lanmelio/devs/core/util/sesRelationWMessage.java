/*
 * Extends sesRelation with two tables, rename and entityHasWhenInfo, and adds no methods.
 */
package com.lanmelio.devs.core.util;

import java.util.Hashtable;

public class sesRelationWMessage extends sesRelation {
				
		protected Hashtable rename;
		protected Hashtable entityHasWhenInfo;
	
}
