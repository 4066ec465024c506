/*
 * Exception carrying only a message, passed unchanged to DEVSRuntimeException.
 */
package com.lanmelio.devs.exception;

public class PortTypeException extends DEVSRuntimeException {
	private static final long serialVersionUID = 1l;

	public PortTypeException(String message) {
		super(message);
	}

}
