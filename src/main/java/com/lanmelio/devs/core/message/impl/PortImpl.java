/*
 * A port whose name, data type, direction and owning model are fixed when it is built. It finds
 * its own messages in a bag by identity and lists their data in the same order.
 */
package com.lanmelio.devs.core.message.impl;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;

import java.util.ArrayList;

public class PortImpl<T> implements Port<T> {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Class<T> type;
	private final Direction direction;
	private final AtomicModel model;

	public PortImpl(String name, Class<T> type, Direction direction, AtomicModel model) {
		this.name = name;
		this.type = type;
		this.direction = direction;
		this.model = model;
	}

	public String getName() {
		return name;
	}

	public Class<T> getType() {
		return type;
	}

	public Direction getDirection() {
		return direction;
	}

	public AtomicModel getModel() {
		return model;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<Message<T>> getMessages(MessageBag bag) {
		ArrayList<Message<T>> messages = new ArrayList<Message<T>>();
		for (Message<?> message : bag) {
			if (message.getPort() == this) {
				// The cast is not checked at runtime. Data is tested against the port type only
				// when a message is added through MessageBagImpl.add with a typed port.
				messages.add((Message<T>) message);
			}
		}
		return messages;
	}

	public ArrayList<T> getData(MessageBag bag) {
		ArrayList<T> data = new ArrayList<T>();
		for (Message<T> message : getMessages(bag)) {
			data.add(message.getData());
		}
		return data;
	}

	@Override
	public String toString() {
		// A model Queue with an Integer port named in prints Queue.in (Integer). With no model and
		// no type it prints in (?).
		return (model == null ? "" : model.getName() + ".") + name + " (" + (type == null ? "?" : type.getSimpleName()) + ")";
	}
}
