/*
 * Exception carrying only a message, which it forwards to DEVSRuntimeException unchanged.
 */
package com.lanmelio.devs.exception;

public class SynchronizationException extends DEVSRuntimeException {
	private static final long serialVersionUID = 1l;

	public SynchronizationException(String message) {
		super(message);
	}

	
	
}
