package com.lanmelio.devs.core.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
	Traverses the DOM structure of pes in a depth first way and compares the elements.
	If e1 and e2 are both elements with non-empty attribute-lists,
	e1 = e2 only if the corresponding elements of e1's and e2's attribute-lists match for all elements.
	The same thing for contained elements, i.e. e1=e2 only if the comp. cont. elements of e1 and e2
	are eq.
*/

public class comparePes extends validatePruning {
	
  	/*
    Compares the attribute values of both elements name by name.
    */
    public static boolean checkAttributeVals(Element fe, Element se) {

    	NamedNodeMap fAttrs=fe.getAttributes();
    	NamedNodeMap sAttrs=se.getAttributes();

    	if(fAttrs==null && sAttrs==null) return true;
		//get attributes of element
		for(int i=0;i<fAttrs.getLength();i++) {
		   Attr fAttr = (Attr)fAttrs.item(i);
		   String name=fAttr.getName();
		   String fVal=fAttr.getValue();

		   // Attributes are paired by name, and the schema reference is skipped. Only fe's
		   // attributes are walked; compareEntity checks that se has no others.
		   if (name.equals("xmlns:xsi") || name.equals("xsi:noNamespaceSchemaLocation")) continue;
		   Attr sAttr = (Attr)sAttrs.getNamedItem(name);
		   String sVal=sAttr == null ? null : sAttr.getValue();

		   if(!(fVal.equals(sVal))) {
		   	System.out.println("variable "+name+" of "+fe.getNodeName()+" has different values");
		   	return false;
		   }
	    }
	    return true;
    }

    public static boolean compareEntity(Element fe,Element se) {

        LinkedList sesAttrs=getAttributes(se);
        LinkedList fesAttrs=getAttributes(fe);

        sesAttrs.remove("xmlns:xsi");fesAttrs.remove("xmlns:xsi");
        sesAttrs.remove("xsi:noNamespaceSchemaLocation");fesAttrs.remove("xsi:noNamespaceSchemaLocation");
        if(sesAttrs.size()!=fesAttrs.size()) {
        	System.out.println(fe.getNodeName()+" and "+se.getNodeName()+" do not have equal numbers of variables");
        	return false;
        }


  		//compare vals of variables
  		if(!checkAttributeVals(fe, se))return false;
		LinkedList fes=getActualChildren(fe);
		LinkedList ses=getActualChildren(se);
        LinkedList fpruneSpecs=new LinkedList();LinkedList spruneSpecs=new LinkedList();

        LinkedList fAspects=new LinkedList();LinkedList sAspects=new LinkedList();
        //search for aspects of
		Iterator it=fes.iterator();Iterator is=ses.iterator();
		// Children are paired by position; fewer or more children in the second element, or
		// another name at the same position, make them differ.
		while(it.hasNext()) {
			if (!is.hasNext()) {
				System.out.println(se.getNodeName()+" has fewer children");
				return false;
			}
			Element fch=(Element)it.next();
			String fchNm=fch.getNodeName();
			if(fchNm.endsWith("Spec") || fchNm.endsWith("Type")) {fpruneSpecs.add(fchNm);}

			Element sch=(Element)is.next();
            String schNm=sch.getNodeName();
            if(!schNm.equals(fchNm)) {
            	System.out.println(sch.getNodeName()+" differs from "+fch.getNodeName());
            	return false;
            }
            if(schNm.endsWith("Spec") || schNm.endsWith("Type")) {
                spruneSpecs.add(schNm);
                if(!(compareSpec(fch,sch))) return false;
            }
                //aspects of, is what has to compare
         	else if(fchNm.startsWith("aspectsOf")){
            	LinkedList fet=getActualChildren(fch);LinkedList set=getActualChildren(sch);
            	//make correspondance by name
            	Iterator ift=fet.iterator();
            	Iterator ist=set.iterator();
            	if(fet.size() != set.size()) {
            		System.out.println(fch.getNodeName()+" and "+sch.getNodeName()+" do not have equal numbers of aspects");
            		return false;
            	}
            	//are there any entities in the pruning?
            	if(fet.isEmpty())continue;
            	Hashtable corr=makeCorrespondence(fet,set);
            	// A smaller map means some child of fch has no child of the same name in sch.
            	if(corr.size()!=fet.size()) {
            		System.out.println("can't make correspondance of entities in "+fch.getNodeName());
            		return false;
            	}
            	Enumeration e = corr.keys();
            	while( e.hasMoreElements()) {
            		Object key=e.nextElement();Object value=corr.get(key);
            		Element fEl=(Element)key;Element sEl=(Element)value;
           			if(!(compareAsp(fEl,sEl))) return false;
  			    }
        	}
		}//end while
		if (is.hasNext()) {
			System.out.println(se.getNodeName()+" has more children");
			return false;
		}
		//ok if here all the children were same!
		return true;
	}

