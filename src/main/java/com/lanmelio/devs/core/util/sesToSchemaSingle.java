/*
 * Builds an XML Schema text from the SES document in the inherited sesDoc and can write it to a
 * file. writeDTDComplex checks the single aspect/spec requirement and resets the shared declared
 * and globalSet sets, then writeRootComplex emits the header, the complex and reference
 * declarations, and the first entity under the root. writeEntity recurses through writeAsp
 * (xs:sequence), writeMultiAsp (a sequence with occurrence bounds) and writeSpec (xs:choice), and
 * turns var children into attributes. Entities scoped global are appended once to the shared
 * globals string and then referenced by name.
 */
package com.lanmelio.devs.core.util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class sesToSchemaSingle extends sesToGenericSchema {
	
	/**
	 * The output name gets ".xsd" appended, so "model" is written to "model.xsd".
	 */
	public static void writeSingleSchemaToXML(String myFileName) {
		fileHandler.writeToFile(myFileName+".xsd",writeComplexSchemaDoc());
	}
	
	public static String writeComplexSchemaDoc() {
		
		return writeDTDComplex();
		
	}

	   public static String writeDTDComplex() {
            // A failed check ends the JVM with status 2, so no schema text is produced.
            if (!validateSes.checkSingleAspOrSpec()) {System.out.println("SES does not meet single aspect/spec requirement");
			System.exit(2);
            }
            // Starts fresh declared and global sets for each schema written.
            declared = new HashSet<>();
            globalSet = new HashSet<>();
            return writeRootComplex(sesDoc.getDocumentElement());
       }
	   
	   // the schema is built from the first entity below the root
	   public static String writeRootComplex(Element root) {
		   globals = "\n";
		   NodeList nl = sesDoc.getElementsByTagName("complex");
		   NodeList nlr = sesDoc.getElementsByTagName("complexReference");
		   NodeList nls = sesDoc.getElementsByTagName("simpleReference");
		   // LinkedList.getFirst throws NoSuchElementException if the root has no entity child.
		   Element topEnt = (Element) getElementChildrenOfElement(root,"entity").getFirst();
		   String header = "<?xml version='1.0' encoding='us-ascii'?>\n\n<xs:schema xmlns:xs="+DomToXML.quote("http://www.w3.org/2001/XMLSchema")+" elementFormDefault="+DomToXML.quote("qualified")+" attributeFormDefault="+DomToXML.quote("unqualified")+">"+writeComplex(nl)+writeComplexReference(nlr)+writeSimpleReference(nls);
		   String s=writeEntity(topEnt)+"\n"+"</xs:schema>";
		   return header+globals+s;
	   }
	   
	   public static String writeEntity(Element entity) {
           return writeEntity("",entity);
	   }
	   
	   /**
	    * The prefix goes inside the opening tag after the type, which is how writeMultiAsp passes
	    * minOccurs/maxOccurs; a null entity yields "".
	    */
	   public static String writeEntity(String prefix,Element entity) {
		if (entity == null)
			return "";
                String s = "";
		String entityName = getNodeNameAttrib(entity,"entity","name");
		// An entity that was already emitted as global is only referenced, so its declaration
		// appears once.
		if (globalSet.contains(entityName))
			return "<xs:element  ref="+DomToXML.quote(entityName)+"/>";
                boolean sequence = false;
                boolean choice = false;
                boolean attribute = false;
		String type = handleComplexVar(entity);
		s = s + "\n  <xs:element name=" + DomToXML.quote(entityName) + type + prefix + ">";
		s = s + handleSimpleVar(entity);
		String aspect = "";
		String spec = "";
		LinkedList<Object> es = collectAspectsOf(entity);
		Iterator is = es.iterator();
		LinkedList<Object> ec = getChildrenOfElement(entity, "specialization");
			Iterator it = ec.iterator();
		// Any aspect or specialization sets both flags, which together with attribute decide
		// whether the xs:complexType wrapper is written.
		if (!ec.isEmpty() || !es.isEmpty() ) {
                    sequence = true;
                    choice = true;
                    if (!es.isEmpty()) {
                        while (is.hasNext()) {
                            String aspName = (String) is.next();
			aspect = aspect + writeAsp(aspName);
                        }
                    }
		while (it.hasNext()) {
			spec = spec + writeSpec((String) it.next());
		}
               }
                String vars = "";
		LinkedList<Object> et = getElementChildrenOfElement(entity,"var");
		if (!et.isEmpty()) {
                  attribute = true;
		  Iterator itq =  et.iterator();
		  while (itq.hasNext()) {
			Element var = (Element) itq.next();
			String varnm = var.getAttribute("name");
			vars = vars+"\n<xs:attribute name="+DomToXML.quote(varnm);
		 	String rangeSpec = var.getAttribute("rangeSpec");
			// For example, rangeSpec "string" gives type = "xs:string"; an empty rangeSpec leaves
			// the attribute without a type.
			if (rangeSpec != null && !rangeSpec.equals("")) 
			  vars = vars+" type = "+DomToXML.quote("xs:"+rangeSpec);
			vars = vars+handleUse(var);
		   }
		}
		if (sequence||choice||attribute)	
		   s = s + "\n <xs:complexType>";
		
		s = s + aspect;
		s = s + spec ;
                s = s + vars;
		if (sequence||choice||attribute)	
		   s = s + "\n </xs:complexType>";
		s = s + "\n  </xs:element>" ;
		String scope = entity.getAttribute("scope");
		// DOM getAttribute returns "" for a missing attribute, so an entity without scope="global"
		// is returned inline.
		if (!scope.equals("global")) return s;
		// global entities are declared once at top level and referenced here
		globals = globals +s +"\n";
		globalSet.add(entityName);
		return "\n  <xs:element ref = "+DomToXML.quote(entityName)+"/>";
		   
	   } 
	   
	   public static String writeAsp(String aspNm) {
		if (aspNm == null) return " ";
		// A name isDeclared reports true for yields a single space instead of a repeated sequence.
		if (isDeclared(aspNm)) 
		  return " ";
		String s = "";
		Element asp = getElement("aspect",aspNm);
		if (asp != null) {
		  LinkedList<Object> es = getEntityChildrenOf(asp);
		  if (!es.isEmpty()) {
			s = s + "\n<xs:sequence>";
			Iterator it = es.iterator();
			while (it.hasNext())
				s = s + writeEntity(getElement("entity",(String) it.next()));
			s = s + "\n </xs:sequence>";
		  }
		  return s;
		}
		// If no aspect has this name, the name is tried as a multiAspect.
		return writeMultiAsp(aspNm);
	}
		
	public static String writeMultiAsp(String aspNm) {
		if (aspNm == null) return " ";
		String s = "";
		Element asp = getElement("multiAspect",aspNm);
		if (asp != null) {
		  LinkedList<Object> es = getEntityChildrenOf(asp);
		  if (!es.isEmpty()) {
			LinkedList mcs = getChildrenOfElement(asp,"entity");
			Iterator mit = mcs.iterator();
			// Only the first entity child of the multiAspect is used.
			Element ent = getElement("entity",(String) mit.next());
			String entNm = getNodeNameAttrib(ent,"entity","name");
			mcs = getElementChildrenOfElement(asp,"numberComponentsVar");
                        if (mcs != null) {
			 mit = mcs.iterator();
			 if (mit.hasNext()) {
				Element ncv = (Element) mit.next();
				String min = ncv.getAttribute("min");
                                // With min "0" and max "unbounded", the prefix becomes minOccurs=
                                // "0" and maxOccurs= "unbounded"; an empty bound adds nothing.
                                if (!min.equals("")) min = " minOccurs= "+DomToXML.quote(min);
				String max = ncv.getAttribute("max");
                                if (!max.equals("")) max = " maxOccurs= "+DomToXML.quote(max);
	
                                // Without a numberComponentsVar or with an empty entity name, the
                                // result stays "".
                                if (!entNm.equals("")) {
			 	  s = s + "\n<xs:sequence>";
			 	  s = s + writeEntity(" "+min+" "+max, ent);
			 	  s = s + "\n </xs:sequence>";	
                                }
			 }
                       }
		 }
		}
		return s;
	}
		
	public static String writeSpec(String specNm) {
		if (specNm == null) return " ";
		if (isDeclared(specNm)) 
		  return " ";
		String s = "";
		// Each entity under the specialization becomes one alternative of the xs:choice.
		LinkedList<Object> es = getEntityChildrenOf(getElement("specialization",specNm));
		if (!es.isEmpty()) {
			s = s + "\n<xs:choice>";
			Iterator it = es.iterator();
			while (it.hasNext())
				s = s + writeEntity(getElement("entity",(String) it.next()));
			s = s + "\n </xs:choice>";		
		   }
		return s;
	}
	
	public static void main(String[] argv) 
	{
            // main only exits with status 3.
            System.exit(3);
	}
}
