package com.lanmelio.devs.core.message;

import com.lanmelio.devs.core.model.AtomicModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named, typed input or output port owned by a model. Ports are compared by identity.
 */
public interface Port<T> extends Serializable {

	public enum Direction {
		INPUT, OUTPUT
	}

	public String getName();

	public Class<T> getType();

	public Direction getDirection();

	public AtomicModel getModel();

	/**
	 * The messages of the bag that sit on this port, in bag order.
	 */
	public ArrayList<Message<T>> getMessages(MessageBag bag);

	/**
	 * The data of the messages of the bag that sit on this port, in bag order.
	 */
	public ArrayList<T> getData(MessageBag bag);
}
