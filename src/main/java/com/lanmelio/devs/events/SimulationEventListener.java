package com.lanmelio.devs.events;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * Receives the events of the types it has added, on the simulating thread.
 */
public abstract class SimulationEventListener implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EnumSet<SimulationEventType> eventTypes = EnumSet.noneOf(SimulationEventType.class);

	public SimulationEventListener() {
	}

	public void addEventType(SimulationEventType eventType) {
		eventTypes.add(eventType);
	}

	public boolean isListeningTo(SimulationEventType eventType) {
		return eventTypes.contains(eventType);
	}

	public abstract void eventOccurred(SimulationEvent event);
}
