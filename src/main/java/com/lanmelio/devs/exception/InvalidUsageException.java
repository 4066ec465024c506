/*
 * Exception carrying only a message, passed unchanged to DEVSRuntimeException.
 */
package com.lanmelio.devs.exception;

public class InvalidUsageException extends DEVSRuntimeException {
	private static final long serialVersionUID = 1l;

	public InvalidUsageException(String message) {
		super(message);
	}
	
}
