package com.lanmelio.devs.core.simulation;

import com.lanmelio.devs.core.message.Coupling;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;
import com.lanmelio.devs.core.model.CoupledModel;

import java.util.ArrayList;

/**
 * The simulator of a coupled model: drives the simulators of its children and routes messages
 * along the model's couplings.
 */
public interface Coordinator extends Simulator {

	public CoupledModel getCoupledModel();

	public void setCoupledModel(CoupledModel model);

	public ArrayList<Simulator> getChildren();

	public void setChildren(ArrayList<Simulator> children);

	public ArrayList<AtomicModel> getChildModels();

	public void setChildModels(ArrayList<AtomicModel> childModels);

	public boolean isChildModel(AtomicModel model);

	/**
	 * Sends each message along the couplings from its port: a copy for each child input port is
	 * handed to that child; the copies for the coupled model's own output ports are returned.
	 */
	public MessageBag routeMessages(double time, MessageBag messages);

	public void couple(Port<?> source, Port<?> destination);

	/**
	 * The child simulators ordered by next event time.
	 */
	public ArrayList<Simulator> getSimulatorQueue();

	public void setSimulatorQueue(ArrayList<Simulator> simulatorQueue);

	public ArrayList<Coupling> getCouplings();

	public void setCouplings(ArrayList<Coupling> couplings);
}
