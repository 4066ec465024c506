package com.lanmelio.devs.core.util;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.model.impl.AtomicModelImpl;
import com.lanmelio.devs.core.model.impl.CoupledModelImpl;
import com.lanmelio.devs.extensions.PhaseBased;
import com.lanmelio.devs.extensions.StateVariableBased;
import com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;
import com.lanmelio.devs.util.PathHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Creates a GenericInputOutput-based source file for every atomic model of the coupled model,
 * rebuilds the project and opens the SimViewer for the root entity.
 */
public class WriteAnimation extends BasicExecution  {
	private static final long serialVersionUID = 1L;
	/**
	 * Scans the coupled model built by BasicExecution, writes a generic input/output class
	 * for each atomic child and opens the SimViewer if no error occurred.
	 */
	public WriteAnimation(String projectName , String sesfile,String pesfile) throws ClassNotFoundException {	
		super(projectName,sesfile,pesfile,true);
		System.out.println("WriteAnimation : " +packageNm);
			 getIORelations(this ,folderAnimation , packageNm); 
		
			
			// Refreshing and building before opening the viewer lets the freshly written sources
			// be compiled first.
			PathHelper.refreshProject();
			PathHelper.buildProject();
			synchronized (PathHelper.class) {
				
				String name =rses.getRootEntityName();
		        System.out.println(" Root Model Name : "+name);
				// The SimViewer opens only while hasError is false.
				if(!hasError) openSimViewer(name);
			}
		
		 
		
	}
	
	/**
	 * Get coupled model's Input Output relation . it will recursive and write AtomicModelWIO into Source Code Folder
	 * @param coupled
	 * @param folderJava
	 * @param packageNm
	 */
	 
