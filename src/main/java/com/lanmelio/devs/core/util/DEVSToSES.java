package com.lanmelio.devs.core.util;

import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class DEVSToSES {

	/**
	 * Yields the sole key's string only when exactly one key exists. Zero or several keys give "".
	 */
	static public String allTheSameClass(Hashtable<Object, Object> mults) {
		Set<Object> elems = mults.keySet();
		if (elems.size() > 1)
			return "";
		else {
            Iterator it = elems.iterator();
            if (it.hasNext()) {
				return it.next().toString();
			}
		}
		return "";
	}  //end allTheSameClass


	static public String findNameInBag(Hashtable<Object, Object> b, 
			String instNm) {
		// Hashtable key order is unspecified, so when several keys occur in instNm any one of them
		// may be returned.
		for(Iterator it=b.keySet().iterator(); it.hasNext();) {
	    	Object nmb = it.next();
	    	String nm = nmb.toString();
	    	if(instNm.contains(nm))
	    		return nm;
	    }
	    return "";
	}

	static public sesRelation mapDEVSToPlainSES(AtomicModel m) {
		sesRelation ses = new sesRelation();
		String entNm = m.getName();
		ses.setRoot(entNm);
		// An atomic model maps to a bare root. Any other model must be a CoupledModelImpl or the
		// cast throws ClassCastException.
		if (m instanceof AtomicModelImpl)
			return ses;
		mapPlainCoupled(ses, (CoupledModelImpl)m);
		return ses;
	}  //end mapDEVSToPlainSES


	static public void mapPlainCoupled(sesRelation ses, CoupledModelImpl m) {
	}

	public static void main(String[] argv) {
	}
}
