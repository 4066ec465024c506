package com.lanmelio.devs.events;

import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.impl.MessageBagImpl;
import com.lanmelio.devs.core.model.AtomicModel;

/**
 * Something that happened in a simulation at a simulation time, about a model.
 */
public class SimulationEvent {

	private final SimulationEventType eventType;
	private final AtomicModel model;
	private final MessageBag message;
	private final double time;

	/**
	 * @param message the messages sent or received; null gives an empty bag
	 */
	public SimulationEvent(SimulationEventType eventType, AtomicModel model, MessageBag message, double time) {
		this.eventType = eventType;
		this.model = model;
		this.message = message == null ? new MessageBagImpl() : message;
		this.time = time;
	}

	public SimulationEventType getEventType() {
		return eventType;
	}

	public AtomicModel getModel() {
		return model;
	}

	public MessageBag getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return eventType + " at " + time + (model == null ? "" : " on " + model.getName())
				+ (message.isEmpty() ? "" : " " + message);
	}
}
