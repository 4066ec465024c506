package com.lanmelio.devs.core.message.impl;

import com.lanmelio.devs.core.message.Message;
import com.lanmelio.devs.core.message.Port;
import com.lanmelio.devs.core.model.AtomicModel;

public class MessageImpl<T> implements Message<T> {
	private static final long serialVersionUID = 1L;

	private T data;
	private Port<?> port;
	private Message<?> messageTrace;

	public MessageImpl() {
	}

	public MessageImpl(Port<T> port, T data) {
		this.port = port;
		this.data = data;
	}

	/**
	 * A copy of the message, carrying the same data, on the port a coupling leads to.
	 */
	public MessageImpl(Message<? extends T> messageTrace, Port<?> port) {
		this.data = messageTrace.getData();
		this.port = port;
		this.messageTrace = messageTrace;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Port<?> getPort() {
		return port;
	}

	public void setPort(Port<?> port) {
		this.port = port;
	}

	/**
	 * The model that owns the port the message is on.
	 */
	public AtomicModel getModel() {
		return port == null ? null : port.getModel();
	}

	public Message<?> getMessageTrace() {
		return messageTrace;
	}

	@Override
	public String toString() {
		return String.valueOf(data);
	}
}
