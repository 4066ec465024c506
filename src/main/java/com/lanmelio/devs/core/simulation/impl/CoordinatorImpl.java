/*
 * Acts as the simulator of a coupled model. initialize and executeNextEvent go to every child and
 * then refresh the event times and a queue of children sorted by next event time. computeOutput
 * and processInput move messages along the couplings. Output coupled to a sibling becomes that
 * sibling's pending input, which is consumed when executeNextEvent reaches it at the same time.
 */
package com.lanmelio.devs.core.simulation.impl;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.message.impl.MessageImpl;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;
import com.lanmelio.devs.core.simulation.Coordinator;
import com.lanmelio.devs.core.simulation.Simulator;
import com.lanmelio.devs.events.SimulationEventType;
import com.lanmelio.devs.exception.InvalidUsageException;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The simulator of a coupled model. Its next event is the earliest of its children's, its last
 * event the latest of theirs.
 */
public class CoordinatorImpl extends SimulatorImpl implements Coordinator {

	/**
	 * Filled by the simulation through getChildren, which returns this same list.
	 */
	private ArrayList<Simulator> children = new ArrayList<Simulator>();
	/**
	 * Rebuilt by updateEventTimes, so it is only current after initialize or executeNextEvent;
	 * computeOutput relies on its order.
	 */
	private ArrayList<Simulator> simulatorQueue = new ArrayList<Simulator>();

	public CoordinatorImpl() {
		this(null, null);
	}

	public CoordinatorImpl(CoupledModel model) {
		this(model, null);
	}

	public CoordinatorImpl(Coordinator parent) {
		this(null, parent);
	}

	public CoordinatorImpl(CoupledModel model, Coordinator parent) {
		super(model, parent);
	}

	@Override
	public void initialize(double time) {
		getCoupledModel().initialize();
		for (Simulator child : children) {
			child.initialize(time);
		}
		setLastEventTime(time);
		updateEventTimes();
		setInitialized(true);
	}

	/**
	 * Reorders the queue and takes the next and last event times from the children.
	 */
	private void updateEventTimes() {
		ArrayList<Simulator> queue = new ArrayList<Simulator>(children);
		queue.sort(Comparator.comparingDouble(Simulator::getNextEventTime));
		simulatorQueue = queue;
		// Example: children with next 5, 3 and infinity and last 2, 1 and 0, under an own last of
		// 2, give next 3, last 2 and a time advance of 1. With no children, next stays infinite.
		double next = Double.POSITIVE_INFINITY;
		double last = getLastEventTime();
		for (Simulator child : children) {
			next = Math.min(next, child.getNextEventTime());
			last = Math.max(last, child.getLastEventTime());
		}
		setNextEventTime(next);
		setLastEventTime(last);
		setModelTimeAdvance(next - last);
	}

	/**
	 * Collects the output of the imminent children, hands it on along the internal couplings and
	 * returns what reaches this model's output ports.
	 */
	@Override
	public MessageBag computeOutput(double time) {
		MessageBag output = new MessageBagImpl();
		if (time != getNextEventTime()) {
			return output;
		}
		// The sorted queue lets the walk stop at the first child whose next event time is not this
		// time.
		for (Simulator child : simulatorQueue) {
			if (child.getNextEventTime() != time) {
				break;
			}
			// Outputs are routed before any child transitions, so a message to a sibling is
			// already pending input when executeNextEvent reaches that sibling.
			output.addAll(routeMessages(time, child.computeOutput(time)));
		}
		output.setMessageTime(time);
		if (!output.isEmpty()) {
			fireEvent(SimulationEventType.MESSAGE_SENT, output, time);
		}
		return output;
	}

	/**
	 * Hands input on this model's input ports to the children coupled to them.
	 */
	@Override
	public void processInput(double time, MessageBag input) {
		checkTime(time);
		routeMessages(time, input);
	}

	@Override
	public void executeNextEvent(double time) {
		// A child that is neither imminent nor holding input returns from executeNextEvent without
		// a transition.
		for (Simulator child : children) {
			child.executeNextEvent(time);
		}
		updateEventTimes();
	}

	/**
	 * Each message is matched against every coupling by identity of the source port. One message
	 * can therefore fan out to several destinations, and one with no coupling is dropped. A copy
	 * on the destination port goes into the returned bag when the destination is this coupled
	 * model; otherwise it goes alone to the child's processInput.
	 */
	public MessageBag routeMessages(double time, MessageBag messages) {
		MessageBag output = new MessageBagImpl();
		for (Message<?> message : messages) {
			for (Coupling coupling : getCouplings()) {
				if (coupling.getSourcePort() != message.getPort()) {
					continue;
				}
				Message<?> copy = new MessageImpl<Object>(message, coupling.getDestinationPort());
				if (coupling.getDestination() == getCoupledModel()) {
					output.add(copy);
				} else {
					MessageBag delivered = new MessageBagImpl();
					delivered.add(copy);
					childSimulator(coupling.getDestination()).processInput(time, delivered);
				}
			}
		}
		return output;
	}

	private Simulator childSimulator(AtomicModel model) {
		for (Simulator child : children) {
			if (child.getAtomicModel() == model) {
				return child;
			}
		}
		throw new InvalidUsageException("Model " + model.getName() + " is not a child of " + getCoupledModel().getName());
	}

	/**
	 * Only coupled models can be coordinated.
	 */
	@Override
	public void setAtomicModel(AtomicModel model) {
		// This check runs during construction too, since the superclass constructor calls
		// setAtomicModel. Null passes, so a coordinator can be built empty.
		if (model != null && !(model instanceof CoupledModel)) {
			throw new InvalidUsageException("A coordinator needs a coupled model, not " + model.getName());
		}
		super.setAtomicModel(model);
	}

	public CoupledModel getCoupledModel() {
		return (CoupledModel) getAtomicModel();
	}

	public void setCoupledModel(CoupledModel model) {
		setAtomicModel(model);
	}

	public ArrayList<Simulator> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<Simulator> children) {
		this.children = children;
	}

	public ArrayList<AtomicModel> getChildModels() {
		return getCoupledModel().getChildren();
	}

	public void setChildModels(ArrayList<AtomicModel> childModels) {
		getCoupledModel().setChildren(childModels);
	}

	public boolean isChildModel(AtomicModel model) {
		return getChildModels().contains(model);
	}

	public void couple(Port<?> source, Port<?> destination) {
		getCoupledModel().addCoupling(source, destination);
	}

	public ArrayList<Simulator> getSimulatorQueue() {
		return simulatorQueue;
	}

	public void setSimulatorQueue(ArrayList<Simulator> simulatorQueue) {
		this.simulatorQueue = simulatorQueue;
	}

	public ArrayList<Coupling> getCouplings() {
		return getCoupledModel().getCouplings();
	}

	public void setCouplings(ArrayList<Coupling> couplings) {
		// Fills the model's list in place. Without the identity test, passing that same list would
		// clear it before copying and leave it empty.
		if (couplings != getCouplings()) {
			getCouplings().clear();
			getCouplings().addAll(couplings);
		}
	}
}
