/*
 * Owns the simulator tree of one root model and drives it. setRootModel builds a simulator per
 * model, and startSimulation resets the counters and initializes the tree. Each iteration of
 * simulateIterations takes the root's next event time, computes the root output and then executes
 * the transitions at that time. injectInput delivers outside input between iterations. The
 * volatile counters and flags can be read from other threads while the synchronized methods
 * advance the run.
 */
package com.lanmelio.devs.core.simulation.impl;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.simulation.Coordinator;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventListener;
import com.lanmelio.devs.events.SimulationEventType;
import com.lanmelio.devs.exception.InputSynchronizationException;
import com.lanmelio.devs.exception.InvalidUsageException;
import com.lanmelio.devs.helpers.SimulationOptions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simulates a model tree. Building it gives every model in the tree a simulator (a coordinator
 * for coupled models); starting it initializes them. The simulation runs until it is stopped,
 * nothing is scheduled any more or one of its limits is reached; the limits are unbounded unless
 * set.
 */
public class SimulationImpl implements Simulation {

	private String name;
	private AtomicModel rootModel;
	private Simulator rootSimulator;
	private SimulationOptions options;
	/**
	 * Maps each listener to its recursive flag. Adding a listener again only replaces the flag,
	 * and the concurrent map lets events be fired while listeners are added.
	 */
	private final Map<SimulationEventListener, Boolean> listeners = new ConcurrentHashMap<SimulationEventListener, Boolean>();

	private volatile double initialSimulationTime;
	private volatile double currentSimulationTime;
	private volatile long currentIterationCount;
	private volatile double currentElapsedTime;
	private double maxSimulationTime = Double.POSITIVE_INFINITY;
	private double maxElapsedTime = Double.POSITIVE_INFINITY;
	private long maxIterationCount = Long.MAX_VALUE;
	private volatile boolean running;
	private volatile boolean finished;
	private volatile boolean stopped;
	private long startTime;
	private long finishTime;
	private MessageBag lastOutput = new MessageBagImpl();

	public SimulationImpl() {
		this(null);
	}

	public SimulationImpl(String name) {
		this(name, null);
	}

	public SimulationImpl(String name, AtomicModel rootModel) {
		this(name, rootModel, null);
	}

	/**
	 * @param options null for the defaults
	 */
	public SimulationImpl(String name, AtomicModel rootModel, SimulationOptions options) {
		this.name = name;
		this.options = options;
		if (rootModel != null) {
			setRootModel(rootModel);
		}
	}

	/**
	 * Makes the model the root and gives every model in its tree a new simulator.
	 */
	public void setRootModel(AtomicModel rootModel) {
		this.rootModel = rootModel;
		// Each new simulator registers itself with its model, so the models of this tree now
		// answer with the simulators made here.
		this.rootSimulator = createSimulator(rootModel, null);
	}

	private Simulator createSimulator(AtomicModel model, Coordinator parent) {
		Simulator simulator;
		// Recurses depth first: a coordinator gets its children's simulators in the model's child
		// order. Every simulator is tied to this simulation so that it can fire events here.
		if (model instanceof CoupledModel) {
			Coordinator coordinator = new CoordinatorImpl((CoupledModel) model, parent);
			for (AtomicModel child : ((CoupledModel) model).getChildren()) {
				coordinator.getChildren().add(createSimulator(child, coordinator));
			}
			simulator = coordinator;
		} else {
			simulator = new SimulatorImpl(model, parent);
		}
		simulator.setSimulation(this);
		return simulator;
	}

	public synchronized void startSimulation(double initialTime) {
		initialSimulationTime = initialTime;
		currentSimulationTime = initialTime;
		currentIterationCount = 0;
		currentElapsedTime = 0;
		startTime = System.currentTimeMillis();
		lastOutput = new MessageBagImpl();
		running = true;
		finished = false;
		stopped = false;
		// Initializing the root recurses through every coordinator, resetting each model and its
		// schedule from initialTime.
		rootSimulator.initialize(initialTime);
		fireEvent(new SimulationEvent(SimulationEventType.SIMULATION_STARTED, rootModel, null, initialTime));
	}

