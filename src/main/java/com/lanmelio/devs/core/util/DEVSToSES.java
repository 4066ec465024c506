package com.lanmelio.devs.core.util;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.model.AtomicModel;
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
	    	String nm = it.next().toString();
	    	if(instNm.contains(nm))
	    		return nm;
	    }
	    return "";
	}

	static public sesRelation mapDEVSToPlainSES(AtomicModel m) {
		sesRelation ses = new sesRelation();
		String entNm = m.getName();
		ses.setRoot(entNm);
		// An atomic model maps to a bare root (CoupledModelImpl is an AtomicModelImpl too).
		if (!(m instanceof CoupledModelImpl))
			return ses;
		mapPlainCoupled(ses, (CoupledModelImpl)m);
		return ses;
	}  //end mapDEVSToPlainSES


	/**
	 * The entity of m gets the aspect m+"Dec" with an entity per child (a coupled child decomposed
	 * the same way) and m's couplings; an end at m's own ports is named m.
	 */
	static public void mapPlainCoupled(sesRelation ses, CoupledModelImpl m) {
		String asp = m.getName() + "Dec";
		ses.addAspectToEntity(asp, m.getName());
		for (AtomicModel child : m.getChildren()) {
			ses.addEntityToAspect(child.getName(), asp);
			if (child instanceof CoupledModelImpl)
				mapPlainCoupled(ses, (CoupledModelImpl) child);
		}
		for (Coupling c : m.getCouplings()) {
			Hashtable<Object, Object> f = new Hashtable<Object, Object>();
			f.put("source", c.getSource().getName());
			f.put("outport", c.getSourcePort().getName());
			f.put("destination", c.getDestination().getName());
			f.put("inport", c.getDestinationPort().getName());
			ses.aspectHasCoupling.get(asp).add(f);
		}
	}

	public static void main(String[] argv) {
	}
}