	public  void getIORelations( CoupledModelImpl coupled, String folderJava ,String packageNm){
		ArrayList<AtomicModel> children = coupled.getChildren();
		
		for(AtomicModel comp : children){
			
			if(!(comp instanceof CoupledModel)){ // no need to create for coupled model		
					// The file path is folderJava plus the model name, so folderJava must end with
					// a separator. Two atomic models with the same name in different sub-models
					// write the same file, and the later one wins.
					fileHandler.writeToFile(folderJava+comp.getName()+".java",(writeAtomWIO( IORelation(comp),comp.getName(),packageNm,"WriteAnimation.GenericInputOutput")));
			}							
			else
				getIORelations((CoupledModelImpl) comp,folderJava, packageNm);
			
		}
		
	}
	/**
	 * Every input port maps to every output port, so input on any port triggers all outputs.
	 */
	public  Hashtable<Object,HashSet<Object>>IORelation(AtomicModel model){
		Hashtable<Object,HashSet<Object>> relations = new Hashtable<Object, HashSet<Object>>();
		
		 List inputPorts = model.getInputPorts();
		 List outputPorts = model.getOutputPorts();
		 if(inputPorts.size() != 0){
				for(Object inp :inputPorts){
					
					HashSet<Object> value = new HashSet<Object>(outputPorts);
					relations.put(inp, value);
				}
			 }
			 else{
					// With no input ports, the String key "@emptyInput@" still carries the
					// outputs. Because it is not a Port, writeAtomWIO declares those output ports
					// but generates no input-to-output links for them.
					HashSet<Object> value = new HashSet<Object>(outputPorts);
					relations.put("@emptyInput@", value);
			}
		return relations;
	}
	public   String writeAtomWIO(Hashtable<Object,HashSet<Object>> ioRelations,String atomiclassNm , String packageNm,String superClassNm){

		// create atomic model java file
		
		packageNm= packageNm.substring(0, (packageNm.length()-1));//for removing last '.' for a correct package name
		
		String source = "package " + packageNm + ";"; // eg like "package examples.AtomicModelDEVSCollege;";
		source += "\nimport com.lanmelio.devs.core.message.Message;" ;		
		source += "\nimport com.lanmelio.devs.core.message.MessageBag;" ;		
		source += "\nimport com.lanmelio.devs.core.message.Port;" ;		
		source += "\nimport com.lanmelio.devs.core.message.impl.MessageBagImpl;" ;		
		source += "\nimport com.lanmelio.devs.core.model.impl.AtomicModelImpl;" ;		
		source += "\nimport com.lanmelio.devs.core.simulation.Simulation;" ;		
		source += "\nimport com.lanmelio.devs.core.simulation.Simulator;" ;		
		source += "\nimport com.lanmelio.devs.extensions.StateVariableBased;" ;		
		source += "\nimport com.lanmelio.devs.helpers.impl.SimulationOptionsImpl;" ;		
		source += "\nimport com.lanmelio.devs.simviewer.standalone.SimViewer;";
		source += "\nimport com.lanmelio.devs.core.util.WriteAnimation;";
		source += "\nimport java.io.*;";
		source += "\n";
		
		HashSet inports = new HashSet();
		HashSet outports = new HashSet();
		
		source += "\npublic class " + atomiclassNm + " extends " + superClassNm + "{ "; // eg like "public class " + "NameOfTransducer" + " extends " + superClassNm + "{ ";

		String members = "";
		
		
//		create input and output ports
		
		 for (Enumeration<Object> keys = ioRelations.keys(); keys.hasMoreElements();) {
			 Object key = keys.nextElement();
			if(key instanceof Port){
			
			 
			  HashSet<Object> value = ioRelations.get(key);
			  
			  Port inp = (Port) key;
			  if (!inports.contains(inp.getName())) {
				// The port name becomes a Java field name, so it must be a valid identifier.
				members += "\n\tpublic final Port<Serializable> " + inp.getName() + " = addInputPort(" + DomToXML.quote(inp.getName()) + ",Serializable.class);";
				inports.add(inp);
										
					for(Object o : value){
						Port outp = (Port) o;
						if (!outports.contains(outp)) {
							outports.add(outp);
							members += "\n\tpublic final Port<Serializable> " + outp.getName() + " = addOutputPort(" + DomToXML.quote(outp.getName()) + ",Serializable.class);";
						}
					}
				}		
			}
			else{
				
				HashSet<Object> value = ioRelations.get(key);
				for(Object o : value){
					Port outp = (Port) o;
					if (!outports.contains(outp)) {
						outports.add(outp);
						members += "\n\tpublic final Port<Serializable> "+ outp.getName() + " = addOutputPort(" + DomToXML.quote(outp.getName()) +",Serializable.class);";
					}
				 
				}
				
			 }
		 }
		 
		 
		members += "\n\tpublic " +  atomiclassNm + "(){"; // eg like "public " + "NameOfTransducer" + "(){";
		members += "\n\t\tthis(" + DomToXML.quote(atomiclassNm) + ");"; // eg like "this(" + "NameOfTransducer" + ");";
		members += "\n\t}";
		
		members += "\n\tpublic " +  atomiclassNm + "(String nm) {"; // eg like "public " + "NameOfTransducer" + "(String nm) {";
		members += "\n\t\tsuper(nm);"; 
		members += "\n\t}";

		members += "\n\tpublic void initialize() {"; //
		// super.initialize() must come first because it replaces InputToOutputPorts with an empty
		// table. Links added before it would be lost.
		members += "\n\t\tsuper.initialize();"; 
		
		//set the Input Output relation from m coupled model

		for (Enumeration<Object> keys = ioRelations.keys(); keys.hasMoreElements();) {	
			 Object key = keys.nextElement();
			if(key instanceof Port){
			
			 
				  HashSet<Object> value = ioRelations.get(key);
				  
				  Port inp = (Port) key;
				  for(Object o: value){
					  Port outp = (Port) o;
					  members += "\n\t\taddInPortToOutPort(getInputPort(" + DomToXML.quote(inp.getName()) + "),getOutputPort(" + DomToXML.quote(outp.getName()) + "));"; 
				  }
			}	
		}
		
		
		members += "\n\t}";

		members += "\n}";
		
		//write all above classes to atomic model.java file

		source += members;
		
		return source;
	}
	
	public static class GenericInputOutput extends AtomicModelImpl implements PhaseBased, StateVariableBased{ 

		public static final long serialVersionUID = 1L;

		String phase = "";
		Double sigma = Double.POSITIVE_INFINITY;

		protected ArrayList inports;
		protected Hashtable <Object,HashSet<Object>> InputToOutputPorts;

		public GenericInputOutput() {
			this("GenericInputOutput");
		}

