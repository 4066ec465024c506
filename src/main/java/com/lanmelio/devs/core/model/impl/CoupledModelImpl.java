/*
 * Runs a coupled model as one model inside a larger simulation by turning each of its transitions
 * into calls on its coordinator, which is stored as its simulator. The time advance, the
 * transitions and the output all read the coordinator's event times. The transitions and time
 * advance therefore need a coordinator to be set, and that simulator must be a Coordinator because
 * getCoordinator casts it. Children and couplings are kept in lists, and adding either fires a
 * structure event while a simulation runs.
 */
package com.lanmelio.devs.core.model.impl;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.CouplingImpl;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.message.impl.MessageImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.simulation.Coordinator;
import com.lanmelio.devs.core.simulation.Simulation;
import com.lanmelio.devs.events.SimulationEvent;
import com.lanmelio.devs.events.SimulationEventType;
import com.lanmelio.devs.visitor.ModelVisitor;

import java.util.ArrayList;

/**
 * A coupled model. Its ports are added like those of an atomic model; its behaviour is that of
 * its children, carried out by its coordinator.
 */
public class CoupledModelImpl extends AtomicModelImpl implements CoupledModel {
	private static final long serialVersionUID = 1L;

	private ArrayList<AtomicModel> children = new ArrayList<AtomicModel>();
	private ArrayList<Coupling> couplings = new ArrayList<Coupling>();

	public CoupledModelImpl() {
		super();
	}

	public CoupledModelImpl(String name) {
		super(name);
	}

	public CoupledModelImpl(String name, Coordinator coordinator) {
		super(name, coordinator);
	}

	/**
	 * Time from the coordinator's last event to its next one.
	 */
	@Override
	public Double getTimeAdvance() {
		// With the last event at 10.0 and the next at 12.5, the time advance is 2.5.
		return getCoordinator().getNextEventTime() - getCoordinator().getLastEventTime();
	}

	@Override
	public void internalTransition() {
		double time = getCoordinator().getNextEventTime();
		// Output is computed before the event executes, since DEVS applies the output function
		// before the internal transition.
		getCoordinator().computeOutput(time);
		getCoordinator().executeNextEvent(time);
	}

	@Override
	public void externalTransition(double timeElapsed, MessageBag input) {
		// Elapsed time counts from the coordinator's last event, so a last event at 10.0 with 1.5
		// elapsed processes the input at 11.5.
		double time = getCoordinator().getLastEventTime() + timeElapsed;
		getCoordinator().processInput(time, input);
		getCoordinator().executeNextEvent(time);
	}

	@Override
	public void confluentTransition(MessageBag input) {
		double time = getCoordinator().getNextEventTime();
		getCoordinator().computeOutput(time);
		// Output and input are both handled at the next event time, before the single
		// executeNextEvent call.
		getCoordinator().processInput(time, input);
		getCoordinator().executeNextEvent(time);
	}

	/**
	 * The messages the children imminent at the next event send to this model's output ports.
	 */
	@Override
	public MessageBag getOutput() {
		MessageBag output = new MessageBagImpl();
		if (getCoordinator() == null) {
			return output;
		}
		double time = getCoordinator().getNextEventTime();
		for (AtomicModel child : children) {
			// Only children whose next event falls exactly at the coordinator's next event time
			// contribute, and a child with no simulator is skipped.
			if (child.getSimulator() == null || child.getSimulator().getNextEventTime() != time) {
				continue;
			}
			for (Message<?> message : child.getOutput()) {
				for (Coupling coupling : couplings) {
					// Only couplings that end at this model count, so messages bound for sibling
					// children are left out. One message coupled to two output ports gives two
					// copies, each tracing back to it.
					if (coupling.getSourcePort() == message.getPort() && coupling.getDestination() == this) {
						output.add(new MessageImpl<Object>(message, coupling.getDestinationPort()));
					}
				}
			}
		}
		return output;
	}

	public void addChildModel(AtomicModel child) {
		children.add(child);
		child.setParent(this);
		fireStructureEvent(SimulationEventType.STRUCTURE_MODEL_ADDED);
	}

	public void addCoupling(Port<?> source, Port<?> destination) {
		couplings.add(new CouplingImpl(source, destination));
		fireStructureEvent(SimulationEventType.STRUCTURE_COUPLING_ADDED);
	}

	public void couple(Port<?> source, Port<?> destination) {
		addCoupling(source, destination);
	}

	private void fireStructureEvent(SimulationEventType type) {
		Simulation simulation = getCoordinator() == null ? null : getCoordinator().getSimulation();
		// No event fires without a coordinator, without a simulation or while the simulation is
		// not running, so building the model before a run is silent.
		if (simulation != null && simulation.isRunning()) {
			simulation.fireEvent(new SimulationEvent(type, this, null, simulation.getCurrentSimulationTime()));
		}
	}

	/**
	 * Visits this model, then each child in turn.
	 */
	@Override
	public void accept(ModelVisitor visitor) {
		visitor.visit(this);
		for (AtomicModel child : children) {
			child.accept(visitor);
		}
	}

	public ArrayList<AtomicModel> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<AtomicModel> children) {
		this.children = children;
	}

	public ArrayList<Coupling> getCouplings() {
		return couplings;
	}

	public Coordinator getCoordinator() {
		return (Coordinator) getSimulator();
	}

	public void setCoordinator(Coordinator coordinator) {
		setSimulator(coordinator);
	}
}