	public static boolean compareSpec(Element fe,Element se) {
       LinkedList fes=getActualChildren(fe);LinkedList ses=getActualChildren(se);
       // Counts must be equal because the name match alone would accept extra entities in se.
       if(fes.size() != ses.size()) {
           System.out.println(fe.getNodeName()+" and "+se.getNodeName()+" do not have equal numbers of entities " );
           return false;
       }    
		//are there any entities in the pruning?
		if(fes.isEmpty())return true;
		Hashtable corr=makeCorrespondence(fes,ses);
		if(corr.size()!=fes.size()) {
			System.out.println("can't make correspondance of entities in "+fe.getNodeName());
			return false;
		}
		// Hashtable enumeration order is unspecified, so which mismatch is reported first can
		// vary.
		Enumeration e = corr.keys();
		while( e.hasMoreElements()) {
			Object key=e.nextElement();Object value=corr.get(key);
			Element fEl=(Element)key;Element sEl=(Element)value;
			if(!(compareEntity(fEl,sEl))) return false;
  		}
		return true;
	}	

	public static Element findMatch(Element na,LinkedList<Object> b) {
		Iterator it=b.iterator();
		while(it.hasNext()) {
			Element se=(Element)it.next();
			// The first element with the same name is returned; makeCorrespondence passes only the
			// elements of b not yet matched, so same-named elements pair in order.
			if(na.getNodeName().equals(se.getNodeName())) return se;
		}
		//if here, then no match was found
		return null;
	}

	public static Hashtable<Object, Object> makeCorrespondence(LinkedList<Object> a, LinkedList<Object> b) {
		Hashtable<Object, Object> f=new Hashtable<Object, Object>();
		Iterator it=a.iterator();
		LinkedList<Object> rest=new LinkedList<Object>(b);
		while(it.hasNext()) {
			Element na=(Element)it.next();Element nb=null;
			// Matching stops at the first unmatched element, and the partial map is returned.
			// Callers detect this by comparing its size.
			if((nb=findMatch(na,rest))==null) return f; 
				else {f.put(na,nb);rest.remove(nb);}
		}
		return f;
	}

	public static boolean compareAsp(Element fe,Element se) {
		//all the children must be the same
            LinkedList fes=getActualChildren(fe);LinkedList ses=getActualChildren(se);
		if(fes.size() != ses.size()) {
			System.out.println("number of entities of "+fe.getNodeName()+" and "+se.getNodeName()+" not equal"
			    );
			return false;
		}
		//are there any entities in the pruning?
		if(fes.isEmpty())return true;
		Hashtable corr=makeCorrespondence(fes,ses);
		if(corr.size()!=fes.size()) {
			System.out.println("can't make correspondance of entities in "+fe.getNodeName());
			return false;
		}
		Enumeration e = corr.keys();
		while( e.hasMoreElements()) {
			Object key=e.nextElement();Object value=corr.get(key);
			Element fEl=(Element)key;Element sEl=(Element)value;
			if(!(compareEntity(fEl,sEl))) return false;
  		}
		return true;
	}


	public static boolean compare(String pesXmlFile1,String pesXmlFile2) {
		pes fPes=new pes(pesXmlFile1);
		pes sPes=new pes(pesXmlFile2);
		// The comparison starts at the prune roots of the two files.
		return compareEntity(fPes.pruneRoot,sPes.pruneRoot);
	}


    public static void main(String[] argv) {
        System.out.println(isBoolean("true"));
        System.exit(3);
    }

}