		public GenericInputOutput(String modelName) {
			super(modelName);

		}

		public void addInPortToOutPort(Port input, Port output) {

			// The map is keyed by port name, matching the lookup in getOutput. It is null until
			// initialize has run.
			HashSet<Object> value = InputToOutputPorts.get(input.getName());
			if (value == null) {
				value = new HashSet();
			}
			value.add(output);
			InputToOutputPorts.put(input.getName(), value);
		}
		@Override
		public void initialize() {
			super.initialize();
			inports = new ArrayList();
			InputToOutputPorts = new Hashtable<Object,HashSet<Object>>();
			passivateIn("waitForInput");
		}
		@Override
		public void internalTransition() { 
			if (phaseIs("SendOutput")) {
				passivateIn("waitForInput");
			} else
				passivate();
		}
		@Override
		public void externalTransition(double timeElapsed, MessageBag input) {

			// While passive, sigma stays infinite, since infinity minus any elapsed time is still
			// infinity.
			sigma = sigma - timeElapsed; 
			// Input that arrives outside waitForInput is ignored; the ports captured earlier stay.
			if(phaseIs("waitForInput")) { 
				inports = input.portsWithMessages();
				holdIn("SendOutput", 1.0); // send output after one time unit

			} 
		}
		@Override
		public void confluentTransition(MessageBag input) {
			// The internal step runs first. It returns SendOutput to waitForInput, so the input
			// that arrives at the same instant is captured and starts a new 1.0 wait.
			internalTransition();
			externalTransition(0.0, input);
		}
		@Override
		public Double getTimeAdvance() {
			return sigma; 
		}
		@Override
		public MessageBag getOutput() {

			MessageBag output = new MessageBagImpl();

			HashSet<Port> allOutputPorts;

			// Get all output messages
			if (phaseIs("SendOutput")) {

				// The set removes duplicates: an output port linked from two active inputs gets
				// one message, not two.
				allOutputPorts = new HashSet();
				HashSet outports;
				for (Object i : inports) {
					Port inport = (Port) i;
					outports = InputToOutputPorts.get(inport.getName());
					if (outports != null)
						allOutputPorts.addAll(outports);
				}
				for (Port<?> p : allOutputPorts) {
					// Only the port is signalled, so each message carries null as its value.
					output.add(p, null); // send control message to output port
				}
				return output;
			}

			// no output on any other phase.
			return output; // output is empty

		}

		protected void passivate() {
			passivateIn("passive");
		} // passivate

		protected void passivateIn(String phase) {
			holdIn(phase, Double.POSITIVE_INFINITY);
		}
		protected void holdIn(String phase, Double sigma) {
			this.phase = phase;
			this.sigma = sigma;
			getSimulator().modelMessage("Holding in phase " + phase + " for time " + sigma);
		}

		public boolean phaseIs(String phase){ return this.phase.equals(phase);	}

		// define phases
		public String getPhase(){return  phase;}
		public String[] getPhaseNames() { return new String[] { "waitForInput", "SendOutput", "passive" }; }
		public Hashtable <Object,HashSet<Object>> getInputToOutputPorts() {
			return InputToOutputPorts;
		}

		public void setInputToOutputPorts(Hashtable <Object,HashSet<Object>> inputToOutput) {
			this.InputToOutputPorts = inputToOutput;
		}

		// Enables SimViewer:
		public Class<?>[] getStateVariableTypes() {
			// *** how many and type of state variables;
			return new Class<?>[] {};
		}
		public String[] getStateVariableNames() {
			// *** names of each state var.
			return new String[] {};
		}

		public Object[] getStateVariableValues() {
			// *** current value of each state variable
			return new Object[] {};
		}
		public void setStateVariableValue(int i, Object newValue) {
			// *** set value of each state variable
		}

		private  final int unusedIntVariableForWarnings = 0;

		SimulationOptionsImpl options = new SimulationOptionsImpl(
				new String[] {}, true);


	}
	public static void main(String[] args) {
		new SimulationOptionsImpl(args, true);
		try {
			new WriteAnimation("AgentAndActor1", "AgentAndActorAfter1.ses",
					"AgentAndActorAfter1.pes");
			
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
	}

}
