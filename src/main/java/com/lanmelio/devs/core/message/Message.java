package com.lanmelio.devs.core.message;

import com.lanmelio.devs.core.model.AtomicModel;

import java.io.Serializable;

/**
 * A piece of data on a port. Routing along a coupling makes a new message on the destination
 * port whose trace is the message it was copied from.
 */
public interface Message<T> extends Serializable {

	public T getData();

	public void setData(T data);

	public Port<?> getPort();

	public void setPort(Port<?> port);

	/**
	 * The model the message sits at; the owner of its port unless set otherwise.
	 */
	public AtomicModel getModel();

	/**
	 * The message this one was copied from one coupling back, or null at its origin.
	 */
	public Message<?> getMessageTrace();
}