	public synchronized void simulateIterations(long iterations) {
		for (long i = 0; i < iterations && running; i++) {
			// Termination is checked before each iteration, so a call finishes the run only when
			// it reaches a terminal state; a call whose count runs out first leaves it running.
			// Example: with next events at 1, then 2, then infinity, and iterations of 3 or more,
			// the call runs two iterations and finishes on the third.
			if (shouldTerminate()) {
				finish();
				break;
			}
			double time = rootSimulator.getNextEventTime();
			currentSimulationTime = time;
			fireEvent(new SimulationEvent(SimulationEventType.SIMULATION_STEP_STARTED, rootModel, null, time));
			// Output is computed before the transitions so that it reflects the state before them,
			// and routed messages are pending input when the receivers transition at the same
			// time.
			MessageBag output = rootSimulator.computeOutput(time);
			rootSimulator.executeNextEvent(time);
			lastOutput = output;
			currentIterationCount++;
			// Measured at the end of each iteration in wall-clock milliseconds, so maxElapsedTime
			// is only checked between iterations.
			currentElapsedTime = System.currentTimeMillis() - startTime;
			fireEvent(new SimulationEvent(SimulationEventType.SIMULATION_STEP_FINISHED, rootModel, output, time));
		}
	}

	private void finish() {
		running = false;
		finished = true;
		finishTime = System.currentTimeMillis();
	}

	public void stopSimulation() {
		// Marks the run as stopped as well as finished, which makes later injectInput calls return
		// without delivering anything.
		stopped = true;
		finish();
	}

	public synchronized void restartSimulation() {
		startSimulation(initialSimulationTime);
	}

	public boolean shouldTerminate() {
		double next = rootSimulator.getNextEventTime();
		// An event exactly at maxSimulationTime still runs: with a limit of 10, a next event at 10
		// passes and one at 10.5 ends the run. A next event time of infinity means that no model
		// is scheduled.
		return !running || next == Double.POSITIVE_INFINITY || next > maxSimulationTime
				|| currentIterationCount >= maxIterationCount || currentElapsedTime >= maxElapsedTime;
	}

	/**
	 * Input before the next event is applied at once by external transitions of the receivers;
	 * input at the next event waits for the iteration at that time. Input can bring a simulation
	 * that finished for want of events back to life, but not one that was stopped.
	 */
	public synchronized void injectInput(double time, MessageBag input) {
		// Before startSimulation both times are NaN, so every comparison fails and any input
		// throws. The window is inclusive: with last 2 and next 5, input at 2 or at 5 is accepted.
		if (!(time >= getLastEventTime() && time <= getNextEventTime())) {
			throw new InputSynchronizationException("Input at " + time + " is outside [" + getLastEventTime()
					+ ", " + getNextEventTime() + "]");
		}
		// All ports are checked before the stopped test, so bad input throws even after a stop.
		for (Message<?> message : input) {
			if (message.getPort() == null || message.getPort().getDirection() != Port.Direction.INPUT) {
				throw new InvalidUsageException("Input must be on an input port: " + message.getPort());
			}
		}
		if (stopped) {
			return;
		}
		for (Message<?> message : input) {
			MessageBag delivered = new MessageBagImpl();
			delivered.add(message);
			// Each message goes alone to the simulator of its port's model. For a coupled model,
			// its coordinator then routes the message along its couplings.
			message.getPort().getModel().getSimulator().processInput(time, delivered);
		}
		running = true;
		finished = false;
		// Example: with last 2 and next 5, input at 3 makes the receivers' external transitions
		// now, with an elapsed time of 1, and reschedules them from 3. Input at 5 stays pending
		// until the iteration at 5. This step does not count as an iteration.
		if (time < getNextEventTime()) {
			currentSimulationTime = time;
			fireEvent(new SimulationEvent(SimulationEventType.SIMULATION_STEP_STARTED, rootModel, null, time));
			rootSimulator.executeNextEvent(time);
			fireEvent(new SimulationEvent(SimulationEventType.SIMULATION_STEP_FINISHED, rootModel, null, time));
		}
	}

	/**
	 * The root output of the next event, computed without changing any state.
	 */
	public MessageBag getNextOutput() {
		return rootModel.getOutput();
	}

	public MessageBag getLastOutput() {
		return lastOutput;
	}

	public void setLastOutput(MessageBag lastOutput) {
		this.lastOutput = lastOutput;
	}

