/*
 * Joins a source port to a destination port, and reads the end models from the ports' owners
 * rather than storing them. Equality and hashing go by port identity, so two couplings built
 * separately on the same two ports are equal and count once in a hash set.
 */
package com.lanmelio.devs.core.message.impl;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;

public class CouplingImpl implements Coupling {
	private static final long serialVersionUID = 1L;

	private final Port<?> sourcePort;
	private final Port<?> destinationPort;

	public CouplingImpl(Port<?> sourcePort, Port<?> destinationPort) {
		this.sourcePort = sourcePort;
		this.destinationPort = destinationPort;
	}

	public Port<?> getSourcePort() {
		return sourcePort;
	}

	public Port<?> getDestinationPort() {
		return destinationPort;
	}

	public AtomicModel getSource() {
		return sourcePort.getModel();
	}

	public AtomicModel getDestination() {
		return destinationPort.getModel();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Coupling)) {
			return false;
		}
		Coupling other = (Coupling) obj;
		// Ports are compared with == rather than equals, which matches the identity hash below.
		return sourcePort == other.getSourcePort() && destinationPort == other.getDestinationPort();
	}

	@Override
	public int hashCode() {
		return 31 * System.identityHashCode(sourcePort) + System.identityHashCode(destinationPort);
	}

	@Override
	public String toString() {
		return sourcePort + " -> " + destinationPort;
	}
}
