package com.lanmelio.devs.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * Generates Fd-DEVS code in the DnL language from the SES definition.
 * Reads the SES file from the [ProjectFolder]/src/Models/ses folder and generates .dnl files 
 * in the [ProjectFolder]/src/Models/dnl folder.
 *
 */
public class WriteFDDEVS extends BasicWork {
	/**
	 * Filled by getFunctionsFromTxt and read by analyzeCouplings afterwards. They are static, so
	 * every instance shares them and each parse replaces them.
	 */
	static  ArrayList<String> coupledList;
	static  Hashtable<String, LinkedList<Object>> entVarHash;
	static  Hashtable<String, String> rangeHash;

	/**
	 * Assumes defaults.
	 */
	public WriteFDDEVS(){
		workspace=System.getProperty("user.dir");
		projectNm="Chapter1";
		folderTxt=workspace+File.separator+"data"+File.separator;	
	}

	/**
	 * Takes as argument the project folder. 
	 * @param path
	 */
	public WriteFDDEVS(String path){

		workspace=path+File.separator+"src"+File.separator;
		folderJava=workspace+File.separator+"Models"+File.separator+"java"+File.separator;
		folderSes=workspace+File.separator+"Models"+File.separator+"ses"+File.separator;
		folderDnl=workspace+File.separator+"Models"+File.separator+"dnl"+File.separator;

	}

