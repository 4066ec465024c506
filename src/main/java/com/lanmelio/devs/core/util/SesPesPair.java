/*
 * Pairs an entity structure, ses (read from sesfile under folderTxt), with a pruned XML document
 * wrapped in pes, and reads or edits that document. Constructors build pes from pruneOps's current
 * prune document, after it is created by createNewXMLInst, restored from an XML file, or created
 * with pruning left to finishPruning. Lookups find an entity element by tag name, an optional
 * ".ID" suffix, an "under A under B" context and an optional subtree root. Choice methods read or
 * narrow the children of a spec element under that entity, and attribute methods read or set its
 * values. pruneOps's document is shared state, so pes is rebuilt after it changes.
 */
package com.lanmelio.devs.core.util;

import java.io.File;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SesPesPair extends ContentsWork{

	/**
	 * Rebuilt from sesfile by finishPruning. It supplies the entityHasSpec and entityHasVar
	 * relations used by the bulk getters.
	 */
	sesRelationExtend ses;
	/**
	 * Every lookup searches this wrapper's document, and the setters change that document in
	 * place.
	 */
	public pes pes;
	String xmlFile;
	/**
	 * Holds either the string returned by DomToXML.writeSchema in printXMLFile or the raw text
	 * passed to receiveXML.
	 */
	public String XMLPES;
	String sesfile;
	String pesfile;
	
	
	
	/**
	 * Only runs the superclass setup, leaving ses, pes and the file names null. copy fills in the
	 * fields it needs.
	 */
	public SesPesPair(String projectName)
	{
		super(projectName);
	}
	
	public SesPesPair(String projectName, String sesfile, String pesfile)//projectName is the given name
	{
		this(projectName);
		this.sesfile = sesfile;
		this.pesfile = pesfile;
		this.ses = new sesRelationExtend(folderTxt, sesfile);
		// xmlFile gets the return value of createNewXMLInst. pes then wraps whatever document
		// pruneOps holds after that call.
		xmlFile = createNewXMLInst(projectName, sesfile, pesfile);
		pes = new pes(pruneOps.getPruneDoc());
		System.out.println("PES: "+pes.makePruneString());
		
	}

	public SesPesPair(String xmlFile,String projectName, String sesfile, String pesfile) 
	{
		this(projectName);
		this.sesfile = sesfile;
		this.pesfile = pesfile;
		this.ses = new sesRelationExtend(folderTxt, sesfile);
		// The given file is used as is; unlike the other constructors, nothing new is created
		// here.
		this.xmlFile = xmlFile;
		// Loads the prune document from xmlFile before pes reads it.
		pruneOps.restorePruneDoc(xmlFile);
		pes = new pes(pruneOps.getPruneDoc());
		System.out.println("PES: "+pes.makePruneString());
		
	}
	
	public SesPesPair(String projectName, String sesfile, String pesfile, boolean prunelater) {
		this(projectName);
		this.sesfile = sesfile;
		this.pesfile = pesfile;
		this.ses = new sesRelationExtend(folderTxt, sesfile);
		// prunelater is passed through to createNewXMLInst. finishPruning can complete the pruning
		// later.
		xmlFile = createNewXMLInst(projectName, sesfile, pesfile, prunelater);
		pes = new pes(pruneOps.getPruneDoc());
		System.out.println("PES: "+pes.makePruneString());
	}

	public void finishPruning()
	{
		ses = new sesRelationExtend(folderTxt, sesfile);
		String entToPrune = ses.getRootEntityName();
	    pruningTable pruningTable = getPruneInfoNL(pesfile, ses);
		
	    // pruneOps must point at pes's document before pruning, because pruneEntity and
	    // accumulateAllCommonVars both work from pruneOps.pruneRoot. Otherwise they would change a
	    // different document than the one pes wraps.
	    pruneOps.pruneDoc = this.pes.getPruneDoc();
	    pruneOps.pruneRoot = pes.getPruneDoc().getDocumentElement();
	      
	    pruneEntity(ses, pruningTable, folderJava, packageNm, entToPrune,
		            pruneOps.pruneRoot);				
	    accumulateAllCommonVars(ses, entToPrune, pruneOps.pruneRoot);
	    // pes is rewrapped so that later lookups see the pruned result.
	    pes = new pes(pruneOps.getPruneDoc());
	    System.out.println("PES: "+pes.makePruneString());

		
	}
	
	public void printXMLFile()
	{
		pruneOps.pruneDoc = this.pes.getPruneDoc();
		pruneOps.pruneRoot = pruneOps.pruneDoc.getDocumentElement();
		String rootName = pruneOps.pruneDoc.getDocumentElement().getNodeName();
		// The schema is named after the root element; for example, the root SatelliteModule gives
		// folderXml+"SatelliteModuleSchema.xsd". The same name is passed to writePruneSchemaDoc
		// together with xmlFile.
		String schemaFile = folderXml+rootName+"Schema.xsd";
		XMLPES = DomToXML.writeSchema(this.pes.getPruneDoc().getDocumentElement(), this.pes.getPruneDoc().getDocumentElement().getNodeName(), schemaFile);
		generatePruningsWInher.writePruneSchemaDoc(xmlFile, schemaFile);
		
	}
	
	/**
	 * The copy is shallow: ses and pes are the same objects, so edits made through the copy change
	 * the original's document. sesfile and pesfile stay null in the copy.
	 */
	public SesPesPair copy()
	{
		SesPesPair sp  = new SesPesPair(projectNm);
		sp.ses = this.ses;
		sp.xmlFile = xmlFile;
		sp.XMLPES = XMLPES;
		sp.pes = this.pes;
		return sp;
		
	}

	public void receiveXML(String xmlPes)
	{
		this.XMLPES = xmlPes;
	    File f = new File(folderXml+"temp");
	    fileHandler.writeToFile(folderXml+"temp", xmlPes);
		// The received text is parsed by way of the file folderXml+"temp", deleted afterwards.
		pruneOps.restorePruneDoc(folderXml+"temp");
		f.delete();
		// pes is rebuilt from the parsed document, so later lookups search the received XML.
		pes = new pes(pruneOps.getPruneDoc());
		System.out.println("PES: "+pes.makePruneString());
		
	}
	
	public SesPesPair makeSubSesPesPair(Element topEl) {
		SesPesPair sp = this.copy();
		// The copy's ses is cut down to the substructure named by topEl, while this pair keeps its
		// full ses.
		sp.ses = this.ses.substructureExtend(topEl.getNodeName());
		pruneOps.createPesDoc(topEl.getNodeName());
		Document newpruneDoc=pruneOps.getPruneDoc();
		Element newNode = (Element)newpruneDoc.importNode(topEl, true);
		// importNode with deep set to true copies topEl and its subtree into the new document, so
		// the original document is left unchanged. pruneOps is left holding the new document.
		newpruneDoc.replaceChild(newNode, newpruneDoc.getDocumentElement());
		sp.pes = new pes(newpruneDoc);
		return sp;
			
	}
	
	/**
	 * Splits on "under " and drops the text before the first split. For example, "under Sensing
	 * under SatelliteModule" splits into "", "Sensing " and "SatelliteModule", which gives
	 * "Sensing.SatelliteModule.". Input without "under " gives "".
	 */
	public String toUnderSeq(String underString)
	{
		Pattern p = Pattern.compile("under ");
		String[] groups = p.split(underString);
		String underSeq = "";
		for (int i=1; i<groups.length; i++)
			underSeq+=groups[i].trim()+".";
		return underSeq;
	}

	public LinkedList<Object> getAllOccurrences(String entity)
	{
		LinkedList<Object> es = new LinkedList<Object>();
		// getElementsByTagName returns matches at every depth, in document order.
		NodeList nl = pes.getPruneDoc().getElementsByTagName(entity);
		for (int i=0; i<nl.getLength(); i++)
		{
			es.add(nl.item(i));
		}
		return es;
	}
	
	/**
	 * Keeps only those occurrences that appear in getAllChildrenAndSelf(topEl). contains on a
	 * LinkedList is a linear scan for each occurrence.
	 */
	public LinkedList<Object> getAllOccurrences(String entity, Element topEl)
	{
		LinkedList<Object> q = this.getAllChildrenAndSelf(topEl);
		LinkedList<Object> es = new LinkedList<Object>();
		Element n;
		NodeList nl = pes.getPruneDoc().getElementsByTagName(entity);
		for (int i=0; i<nl.getLength(); i++)
		{
			n=(Element)nl.item(i);
			if (q.contains(n))
				es.add(n);
		}
		return es;
	}
	
	/**
	 * For "Sensor.2", ind is 6, so ID becomes "2" and actualEnt becomes "Sensor". A dot at index 0
	 * or 1 is not treated as a separator. Without a suffix, ID stays empty and every ID attribute
	 * passes startsWith. The first element in document order that passes the ID, subtree and
	 * isElementInContext tests is returned; if none passes, the result is null.
	 */
	public Element getEntityOccurrenceInContext(String entity, String underString, Element topEl) {// the entity may be written with res.ID
		Element el;
		String actualEnt = entity;// entity does not contain res.ID
		String ID="";
		int ind = entity.indexOf(".");
		if (ind>1) { //entity contains resolution
			ID = entity.substring(ind+1);
			actualEnt = entity.substring(0,ind);
		}
		
		String underSeq = toUnderSeq(underString);
		LinkedList<Object> q = this.getAllChildrenAndSelf(topEl);
		NodeList nl = pes.getPruneDoc().getElementsByTagName(actualEnt);
		for (int i=0; i<nl.getLength(); i++)
		{
			el=(Element)nl.item(i);
			if (el.getAttribute("ID").startsWith(ID) && q.contains(el) && 	isElementInContext(el, underSeq)) 
				return el;
		}
		return null;
			
	}

	/**
	 * Searches the whole document by using its root element as the subtree.
	 */
	public Element getEntityOccurrenceInContext(String entity, String underString) {// the entity may be written with res.ID
		return getEntityOccurrenceInContext(entity, underString, pes.getPruneDoc().getDocumentElement());
	}

	
	/**
	 * Matches by substring, so spec "Type" would also match a child named "EMTypeSpec". The first
	 * such actual child wins.
	 */
	public Element getSpecUnderEnt(String spec, Element ent)
	{ 
		Element el;
		LinkedList<Object> q = pruneOps.getActualChildren(ent);
		
		for (Object o: q)
		{
			el=(Element)o;
			if (el.getNodeName().contains(spec))
				return el;
				
		}
		return null;
			
	}
	
	/**
	 * Returns the first actual child of the spec. The result is null only when getActualChildren
	 * returns null; an empty list makes getFirst throw NoSuchElementException.
	 */
	public Element getElementFromSpec(Element spec)
	{
		LinkedList <Object> chds = pruneOps.getActualChildren(spec);
		if (chds==null)
			return null;
		return (Element)chds.getFirst();// only one child
			
	}
	
	
	/**
	 * Every actual child whose name differs from entNm is removed from the DOM. If no child has
	 * that name, the spec is left empty.
	 */
	public void setEntityInSpec(Element spec, String entNm)
	{
		LinkedList <Object> chds = pruneOps.getActualChildren(spec);
		if (chds==null)
			return;
		Iterator <Object> it = chds.iterator();
		Element ch;
		while (it.hasNext())
		{
			ch = (Element) it.next();
			if (!ch.getNodeName().equals(entNm))
				spec.removeChild(ch);
		}
		
	}
	
	/**
	 * Three steps: the entity in its context, then the spec under it, then the spec's first child.
	 * Each missing step gives null.
	 */
	public Element getChoiceElementFromSpecInContext(String spec, String parent, String underString ) {
		Element entel = getEntityOccurrenceInContext(parent, underString);
		if (entel==null)
			return null;
		Element specel = getSpecUnderEnt(spec, entel);
		if (specel==null)
			return null;
		return getElementFromSpec(specel);
		
	}
	public Element getChoiceElementFromSpecInContext(String spec, String parent, String underString, Element topEl ) {
		Element entel = getEntityOccurrenceInContext(parent, underString, topEl);
		if (entel==null)
			return null;
		Element specel = getSpecUnderEnt(spec, entel);
		if (specel==null)
			return null;
		return getElementFromSpec(specel);
		
	}

	/**
	 * The chosen element's tag name, or "" when any step fails.
	 */
	public String getChoiceFromSpecInContext(String spec, String parent, String underString)
	{
		Element el = getChoiceElementFromSpecInContext(spec, parent, underString);
		if (el==null)
			return "";
		return 	el.getNodeName();
			
	}

	public String getChoiceFromSpecInContext(String spec, String parent, String underString, Element topEl)
	{
		Element el = getChoiceElementFromSpecInContext(spec, parent, underString, topEl);
		if (el==null)
			return "";
		return 	el.getNodeName();
			
	}


	/**
	 * Keys are spec names from entityHasSpec for parent, and values are the chosen child names.
	 * Specs with no choice are left out. If parent has no entry, range is null and the loop throws
	 * NullPointerException.
	 */
	public Hashtable <Object, Object> getAllChoiceFromSpecsInContext( String parent, String underString)
	{
		Hashtable <Object, Object> f = new Hashtable<Object, Object>();
		Hashtable <Object, HashSet<Object>> entityHasSpec = ses.getRelation("entityHasSpec");
		Set <Object> range = entityHasSpec.get(parent);
		String choice;
		for (Object o: range)
		{
			choice = getChoiceFromSpecInContext(o.toString(), parent, underString);// returns "" if not found
			if (!choice.equals(""))
				f.put(o.toString(), choice);
		}
		return f;
			
	}

	public Hashtable <Object, Object> getAllChoiceFromSpecsInContext( String parent, String underString, Element topEl)
	{
		Hashtable <Object, Object> f = new Hashtable<Object, Object>();
		Hashtable <Object, HashSet<Object>> entityHasSpec = ses.getRelation("entityHasSpec");
		Set <Object> range = entityHasSpec.get(parent);
		String choice;
		for (Object o: range)
		{
			choice = getChoiceFromSpecInContext(o.toString(), parent, underString, topEl);// returns "" if not found
			if (!choice.equals(""))
				f.put(o.toString(), choice);
		}
		return f;
			
	}


	/**
	 * Does nothing when the entity or spec is not found. Otherwise the spec keeps only the child
	 * named choice.
	 */
	public void setChoiceElementToSpecInContext(String spec, String parent, String underString, String choice ) {
		Element entel = getEntityOccurrenceInContext(parent, underString);// context is induced by parent and underString
		if (entel==null)
			return;
		Element specel = getSpecUnderEnt(spec, entel);
		if (specel==null)
			return ;
		setEntityInSpec(specel, choice);
		
	}
	
	public void setChoiceElementToSpecInContext(String spec, String parent, String underString, Element topEl, String choice ) {
		Element entel = getEntityOccurrenceInContext(parent, underString, topEl);// context is induced by parent and underString
		if (entel==null)
			return;
		Element specel = getSpecUnderEnt(spec, entel);
		if (specel==null)
			return ;
		setEntityInSpec(specel, choice);
		
	}


	public void setChoiceElementToSpecInContexNRemove(String spec, String parent, String underString, Element topEl, String choice ) {
		Element entel = getEntityOccurrenceInContext(parent, underString, topEl);// context is induced by parent and underString
		if (entel==null)
			return;
		Element specel = getSpecUnderEnt(spec, entel);
		if (specel==null)
			return ;
		setEntityInSpec(specel, choice);
		// If choice was not among the spec's children, the spec is now empty, and topEl itself is
		// then detached from its parent.
		if (pruneOps.getActualChildren(specel).isEmpty())
		{
			Node par = topEl.getParentNode();
			par.removeChild(topEl);
		}
		
	}

	
	/**
	 * DOM getAttribute also gives "" for a missing attribute, so "" cannot tell a missing entity
	 * from a missing or empty attribute.
	 */
	public String getAtributeValueOfEntityInContext(String attr, String entity, String underString)
	{
		Element entel = getEntityOccurrenceInContext(entity, underString);
		if (entel==null)
			return "";
		return entel.getAttribute(attr);
			
	}
	
	
	public String getAtributeValueOfEntityInContext(String attr, String entity, String underString, Element topEl)
	{
		Element entel = getEntityOccurrenceInContext(entity, underString, topEl);
		if (entel==null)
			return "";
		return entel.getAttribute(attr);
			
	}

	public void setAtributeValueOfEntityInContext(String attr, String entity, String underString, String val)
	{
		Element entel = getEntityOccurrenceInContext(entity, underString);
		if (entel==null)
			return ;
		// Only an attribute that already exists is overwritten; no new attribute is ever added.
		if (entel.hasAttribute(attr))
			entel.setAttribute(attr, val);
			
	}

	public void setAtributeValueOfEntityInContext(String attr, String entity, String underString, Element topEl, String val)
	{
		Element entel = getEntityOccurrenceInContext(entity, underString, topEl);
		if (entel==null)
			return ;
		if (entel.hasAttribute(attr))
			entel.setAttribute(attr, val);
			
	}
	
	
	/**
	 * Reads each variable listed in entityHasVar for parent and drops empty values. If parent has
	 * no entry, it throws NullPointerException as above.
	 */
	public Hashtable <Object, Object> getAttributeValuesInContext( String parent, String underString)
	{
		Hashtable <Object, Object> f = new Hashtable<Object, Object>();
		Hashtable <Object, HashSet<Object>> entityHasVar = ses.getRelation("entityHasVar");
		Set <Object> range = entityHasVar.get(parent);
		String val;
		for (Object o: range)
		{
			val = getAtributeValueOfEntityInContext(o.toString(), parent, underString);// returns "" if not found
			if (!val.equals(""))
				f.put(o.toString(), val);
		}
		return f;
			
	}
	
	public Hashtable <Object, Object> getAttributeValuesInContext( String parent, String underString, Element topEl)
	{
		Hashtable <Object, Object> f = new Hashtable<Object, Object>();
		Hashtable <Object, HashSet<Object>> entityHasVar = ses.getRelation("entityHasVar");
		Set <Object> range = entityHasVar.get(parent);
		String val;
		for (Object o: range)
		{
			val = getAtributeValueOfEntityInContext(o.toString(), parent, underString, topEl);// returns "" if not found
			if (!val.equals(""))
				f.put(o.toString(), val);
		}
		return f;
			
	}
	
	/**
	 * Demo run: for each SatelliteModule occurrence it reads the Sensor choices and attributes in
	 * that context. It writes the Sensor's fov, with "MAPPED" appended, onto the SatelliteModule
	 * element, then writes the schema and the file.
	 */
	public static void main(String[] args)
	{
		SesPesPair sp =  new SesPesPair("DataHandling", "GeneralClusterArchSeS.txt", "GeneralClusterArchPrune.txt");
		LinkedList <Object> es = sp.getAllOccurrences("SatelliteModule");
		Element el;
		String sh;
		for (Object o: es)
		{
			el = (Element) o;
			sp.getEntityOccurrenceInContext("Sensor", "under Sensing under SatelliteModule", el);
			sp.getAllChoiceFromSpecsInContext( "Sensor", "under Sensing under SatelliteModule", el);
			sh = sp.getChoiceFromSpecInContext("EMType", "Sensor", "under Sensing under SatelliteModule", el);
			sh = sp.getAtributeValueOfEntityInContext("fov", "Sensor", "under Sensing under SatelliteModule", el);
			el.setAttribute("fov", sh+"MAPPED");
		}
		sp.printXMLFile();
	}
	
}
