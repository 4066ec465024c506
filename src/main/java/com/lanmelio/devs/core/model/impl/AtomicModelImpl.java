/*
 * Base for atomic models that keeps a model's name, simulator, parent and initialised flag, along
 * with its own lists of input and output ports. Subclasses supply the time advance and both
 * transitions. By default the confluent transition runs those two in sequence and output is an
 * empty bag. Ports made through addInputPort and addOutputPort are owned by this model and found
 * later by name.
 */
package com.lanmelio.devs.core.model.impl;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.message.impl.PortImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.visitor.ModelVisitor;

import java.util.ArrayList;

/**
 * Base of atomic models. Subclasses give the time advance and the transitions, and create their
 * ports with addInputPort and addOutputPort, in field initialisers if they like. Models are
 * compared by identity.
 */
public abstract class AtomicModelImpl implements AtomicModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private Simulator simulator;
	private CoupledModel parent;
	private boolean initialized;
	private ArrayList<Port<?>> inputPorts = new ArrayList<Port<?>>();
	private ArrayList<Port<?>> outputPorts = new ArrayList<Port<?>>();

	public AtomicModelImpl() {
		this(null);
	}

	public AtomicModelImpl(String name) {
		this(name, null);
	}

	/**
	 * @param simulator replaced by the simulator of the simulation the model is run in
	 */
	public AtomicModelImpl(String name, Simulator simulator) {
		// With no name the model takes its class's simple name, so an unnamed subclass Generator
		// is called Generator.
		this.name = name == null ? getClass().getSimpleName() : name;
		this.simulator = simulator;
	}

	public abstract Double getTimeAdvance();

	public abstract void internalTransition();

	public abstract void externalTransition(double timeElapsed, MessageBag input);

	/**
	 * Internal transition first, then an external transition with zero elapsed time.
	 */
	public void confluentTransition(MessageBag input) {
		// The internal transition runs first, so the external transition sees the state it leaves.
		// Elapsed time is 0 because the input arrives at the instant of the internal event.
		internalTransition();
		externalTransition(0.0, input);
	}

	/**
	 * No output by default.
	 */
	public MessageBag getOutput() {
		// Each call returns a new bag, so a caller can add to it without touching the model.
		return new MessageBagImpl();
	}

	public void initialize() {
		// This only sets the flag, so an override that does not call it leaves isInitialized
		// false.
		initialized = true;
	}

	public <T> Port<T> addInputPort(String name, Class<T> type) {
		// The port's owner is this model, which lets couplings and messages reach it through
		// getModel.
		Port<T> port = new PortImpl<T>(name, type, Port.Direction.INPUT, this);
		inputPorts.add(port);
		return port;
	}

	public <T> Port<T> addOutputPort(String name, Class<T> type) {
		Port<T> port = new PortImpl<T>(name, type, Port.Direction.OUTPUT, this);
		outputPorts.add(port);
		return port;
	}

	public Port<?> getInputPort(String name) {
		return findPort(inputPorts, name);
	}

	public Port<?> getOutputPort(String name) {
		return findPort(outputPorts, name);
	}

	private static Port<?> findPort(ArrayList<Port<?>> ports, String name) {
		for (Port<?> port : ports) {
			// When names repeat, the first port added wins; the result is null when none matches.
			if (port.getName().equals(name)) {
				return port;
			}
		}
		return null;
	}

	public void accept(ModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Simulator getSimulator() {
		return simulator;
	}

	public void setSimulator(Simulator simulator) {
		this.simulator = simulator;
	}

	public CoupledModel getParent() {
		return parent;
	}

	public void setParent(CoupledModel parent) {
		this.parent = parent;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public ArrayList<Port<?>> getInputPorts() {
		// The live list is returned, so changing it changes the model's ports.
		return inputPorts;
	}

	public void setInputPorts(ArrayList<Port<?>> inputPorts) {
		this.inputPorts = inputPorts;
	}

	public ArrayList<Port<?>> getOutputPorts() {
		return outputPorts;
	}

	public void setOutputPorts(ArrayList<Port<?>> outputPorts) {
		this.outputPorts = outputPorts;
	}

	@Override
	public String toString() {
		return name;
	}
}
