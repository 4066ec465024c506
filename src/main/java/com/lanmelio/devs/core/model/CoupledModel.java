package com.lanmelio.devs.core.model;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.simulation.Coordinator;

import java.util.ArrayList;

/**
 * A DEVS coupled model: child models joined by couplings between their ports and its own.
 */
public interface CoupledModel extends AtomicModel {

	public ArrayList<AtomicModel> getChildren();

	public void setChildren(ArrayList<AtomicModel> children);

	/**
	 * Appends the child and makes this model its parent in place of any former one.
	 */
	public void addChildModel(AtomicModel child);

	/**
	 * Couples two ports. Each end is a port of this model or of a direct child.
	 */
	public void addCoupling(Port<?> source, Port<?> destination);

	public void couple(Port<?> source, Port<?> destination);

	public ArrayList<Coupling> getCouplings();

	public Coordinator getCoordinator();

	public void setCoordinator(Coordinator coordinator);
}