	/**
	 * Generates the components .dnl file in the Models/dnl directory.
	 * Each .dnl file has the states, each of them with the corresponding output or with a receive corresponding to messages sent/received.
	 * @param sesfile
	 */
	public void analyzeCouplings(String sesfile){

		String sestxt = fileHandler.readFromFile(folderSes+sesfile);

		// Must run before coupledList, entVarHash and rangeHash are read below, because this call
		// resets and refills them.
		LinkedList<Object> q = getFunctionsFromTxt(sestxt);

		//create table associated to each entity, the list of possible messages that it can send or receive.
		LinkedList<Object> compSendReceive = new LinkedList<Object>();
		for (Object o : q) {
			Hashtable<Object, Object> f = (Hashtable<Object,Object>) o;
			// "parent" marks the boundary of the enclosing coupled model. That end gets no state
			// of its own.
			if( !(f.get("source").toString()).equals("parent")){
				Pair p = new Pair(f.get("source"), f.get("outport"));
				compSendReceive.add(p);
			}
			if( !(f.get("destination").toString()).equals("parent")){
				Pair p = new Pair(f.get("destination"), f.get("inport"));
				compSendReceive.add(p);
			}
		}
		//create states with name of component plus send or receive plus the port
		//for each different component, the sequence that we will get.
		Hashtable<Object, Object> compToSequence = new Hashtable<Object, Object>();
		Hashtable<Object, Object> compToInport = new Hashtable<Object, Object>();
		Hashtable<Object, Object> compToOutport = new Hashtable<Object, Object>();
		for (Object o : compSendReceive) {
			//get state from compSendReceive
			Pair p = (Pair) o; //get component with send or receive destination(destination). 
			String comp = (String) p.getKey();
			String port = (String) p.getValue();
			String state="";
			// Ports carry an "out" or "in" prefix, which is stripped for the state name. "outJob"
			// gives "sendJob" and "inJob" gives "waitforJob". A null or unprefixed port still adds
			// an empty state, which produces no text later.
			if(port != null && port.startsWith("out")){
				port = port.substring(3,port.length());
				state = "send"+port;
				if(compToOutport.containsKey(comp)){
					LinkedList<Object> outportList = (LinkedList<Object>)compToOutport.get(comp);
					outportList.add(port);
				}
				else{
					LinkedList<Object> outportList = new LinkedList<Object>();
					outportList.add(port);
					compToOutport.put(comp, outportList);
				}
			}
			else if(port != null && port.startsWith("in")){
				port = port.substring(2,port.length());
				state = "waitfor"+port;
				if(compToInport.containsKey(comp)){
					LinkedList<Object> inportList = (LinkedList<Object>)compToInport.get(comp);
					inportList.add(port);
				}
				else{
					LinkedList<Object> inportList = new LinkedList<Object>();
					inportList.add(port);
					compToInport.put(comp, inportList);
				}
			}

			//add the new state in the list for the given component.
			Object seq = compToSequence.get(comp);
			if(seq==null)
			{
				LinkedList<Object> stateSequence = new LinkedList<Object>();
				stateSequence.add(state);
				compToSequence.put(comp, stateSequence);
			}
			else {
				LinkedList<Object> stateSequence = (LinkedList<Object>) seq;
				stateSequence.add(state);
				compToSequence.put(comp, stateSequence);
			}
		}
		//after we have all, we write the file for each different non-coupled entity

		System.out.println(compToSequence);

		Enumeration<Object> e = compToSequence.keys();
		while (e.hasMoreElements()) {
			Object key =  e.nextElement();
			Object val = compToSequence.get(key);
			String comp = (String)key;
			// Entities that own an aspect are coupled models and get no .dnl file.
			if(coupledList.contains(comp))
				continue;
			LinkedList<Object> stateSequence = (LinkedList<Object> )val;

			// Keeps each state at its last position, so [send1, wait2, send1] becomes [wait2,
			// send1].
			stateSequence = retainLastRepetitions(stateSequence, comp);

			if(stateSequence.isEmpty()){continue;}

			String text = "\n"; //normal text with paragraph before and after.

			if(entVarHash.containsKey(comp))
			{
				//only add variables that have a range.
				LinkedList<Object> vars = entVarHash.get(comp);
				for (Object var : vars) {
					String variable = (String)var;
					String entVar = comp+"."+variable;
					//if variable detected in the SES file:
					if(rangeHash.containsKey(entVar))
					{
						String range = rangeHash.get(entVar);
						// getFunctionsFromTxt stores ranges with values as "Type_values". Only
						// "Type" is written.
						if (range.contains("_")){ //for enumerations with value separated by _
							int firstIndex = range.indexOf("_"); 
							range = range.substring(0,firstIndex);//keep only the type, without the values
							text += "use "+variable+" with type "+range+" !\n";
						}
						else
							//normal case.
							text += "use "+variable+" with type "+range+" !\n";
					}
				}
				text += "\n";

			}

			if(compToInport.containsKey(comp))
				for (Object port : (LinkedList<Object>)compToInport.get(comp)) {
					text += "accepts input on "+(String)port+" !\n";
				}
			if(compToOutport.containsKey(comp))
				for (Object port : (LinkedList<Object>)compToOutport.get(comp)) {
					text += "generates output on "+(String)port+" !\n";
				}

			//if only one element
			if(stateSequence.size()==1){
				String state = (String) stateSequence.get(0);
				if(state.startsWith("send")){
					// substring(4) strips "send" and substring(7) strips "waitfor", leaving the
					// port name.
					String port = state.substring(4);
					text += "\nto start, hold in "+state+" for time 1!";
					text += "\nafter "+state+" output "+port+"!";
					text += "\nfrom "+state+" go to "+"passive"+"!";
					text += "\noutput event for "+state+"\n";
					text += "<%//Add your own code\n";
					text += "output.add(out"+port+",null);\n";
					text += "%>!";
					text += "\n";
					text += "internal event for "+state+"\n";
					text += "<%//place your own code for internal event here.\n";
					text += "%>!";
					text += "\npassivate in passive!";

				}
				else if(state.startsWith("wait")){
					String port = state.substring(7);
					text += "\nto start, passivate in "+state+" !";
					text += "\nwhen in "+state+" and receive "+port+" go to "+state+"!";
					text += "\nexternal event for "+state+" with "+port+"\n";
					text += "<%//Add your own code\n";
					text += "Serializable variable = messageList.get(0).getData();\n";
					text += "%>!";	    			
				}

				String fileName=folderDnl+comp+".dnl";
				//create file if it does not exist. Otherwise, rewrite.
				File file = new File(fileName);
				// The previous file is kept as .bak before overwriting. Each run overwrites the
				// .bak, so only one earlier version survives.
				if(file.exists())
				{
					//save the original file with .bak extension.
					String contents = fileHandler.readFromFile(fileName);
					String toFile = folderDnl+comp+".dnl"+".bak";
					fileHandler.writeToFile(toFile, contents);
				}
				fileHandler.writeToFile(folderDnl+comp+".dnl",text);
				continue;
			}

			//I only add the internal transitions once, independently of how many times they are repeated.
			HashSet<Object> states = new HashSet<Object>();
			// Here stateSequence has at least two states, so stateSequence.get(1) exists.
			String state = (String) stateSequence.get(0);
			if(state.startsWith("send")){
				String port = state.substring(4);
				text += "\nto start, hold in "+state+" for time 1!";
				text += "\nafter "+state+" output "+port+"!";
				text += "\nfrom "+state+" go to "+ stateSequence.get(1) +"!";
				text += "\noutput event for "+state+"\n";
				text += "<%//Add your own code\n";
				text += "output.add(out"+port+",null);\n";
				text += "%>!";
				text += "\n";
				text += "internal event for "+state+"\n";
				text += "<%//place your own code for internal event here.\n";
				text += "%>!";

			}
			else if(state.startsWith("wait")){
				String port = state.substring(7);
				text += "\nto start, passivate in "+state+" !";
				text += "\nwhen in "+state+" and receive "+port+" go to "+ stateSequence.get(1)+"!";
				text += "\nexternal event for "+state+" with "+port+"\n";
				text += "<%//Add your own code\n";
				text += "Serializable variable = messageList.get(0).getData();\n";
				text += "%>!";

			}

			// Middle states each go to their successor. With two states this loop does not run.
			for(int i = 1; i < (stateSequence.size()-1); i++)
			{
				state = (String) stateSequence.get(i);
				if(states.contains(state)==false)
				{
					states.add(state);

					if(state.startsWith("send")){
						String port = state.substring(4);
						text += "\nhold in "+state+" for time 1!";
						text += "\nafter "+state+" output "+port+"!";
						text += "\nfrom "+state+" go to "+ stateSequence.get(i+1) +"!";
						text += "\noutput event for "+state+"\n";
						text += "<%//Add your own code\n";
						text += "output.add(out"+port+",null);\n";
						text += "%>!";
						text += "\n";
						text += "\ninternal event for "+state+"\n";
						text += "<%//place your own code for internal event here.\n";
						text += "%>!";

					}
					else if(state.startsWith("wait")){
						String port = state.substring(7);
						text += "\npassivate in "+state+" !";
						text += "\nwhen in "+state+" and receive "+port+" go to "+ stateSequence.get(i+1) +"!";
						text += "\nexternal event for "+state+" with "+port+"\n";
						text += "<%//Add your own code\n";
						text += "Serializable variable = messageList.get(0).getData();\n";
						text += "%>!";
					}
				}
			}

			// The last state always leads to passive.
			state = (String) stateSequence.get((stateSequence.size()-1));
			if(states.contains(state)==false){

				if(state.startsWith("send")){
					String port = state.substring(4);
					text += "\nhold in "+state+" for time 1!";
					text += "\nafter "+state+" output "+port+"!";
					text += "\nfrom "+state+" go to "+"passive"+"!";
					text += "\noutput event for "+state+"\n";
					text += "<%//Add your own code\n";
					text += "output.add(out"+port+",null);\n";
					text += "%>!";
					text += "\n";
					text += "internal event for "+state+"\n";
					text += "<%//place your own code for internal event here.\n";
					text += "%>!";
					text += "\npassivate in passive!";

				}
				else if(state.startsWith("wait")){
					String port = state.substring(7);
					text += "\npassivate in "+state+" !";
					text += "\nwhen in "+state+" and receive "+port+" go to "+"passive"+"!";
					text += "\nexternal event for "+state+" with "+port+"\n";
					text += "<%//Add your own code\n";
					text += "Serializable variable = messageList.get(0).getData();\n";
					text += "%>!";
					text += "\npassivate in passive!";
				}
			}

			String fileName=folderDnl+comp+".dnl";
			//create file if it does not exist. Otherwise, rewrite.
			File file = new File(fileName);
			if(file.exists())
			{
				//save the original file with .bak extension.
				String contents = fileHandler.readFromFile(fileName);
				String toFile = folderDnl+comp+".dnl"+".bak";
				fileHandler.writeToFile(toFile, contents);
			}
			fileHandler.writeToFile(folderDnl+comp+".dnl",text);
		}

	}

