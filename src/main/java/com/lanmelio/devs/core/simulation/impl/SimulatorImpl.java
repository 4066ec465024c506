/*
 * Wraps one atomic model and applies its transitions. initialize and every executed event
 * reschedule the model from its time advance. computeOutput asks for output only at the scheduled
 * time, and processInput collects messages that the next executeNextEvent consumes. Event times
 * stay NaN until initialize, so checkTime rejects any time before it.
 */
package com.lanmelio.devs.core.simulation.impl;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.simulation.Coordinator;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventType;
import com.lanmelio.devs.exception.InvalidUsageException;
import com.lanmelio.devs.exception.SynchronizationException;
import com.lanmelio.devs.log.SimulationLogFormatter;
import com.lanmelio.devs.util.SimulationClassLoader;

import java.io.PrintStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * The simulator of an atomic model.
 */
public class SimulatorImpl implements Simulator {

	private AtomicModel atomicModel;
	private Coordinator parent;
	private Simulation simulation;
	private volatile double lastEventTime = Double.NaN;
	private volatile double nextEventTime = Double.NaN;
	private volatile double modelTimeAdvance = Double.NaN;
	private volatile boolean initialized;
	/**
	 * Pending input since the last transition; deliveries at the same time accumulate here.
	 */
	private MessageBag input = new MessageBagImpl();

	public SimulatorImpl() {
		this(null, null);
	}

	public SimulatorImpl(AtomicModel model) {
		this(model, null);
	}

	public SimulatorImpl(Coordinator parent) {
		this(null, parent);
	}

	public SimulatorImpl(AtomicModel model, Coordinator parent) {
		this.parent = parent;
		setAtomicModel(model);
	}

	public void initialize(double time) {
		atomicModel.initialize();
		// Pending input from an earlier run is discarded, so a restart begins with none.
		input = new MessageBagImpl();
		lastEventTime = time;
		scheduleNextEvent(time);
		initialized = true;
	}

	private void scheduleNextEvent(double time) {
		Double timeAdvance = atomicModel.getTimeAdvance();
		// Infinity is accepted and makes the model passive; zero makes it imminent again at the
		// same time. Example: at time 4, a time advance of 2.5 gives a next event at 6.5.
		if (timeAdvance == null || timeAdvance.isNaN() || timeAdvance < 0) {
			throw new InvalidUsageException("Invalid time advance " + timeAdvance + " of model " + atomicModel.getName());
		}
		modelTimeAdvance = timeAdvance;
		nextEventTime = time + timeAdvance;
	}

	public MessageBag computeOutput(double time) {
		MessageBag output = new MessageBagImpl();
		// Output is taken only when the time equals the scheduled next event exactly; otherwise an
		// empty bag is returned.
		if (time != nextEventTime) {
			return output;
		}
		MessageBag modelOutput = atomicModel.getOutput();
		if (modelOutput != null) {
			output.addAll(modelOutput);
		}
		output.setMessageTime(time);
		if (!output.isEmpty()) {
			fireEvent(SimulationEventType.MESSAGE_SENT, output, time);
		}
		return output;
	}

	public void processInput(double time, MessageBag messages) {
		checkTime(time);
		// Several deliveries before one transition are merged into one bag.
		input.addAll(messages);
	}

	public void executeNextEvent(double time) {
		boolean imminent = time == nextEventTime;
		if (!imminent && input.isEmpty()) {
			return;
		}
		checkTime(time);
		// The bag is swapped out before the transition, so input arriving during it is kept for
		// the next event.
		MessageBag received = input;
		input = new MessageBagImpl();
		received.setMessageTime(time);
		// Imminent without input gives an internal transition, input while imminent gives a
		// confluent one, and input before the next event gives an external one. Example: with last
		// 2, input at 3 gives externalTransition with an elapsed time of 1.
		if (received.isEmpty()) {
			atomicModel.internalTransition();
			fireEvent(SimulationEventType.TRANSITION_INTERNAL, null, time);
		} else {
			fireEvent(SimulationEventType.MESSAGE_RECEIVED, received, time);
			if (imminent) {
				atomicModel.confluentTransition(received);
				fireEvent(SimulationEventType.TRANSITION_CONFLUENT, received, time);
			} else {
				atomicModel.externalTransition(time - lastEventTime, received);
				fireEvent(SimulationEventType.TRANSITION_EXTERNAL, received, time);
			}
		}
		// Whatever the transition, the model is rescheduled from this time with its new time
		// advance.
		lastEventTime = time;
		scheduleNextEvent(time);
	}

	/**
	 * Events at a time outside [last event, next event] would break causality.
	 */
	protected void checkTime(double time) {
		// With NaN bounds every comparison fails, so calls before initialize throw.
		if (!(time >= lastEventTime && time <= nextEventTime)) {
			throw new SynchronizationException("Time " + time + " is outside [" + lastEventTime + ", "
					+ nextEventTime + "] of model " + getAtomicModel().getName());
		}
	}

	protected void fireEvent(SimulationEventType type, MessageBag messages, double time) {
		if (simulation != null) {
			simulation.fireEvent(new SimulationEvent(type, getAtomicModel(), messages, time));
		}
	}

	public void modelMessage(String text) {
		if (simulation != null && simulation.getOptions() != null && simulation.getOptions().isDisableLogging()) {
			return;
		}
		double time = simulation == null ? lastEventTime : simulation.getCurrentSimulationTime();
		PrintStream out = System.out;
		// Models loaded by a SimulationClassLoader print to that loader's stream; all others print
		// to standard output.
		if (atomicModel != null && atomicModel.getClass().getClassLoader() instanceof SimulationClassLoader) {
			out = ((SimulationClassLoader) atomicModel.getClass().getClassLoader()).getOut();
		}
		out.println(SimulationLogFormatter.format(time, atomicModel == null ? "" : atomicModel.getName(), text));
	}

	public URI getURI() {
		// Builds the path from the root down through each parent's URI, so a model Leaf under a
		// root Root gives the path /Root/Leaf.
		String path = (parent == null ? "" : parent.getURI().getPath()) + "/" + getAtomicModel().getName();
		try {
			return new URI("devs", null, path, null);
		} catch (URISyntaxException e) {
			throw new InvalidUsageException("Model name not usable in a path: " + path);
		}
	}

	public double getNextEventTime() {
		return nextEventTime;
	}

	public void setNextEventTime(double time) {
		this.nextEventTime = time;
	}

	public double getLastEventTime() {
		return lastEventTime;
	}

	public void setLastEventTime(double time) {
		this.lastEventTime = time;
	}

	public double getModelTimeAdvance() {
		return modelTimeAdvance;
	}

	public void setModelTimeAdvance(double timeAdvance) {
		this.modelTimeAdvance = timeAdvance;
	}

	public AtomicModel getAtomicModel() {
		return atomicModel;
	}

	/**
	 * Also makes this the model's simulator.
	 */
	public void setAtomicModel(AtomicModel model) {
		this.atomicModel = model;
		if (model != null) {
			// Links the model back to this simulator; CoordinatorImpl overrides this to accept
			// only coupled models.
			model.setSimulator(this);
		}
	}

	public Coordinator getParent() {
		return parent;
	}

	public void setParent(Coordinator parent) {
		this.parent = parent;
	}

	public Simulation getSimulation() {
		return simulation;
	}

	public void setSimulation(Simulation simulation) {
		this.simulation = simulation;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
}
