package com.lanmelio.devs.core.message;

import com.lanmelio.devs.core.model.AtomicModel;

import java.io.Serializable;

/**
 * A connection from a source port to a destination port. Two couplings are equal when they join
 * the same two ports.
 */
public interface Coupling extends Serializable {

	public Port<?> getSourcePort();

	public Port<?> getDestinationPort();

	public AtomicModel getSource();

	public AtomicModel getDestination();
}