	public int getSimulationHash() {
		// Hashes a text built from class names, model and port names, children and couplings.
		// String.hashCode depends only on the characters, so the same structure gives the same
		// value in every run.
		return describe(rootModel).hashCode();
	}

	private static String describe(AtomicModel model) {
		// Example: an atomic model g with input start and output out reads as its class name
		// followed by :g in:start out:out. Children follow in parentheses, then couplings as
		// source.port>destination.port.
		StringBuilder text = new StringBuilder(model.getClass().getName()).append(':').append(model.getName());
		for (Port<?> port : model.getInputPorts()) {
			text.append(" in:").append(port.getName());
		}
		for (Port<?> port : model.getOutputPorts()) {
			text.append(" out:").append(port.getName());
		}
		if (model instanceof CoupledModel) {
			for (AtomicModel child : ((CoupledModel) model).getChildren()) {
				text.append(" (").append(describe(child)).append(')');
			}
			for (Coupling coupling : ((CoupledModel) model).getCouplings()) {
				text.append(' ').append(coupling.getSource().getName()).append('.').append(coupling.getSourcePort().getName())
						.append('>').append(coupling.getDestination().getName()).append('.')
						.append(coupling.getDestinationPort().getName());
			}
		}
		return text.toString();
	}

	public void addEventListener(SimulationEventListener listener, boolean recursive) {
		listeners.put(listener, recursive);
	}

	/**
	 * Delivers the event to the listeners of its type; events about models below the root only
	 * to recursive listeners.
	 */
	public void fireEvent(SimulationEvent event) {
		// Events with no model, or about the root, reach every listener of their type; other
		// events reach only listeners added with recursive set.
		boolean aboutRoot = event.getModel() == null || event.getModel() == rootModel;
		for (Map.Entry<SimulationEventListener, Boolean> entry : listeners.entrySet()) {
			if (entry.getKey().isListeningTo(event.getEventType()) && (aboutRoot || entry.getValue())) {
				entry.getKey().eventOccurred(event);
			}
		}
	}

	public double getNextEventTime() {
		return rootSimulator == null ? Double.NaN : rootSimulator.getNextEventTime();
	}

	public double getLastEventTime() {
		return rootSimulator == null ? Double.NaN : rootSimulator.getLastEventTime();
	}

	public AtomicModel getRootModel() {
		return rootModel;
	}

	public Simulator getRootSimulator() {
		return rootSimulator;
	}

	public void setRootSimulator(Simulator rootSimulator) {
		this.rootSimulator = rootSimulator;
	}

	public SimulationOptions getOptions() {
		return options;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getCurrentSimulationTime() {
		return currentSimulationTime;
	}

	public void setCurrentSimulationTime(double currentSimulationTime) {
		this.currentSimulationTime = currentSimulationTime;
	}

	public double getInitialSimulationTime() {
		return initialSimulationTime;
	}

	public void setInitialSimulationTime(double initialSimulationTime) {
		this.initialSimulationTime = initialSimulationTime;
	}

	public long getCurrentIterationCount() {
		return currentIterationCount;
	}

	public void setCurrentIterationCount(long currentIterationCount) {
		this.currentIterationCount = currentIterationCount;
	}

	/**
	 * Wall-clock milliseconds from the start to the end of the last iteration.
	 */
	public double getCurrentElapsedTime() {
		return currentElapsedTime;
	}

	public void setCurrentElapsedTime(double currentElapsedTime) {
		this.currentElapsedTime = currentElapsedTime;
	}

	public double getMaxSimulationTime() {
		return maxSimulationTime;
	}

	public void setMaxSimulationTime(double maxSimulationTime) {
		this.maxSimulationTime = maxSimulationTime;
	}

	public double getMaxElapsedTime() {
		return maxElapsedTime;
	}

	/**
	 * Wall-clock milliseconds, compared with the elapsed time at the end of the last iteration.
	 */
	public void setMaxElapsedTime(double maxElapsedTime) {
		this.maxElapsedTime = maxElapsedTime;
	}

	public long getMaxIterationCount() {
		return maxIterationCount;
	}

	/**
	 * Compared with the iterations since the last start; steps made by injectInput are not
	 * counted.
	 */
	public void setMaxIterationCount(long maxIterationCount) {
		this.maxIterationCount = maxIterationCount;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Set by finish; startTime and finishTime both come from System.currentTimeMillis.
	 */
	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}
}
