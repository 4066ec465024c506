package com.lanmelio.devs.core.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The messages a model sends or receives at one time.
 */
public interface MessageBag extends Collection<Message<?>>, Serializable {

	/**
	 * Adds a new message with the data on the port. The data may be null.
	 */
	public <T> void add(Port<T> port, T data);

	public boolean hasMessages(Port<?> port);

	public <T> ArrayList<Message<T>> getMessages(Port<T> port);

	/**
	 * The distinct ports that carry messages, in bag order.
	 */
	public ArrayList<Port<?>> portsWithMessages();

	public void setMessageTime(double time);
}
