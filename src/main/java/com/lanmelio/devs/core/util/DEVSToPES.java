/*
 * Inherits from PESToDEVS and adds a substring lookup of class names.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Iterator;

public class DEVSToPES extends PESToDEVS {
	
	/**
	 * Returns the first element of the set that occurs inside instNm, or "" if none does. HashSet
	 * iteration order is unspecified, so when several names match, which one is returned can vary.
	 * Every element is cast to String.
	 */
	static public String findClassName(HashSet<Object> classnms, String instNm) {
		for(Iterator<Object> it=classnms.iterator(); it.hasNext();) {
	    	String classnm = (String) it.next();
	    	if(instNm.contains(classnm))
	    		return classnm;
	    }
	    return "";
	}
	
	public static void main(String[] argv) {
	}
}
