package com.lanmelio.devs.core.simulation;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.model.AtomicModel;

import java.net.URI;

/**
 * Runs one model inside a simulation: keeps its last and next event times (NaN until
 * initialized), asks it for output when it is imminent, hands it its input and makes its
 * transitions.
 */
public interface Simulator {

	/**
	 * Initializes the model and schedules its first event from the given time.
	 */
	public void initialize(double time);

	/**
	 * The output of the model at the given time: its output if its next event falls then, else
	 * an empty bag.
	 */
	public MessageBag computeOutput(double time);

	/**
	 * Adds input arriving at the given time to the model's pending input.
	 */
	public void processInput(double time, MessageBag input);

	/**
	 * Makes the transition due at the given time: internal, external or confluent, depending on
	 * whether the model is imminent and has input. Does nothing when neither holds.
	 */
	public void executeNextEvent(double time);

	/**
	 * Prints a log line of the model with the simulation time, unless logging is disabled.
	 */
	public void modelMessage(String text);

	public double getNextEventTime();

	public void setNextEventTime(double time);

	public double getLastEventTime();

	public void setLastEventTime(double time);

	public double getModelTimeAdvance();

	public void setModelTimeAdvance(double timeAdvance);

	public AtomicModel getAtomicModel();

	public void setAtomicModel(AtomicModel model);

	public Coordinator getParent();

	public void setParent(Coordinator parent);

	public Simulation getSimulation();

	public void setSimulation(Simulation simulation);

	public boolean isInitialized();

	public void setInitialized(boolean initialized);

	/**
	 * The path of the model in the model tree, e.g. /Root/Child/Leaf.
	 */
	public URI getURI();
}