	/**
	 * Ex: At the end we have send1, send2, wait1, wait1 or we have send1, send2, wait1 
	 * # Takes the last repetitions of the element but warns if for a same component, a state occurs more than once.
	 * 
	 * @param q
	 * @param comp
	 * @return
	 */
	public static LinkedList<Object> retainLastRepetitions(LinkedList<Object> q, String comp)
	{
		//walk backwards and add as first to keep the original order.
		LinkedList<Object> res = new LinkedList<Object>();//Added through addFirst. 
		// The scan goes from the end so that the last occurrence wins, and addFirst restores the
		// original order. The input list is not modified, and an empty list gives an empty result.
		for(int i = (q.size()-1); i>=0; i--){
			//add again only if not added
			if(res.contains(q.get(i)))
			{
			System.out.println("Warning: the  state "+q.get(i)+" occurs more than once for "+comp);}
			else
				res.addFirst(q.get(i));
		}
		return res; 
	}

	/**
	 * returns functions contained in the text file
	 * Fills the global variables coupledList, entVarHash,rangeHash
	 * 
	 * @param contents
	 * @return
	 */
	public  static LinkedList<Object> getFunctionsFromTxt(String contents){

		coupledList = new ArrayList<String>();
		entVarHash = new Hashtable<String,LinkedList<Object>>();
		rangeHash = new Hashtable<String,String>();


		LinkedList<Object> q = new LinkedList<Object>();

		// SES sentences end with "!". Sentences that sesParse does not recognise yield null and
		// are skipped.
		Pattern p = Pattern.compile("!");
		String[] sentences = p.split(contents);

		sesRelation ses = null;
		Hashtable<Object, Object> f =null;

		sesParse par = new sesParse();

		for (int i = 0; i < sentences.length; i++) {
			f = par.parse(sentences[i]);
			if(f==null)
				continue;
			//if we have a SES, create a SES object.
			if(ses==null && f!=null)
				ses = sesRelation.create((String)f.get("entity"));

			// The "is like" form must be tested before the plain aspect form, since both carry
			// "aspect".
			if(f.get("aspect")!=null && f.get("isLike")!=null)
			{
				// * entity is akin to entity aspect 
				String aspNm = f.get("isLike")+"-"+(String)f.get("aspect");
				sesRelation.addAspectToEntity(ses, aspNm, (String)f.get("entity"));				
				coupledList.add((String)f.get("entity"));
			}
			else if(f.get("aspect") != null && f.get("entity")!=null)
			{
				//aspect and entities.
				//create the aspect 
				String aspNm = f.get("entity")+"-"+(String)f.get("aspect");
				sesRelation.addAspectToEntity(ses, aspNm, (String)f.get("entity"));				
				// add each of the entities that are associated to this new aspect.
				LinkedList<Object> entities = (LinkedList<Object>) f.get("entities");
				for (int j = 0; j < entities.size(); j++) {
					sesRelation.addEntityToAspect(ses, (String)entities.get(j), aspNm);
				}

				//add comp into array for later analyis.
				coupledList.add((String)f.get("entity"));
			}
			else if(f.get("vars")!=null){
				String entNm = (String)f.get("entity");
				LinkedList<Object> vars = (LinkedList<Object>) f.get("vars");
				entVarHash.put(entNm, vars);
			}
			else if(f.get("rangeSpec")!=null)
			{
				String entityVarNm = (String) f.get("entity.var");
				String range = (String) f.get("rangeSpec");
				sesRelation.addRangeToVar(ses, range, entityVarNm);
				rangeHash.put(entityVarNm, range);
				if(f.get("values")!=null)
				{
					String vals = (String) f.get("values");
					// Replaces the entry just stored, so entries with values are read as
					// "range_values".
					rangeHash.put(entityVarNm, range+"_"+vals);
				}
			}

			//case for connection
			else if(f.get("aspect")!=null){
				// A connection whose aspect has no owning entity is dropped.
				String entNm = getUniqueParent((String)f.get("aspect"),ses.entityHasAspect());
				if(entNm == null)
				continue;
				else
				{
					Hashtable<Object, Object> fn = new Hashtable<Object, Object>();
					//copy source, outport, destination and inport.
					fn.put("source",f.get("source"));
					fn.put("outport",f.get("outport"));
					fn.put("destination",f.get("destination"));
					// Without an inport, outport holds one shared port name, which is given
					// prefixes here. With name "Job", the outport becomes "outJob".
					if(f.get("inport")!=null){
					fn.put("inport",f.get("inport"));
					}
				else {
					//change name
					String outpt = (String)fn.get("outport");
					fn.put("outport", "out"+outpt);
					// A link into the owning entity becomes an output to the parent, so both ports
					// read "outJob".
					if(entNm.equals(f.get("destination"))){
						fn.put("destination", "parent");
						fn.put("inport", "out"+outpt);
					}
					else if(entNm.equals(f.get("source"))){
						fn.put("source", "parent");
						fn.put("inport", "in"+outpt);	
						fn.put("outport", "in"+outpt);
					}
					else{
						fn.put("inport", "in"+outpt);
					}

					//collapse a doubled "in" prefix.
					String intest = (String) fn.get("inport");
					if(intest!=null && intest.startsWith("inin"))
					{ intest = intest.replaceAll("inin", "in");
					fn.put("inport", intest);}
					String outtest = (String) fn.get("outport");
					if(outtest!=null && outtest.startsWith("inin")){ 
						outtest = outtest.replaceAll("inin", "in");
						fn.put("outport",outtest);
					}
				}
				q.add(fn);
				}

			}

		}
		return q;
	}
	/**
	 * Returns the entity with an aspect name ("entity-aspect") that ends with item after the last
	 * "-", or null if there is none.
	 */
	public static String getUniqueParent(String item,
			Hashtable<Object, HashSet<Object>> r){
		//returns the entity corresponding to the parent.
		Enumeration<Object> e = r.keys();
		while(e.hasMoreElements()){
			Object key = e.nextElement();	
			HashSet<Object> value = r.get(key);
			for (Object o : value) {
			String val = (String)o;
			int ind = val.lastIndexOf("-");
			String valend = val.substring(ind+1);

			if(valend.equals(item))
				return (String) key;
			}
		}
		return null;
	}
}
