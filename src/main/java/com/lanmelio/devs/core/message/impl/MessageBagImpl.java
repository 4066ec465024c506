/*
 * Holds messages as a list in the order they were added. Adding with a port builds the message
 * after checking its data against the port type, and lookups match ports by identity.
 */
package com.lanmelio.devs.core.message.impl;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.MessageBag;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.exception.PortTypeException;

import java.util.ArrayList;

public class MessageBagImpl extends ArrayList<Message<?>> implements MessageBag {
	private static final long serialVersionUID = 1L;

	private double messageTime = Double.NaN;

	public MessageBagImpl() {
	}

	public <T> void add(Port<T> port, T data) {
		// The check is skipped for null data or an untyped port. Subclasses pass, so a Number port
		// takes an Integer, while a String on an Integer port throws.
		if (data != null && port.getType() != null && !port.getType().isInstance(data)) {
			throw new PortTypeException("Port " + port + " does not take " + data.getClass().getName());
		}
		add(new MessageImpl<T>(port, data));
	}

	public boolean hasMessages(Port<?> port) {
		for (Message<?> message : this) {
			if (message.getPort() == port) {
				return true;
			}
		}
		return false;
	}

	public <T> ArrayList<Message<T>> getMessages(Port<T> port) {
		return port.getMessages(this);
	}

	public ArrayList<Port<?>> portsWithMessages() {
		ArrayList<Port<?>> ports = new ArrayList<Port<?>>();
		for (Message<?> message : this) {
			if (!ports.contains(message.getPort())) {
				ports.add(message.getPort());
			}
		}
		return ports;
	}

	public void setMessageTime(double time) {
		this.messageTime = time;
	}
}
