/*
 * Exception carrying only a message, which it forwards to DEVSRuntimeException unchanged.
 */
package com.lanmelio.devs.exception;

public class InputSynchronizationException extends DEVSRuntimeException {
	private static final long serialVersionUID = 1l;

	public InputSynchronizationException(String message) {
		super(message);
	}
}
