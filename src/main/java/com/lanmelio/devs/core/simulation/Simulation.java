package com.lanmelio.devs.core.simulation;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventListener;
import com.lanmelio.devs.helpers.SimulationOptions;

/**
 * A simulation of a model tree. One iteration processes the events of one simulation time.
 */
public interface Simulation {

	public void startSimulation(double initialTime);

	/**
	 * Runs up to the given number of iterations; stops earlier, finishing the simulation, once
	 * it should terminate.
	 */
	public void simulateIterations(long iterations);

	public void stopSimulation();

	/**
	 * Starts the same models again from the initial simulation time.
	 */
	public void restartSimulation();

	public boolean shouldTerminate();

	/**
	 * Delivers input to input ports of models in the tree at a time between the last and the
	 * next event.
	 */
	public void injectInput(double time, MessageBag input);

	public MessageBag getNextOutput();

	public MessageBag getLastOutput();

	public double getNextEventTime();

	public double getLastEventTime();

	public double getCurrentSimulationTime();

	public long getCurrentIterationCount();

	public double getCurrentElapsedTime();

	public double getInitialSimulationTime();

	public boolean isRunning();

	public boolean isFinished();

	public String getName();

	public AtomicModel getRootModel();

	public Simulator getRootSimulator();

	public SimulationOptions getOptions();

	/**
	 * A hash of the model structure that is the same in every run.
	 */
	public int getSimulationHash();

	/**
	 * @param recursive whether the listener also hears the events of models below the root
	 */
	public void addEventListener(SimulationEventListener listener, boolean recursive);

	public void fireEvent(SimulationEvent event);
}
