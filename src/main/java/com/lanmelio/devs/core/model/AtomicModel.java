package com.lanmelio.devs.core.model;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.visitor.ModelVisitor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A DEVS atomic model: time advance, transitions and output function, with named input and
 * output ports. Coupled models are atomic models too.
 */
public interface AtomicModel extends Serializable {

	public String getName();

	public void setName(String name);

	/**
	 * Time until the next internal event. Positive infinity means passive.
	 */
	public Double getTimeAdvance();

	public void internalTransition();

	/**
	 * @param timeElapsed time since this model's last event
	 */
	public void externalTransition(double timeElapsed, MessageBag input);

	public void confluentTransition(MessageBag input);

	/**
	 * Output sent just before the next internal event. Has no side effects.
	 */
	public MessageBag getOutput();

	/**
	 * Resets the model's state. Called by the simulator when the simulation starts.
	 */
	public void initialize();

	public boolean isInitialized();

	public void setInitialized(boolean initialized);

	public Simulator getSimulator();

	public void setSimulator(Simulator simulator);

	public CoupledModel getParent();

	public void setParent(CoupledModel parent);

	public ArrayList<Port<?>> getInputPorts();

	public ArrayList<Port<?>> getOutputPorts();

	public Port<?> getInputPort(String name);

	public Port<?> getOutputPort(String name);

	public void accept(ModelVisitor visitor);
}
